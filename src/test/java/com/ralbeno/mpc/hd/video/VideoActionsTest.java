package com.ralbeno.mpc.hd.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.gui.MediaInfoFragment;
import com.ralbeno.mpc.hd.gui.video.VideoListFragment;
import com.ralbeno.mpc.hd.videolist.VideoListListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static com.ralbeno.mpc.hd.video.VideoBrowserTest.menu;
import static com.ralbeno.mpc.hd.video.VideoBrowserTest.names;
import static com.ralbeno.mpc.hd.video.VideoBrowserTest.openFolder;
import static com.ralbeno.mpc.hd.video.VideoBrowserTest.rows;
import static com.ralbeno.mpc.hd.video.VideoBrowserTest.scan;
import static com.ralbeno.mpc.hd.video.VideoBrowserTest.settle;
import static com.ralbeno.mpc.hd.video.VideoBrowserTest.shown;
import static com.ralbeno.mpc.hd.video.VideoBrowserTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video's item menu (delete, share, info) and selection mode in a folder's screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoActionsTest {

    /** Clicks the view under root showing the text. */
    static boolean click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** Picks an item of the shown bottom-sheet menu. */
    static void choose(String title) throws Exception {
        assertTrue(title, click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title));
        settle();
    }

    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Long-presses the first row and taps the others into the selection. */
    static void select(Activity activity, int... positions) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.video_list_recyclerView);
        list.findViewHolderForAdapterPosition(positions[0]).itemView.performLongClick();
        for (int i = 1; i < positions.length; i++)
            list.findViewHolderForAdapterPosition(positions[i]).itemView.performClick();
        settle();
    }

    static Intent chosen(Activity activity, String action) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, send.getAction());
        return send;
    }

    @Test
    public void deleteOneAndThenASelectionOfTwo() throws Exception {
        File a = video("Movies/a.mp4", 1000000000000L);
        File b = video("Movies/b.mp4", 1100000000000L);
        File c = video("Movies/c.mp4", 1200000000000L);
        File d = video("Movies/d.mp4", 1300000000000L);
        scan();
        Activity activity = openFolder("Movies");
        VideoListListener folder = (VideoListListener) shown(activity);
        folder.showItemMenu(names(activity).indexOf("c.mp4"));
        choose(activity.getString(R.string.delete));
        confirm();
        assertFalse(c.exists());
        assertEquals("[d.mp4, b.mp4, a.mp4]", names(activity).toString());

        select(activity, 0, 2);
        menu(activity, R.id.multi_delete);
        confirm();
        assertFalse(d.exists());
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals("[b.mp4]", names(activity).toString());
    }

    @Test
    public void shareOneAndASelectionThroughTheFileProvider() throws Exception {
        video("Movies/a.mp4", 1000000000000L);
        video("Movies/b.mp4", 1100000000000L);
        scan();
        Activity activity = openFolder("Movies");
        ((VideoListListener) shown(activity)).showItemMenu(0);
        choose(activity.getString(R.string.share));
        Uri uri = chosen(activity, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.ralbeno.mpc.hd.provider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith("/Movies/b.mp4"));

        select(activity, 0, 1);
        menu(activity, R.id.multi_share);
        ArrayList<Uri> uris = chosen(activity, Intent.ACTION_SEND_MULTIPLE).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.ralbeno.mpc.hd.provider", uris.get(1).getAuthority());
    }

    @Test
    public void infoShowsTheMediaInfoFragment() throws Exception {
        video("Solo/alone.mp4", 1000000000000L);
        scan();
        Activity activity = StartAppTest.launch();
        settle();
        GridView grid = (GridView) activity.findViewById(R.id.folders_grid);
        ((VideoListFragment) shown(activity)).onMoreClicked(null, rows(grid).indexOf("alone "));
        choose(activity.getString(R.string.info));
        assertTrue(shown(activity) instanceof MediaInfoFragment);
        String texts = StartAppTest.texts(shown(activity).getView()).toString();
        assertTrue(texts, texts.contains("alone") && texts.contains("/Solo/alone.mp4"));
    }
}
