package com.ralbeno.mpc.hd.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.externalstorage.ExternalStorageProvider;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.videolist.VideoListListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileOutputStream;

import static com.ralbeno.mpc.hd.video.VideoActionsTest.choose;
import static com.ralbeno.mpc.hd.video.VideoActionsTest.confirm;
import static com.ralbeno.mpc.hd.video.VideoBrowserTest.names;
import static com.ralbeno.mpc.hd.video.VideoBrowserTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deleting on a second (removable) volume: the SD-card grant, then the delete through the tree. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardDeleteTest.TwoVolumes.class)
public class SdCardDeleteTest {
    static File card;

    /** The app's files dirs on the primary storage and on the card. */
    @Implements(className = "android.app.ContextImpl")
    public static class TwoVolumes extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{getExternalFilesDir(type), new File(card, "Android/data/com.ralbeno.mpc.hd/files/" + type)};
        }
    }

    @Test
    public void deleteOnTheCardAsksForTheTreeThenDeletesThroughIt() throws Exception {
        card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card").getCanonicalFile();
        File x = new File(card, "Movies/x.mp4"), y = new File(card, "Movies/y.mp4");
        x.getParentFile().mkdirs();
        new FileOutputStream(x).close();
        new FileOutputStream(y).close();
        Uri tree = ExternalStorageProvider.addVolume("1234-ABCD", card);
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);

        Activity activity = StartAppTest.launch();
        VideoListListener folder = new VideoListListener();
        Bundle args = new Bundle();
        args.putString("folder_path", x.getParent());
        folder.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, folder).commit();
        settle();
        folder.showItemMenu(names(activity).indexOf("x.mp4"));
        choose(activity.getString(R.string.delete));
        confirm();
        assertTrue(x.exists());

        // no grant yet: the dialog asks for the card's tree; the picker's result (818) stores it
        android.app.DialogFragment dialog =
                (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("Dialog Fragment");
        dialog.getView().findViewById(R.id.txt_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        assertEquals(818, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), activity.getSharedPreferences("permission", 0).getString("permission", null));

        folder.showItemMenu(names(activity).indexOf("y.mp4"));
        choose(activity.getString(R.string.delete));
        confirm();
        assertFalse(y.exists());
        assertFalse(names(activity).contains("y.mp4"));
    }
}
