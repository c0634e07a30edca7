package com.ralbeno.mpc.hd.gui;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.helpers.TrackTask;

import java.io.File;

/**
 * Shared dialogs of the audio screens.
 */
public class DialogHelper {

    /**
     * Asks before deleting the file at location (a "file://" URI or a path). On confirmation the file
     * is deleted and then task.onConfirm is given the task's data; a file that could not be deleted
     * leaves everything as it was.
     */
    public static MaterialDialog createDeleteDialog(final Context context, final String location, final TrackTask task) {
        return new MaterialDialog.Builder(context)
                .title(R.string.delete)
                .content(context.getString(R.string.confirm_delete, location))
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String path = location.startsWith("file:") ? Uri.parse(location).getPath() : location;
                        File file = new File(path);
                        if (!file.delete() && file.exists()) {
                            Toast.makeText(context, R.string.unable_to_delete, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        task.onConfirm(task.getData());
                    }
                })
                .build();
    }
}
