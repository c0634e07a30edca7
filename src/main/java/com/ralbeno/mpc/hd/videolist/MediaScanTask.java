/*
 * Runs a rescan-or-delete pass over a list of media items on a background thread and reports
 * "fine" or "permission" to a ScanCallback on the main thread. The constructor starts the task
 * itself, so creating the object is enough; doInBackground hands the work to scanFiles, and
 * onPostExecute hands the result to deliverResult. When a deletion needs storage permission, an
 * SdCardPermissionDialog is posted to the fragment's activity and the pass stops.
 */
package com.ralbeno.mpc.hd.videolist;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.helpers.FileUtils;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.util.SdCardPermissionDialog;
import com.ralbeno.mpc.hd.util.StoragePermissionHelper;

import java.util.ArrayList;

public class MediaScanTask extends AsyncTask<Void, Void, String> {
    private ArrayList<MediaItem> files = new ArrayList<>();
    private StoragePermissionHelper storageHelper;
    private final Fragment fragment;
    private final ScanCallback callback;


    public interface ScanCallback {
        void onResult(String result);
    }
    /**
     * The task starts before the constructor returns, and it works on the list exactly as passed.
     */
    public MediaScanTask(Fragment fragment, ScanCallback callback, ArrayList<MediaItem> files) {
        this.files = files;
        this.callback = callback;
        this.fragment = fragment;
        storageHelper = new StoragePermissionHelper(fragment.getContext());
        execute();
    }

    @Override
    protected String doInBackground(Void... params) {
            return scanFiles(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
    protected String scanFiles(Void... params) {
        // Below API 21 every item is rescanned. From API 21 on, items that FileUtils.isOnSdCard
        // matches go into internalMedia and are rescanned, and the rest are deleted through
        // storageHelper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int size = files.size();
            for (int i = 0; i < size; i++) {
                FileUtils.scanFile(files.get(i).getFile().getPath());
            }
        } else {
            int size = files.size();
            //separating internal media from sdcard media
            ArrayList<MediaItem> internalMedia = new ArrayList<>();
            ArrayList<MediaItem> externalMedia = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                MediaItem media = files.get(i);
                if (FileUtils.isOnSdCard(media.getPath()))
                    internalMedia.add(media);
                else
                    externalMedia.add(media);
            }
            int internalMediaSize = internalMedia.size();
            int externalMediaSize = externalMedia.size();
            //deleting sdcard media
            if (externalMediaSize > 0) {
                if (!storageHelper.hasPermission()) {
                    showPermissionDialog(fragment);
                    return "permission";
                }
                // A deleteFile result of 4 stops the pass at that item: later items are not
                // deleted, no item is scanned, and the dialog is shown.
                for (int z = 0; z < externalMediaSize; z++)
                    if (4 == storageHelper.deleteFile(externalMedia.get(z).getPath())) {
                        showPermissionDialog(fragment);
                        return "permission";
                    }
            }
            //scanning internal media
            if (internalMediaSize > 0)
                for (int j = 0; j < internalMediaSize; j++) {
                    FileUtils.scanFile(internalMedia.get(j).getFile().getPath());
                }
        }
        return "fine";
    }
    /**
     * super.onPostExecute is AsyncTask's empty default, so the callback receives the result on the
     * main thread right after it.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void showPermissionDialog(final Fragment fragment) {
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdCardPermissionDialog dialog = new SdCardPermissionDialog();
                dialog.show(((MainActivity)fragment.getActivity()).getFragmentManager(), "Dialog Fragment");
            }
        });
    }
}
