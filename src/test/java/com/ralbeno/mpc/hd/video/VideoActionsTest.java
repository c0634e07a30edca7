/*
 * Robolectric tests drive a folder's video list through the item menu and selection mode, using
 * the file, scan and menu helpers imported from VideoBrowserTest. Each test writes empty video
 * files, scans, opens a folder, acts, and then checks both the files on disk and the names the
 * list shows. Dialogs are driven by finding a text view in the latest dialog's window and clicking
 * it. Every action is followed by settle(), so background work and the callbacks it posts finish
 * before the asserts. The card test adds a second storage volume through the TwoVolumes shadow and
 * serves it with the document provider stub, then walks through granting a tree before a delete
 * can succeed.
 */
package com.ralbeno.mpc.hd.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.android.externalstorage.ExternalStorageProvider;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.gui.MediaInfoFragment;
import com.ralbeno.mpc.hd.gui.video.VideoListFragment;
import com.ralbeno.mpc.hd.gui.video.VideoPlayerActivity;
import com.ralbeno.mpc.hd.videolist.VideoListListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.util.ArrayList;

import static com.ralbeno.mpc.hd.video.VideoBrowserTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A video's item menu (delete, share, info), selection mode, and deleting on an SD card. */
@RunWith(RobolectricTestRunner.class)
public class VideoActionsTest {
    /**
     * Root of the simulated card. TwoVolumes reads it on each call, so the test must set it before
     * the app asks for its files dirs.
     */
    static File card;

    /** The app's files dirs: on the primary storage and on a card. */
    @Implements(className = "android.app.ContextImpl")
    public static class TwoVolumes extends ShadowContextImpl {
        /**
         * Index 0 keeps the primary volume's dir. Index 1 mirrors the package's layout under card,
         * e.g. type "x" gives card/Android/data/com.ralbeno.mpc.hd/files/x.
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return new File[]{getExternalFilesDir(type), new File(card, "Android/data/com.ralbeno.mpc.hd/files/" + type)};
        }
    }

    /**
     * Depth-first search for the first TextView (buttons included) whose text equals text. A match
     * whose performClick returns false lets the search go on to later siblings, so true means a
     * click was handled.
     */
    static boolean click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** Picks an item of the shown bottom-sheet menu. */
    static void choose(int title) throws Exception {
        // The label is resolved through the app's resources, so it matches what the sheet shows.
        // The assert message names a label that was not found.
        String text = RuntimeEnvironment.getApplication().getString(title);
        assertTrue(text, click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        settle();
    }

    /**
     * Clicks the positive button of the most recently shown dialog, which must be an AlertDialog
     * or the cast throws.
     */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Long-presses the first row and taps the others into the selection, scrolled to each. */
    static void select(Activity activity, int... positions) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.video_list_recyclerView);
        for (int i = 0; i < positions.length; i++) {
            // Scrolling and then settling lets the list lay out the row.
            // findViewHolderForAdapterPosition returns null for a position with no laid-out
            // holder, and the next line would then throw.
            list.scrollToPosition(positions[i]);
            settle();
            View row = list.findViewHolderForAdapterPosition(positions[i]).itemView;
            // The long press on positions[0] starts selection mode, and later plain clicks add
            // rows to it.
            if (i == 0) row.performLongClick(); else row.performClick();
        }
    }

    /**
     * Each call takes the next start from the shadow's queue, so two calls see two different
     * starts, or null when none is left.
     */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deleteOneAndThenASelectionOfTwo() throws Exception {
        File[] v = new File[12];
        // Files a.mp4 to l.mp4 get modification seconds 0 to 11, so l.mp4 is newest.
        for (int i = 0; i < 12; i++) v[i] = video("Movies/" + (char) ('a' + i) + ".mp4", i);
        scan();
        Activity activity = openFolder("Movies 12 videos");
        ((VideoListListener) shown(activity)).showItemMenu(1);
        choose(R.string.delete);
        confirm();
        assertFalse(v[10].exists());
        // Sorting by name makes the positions below predictable.
        menu(activity, R.id.ml_menu_sortby_name);
        assertEquals("[a.mp4, b.mp4, c.mp4, d.mp4, e.mp4, f.mp4, g.mp4, h.mp4, i.mp4, j.mp4, l.mp4]", names(activity));

        // By name the list is a to j, then l, so positions 9 and 10 are j.mp4 and l.mp4, i.e. v[9]
        // and v[11].
        select(activity, 9, 10);
        menu(activity, R.id.multi_delete);
        confirm();
        assertFalse(v[9].exists() || v[11].exists());
        // i.mp4, the row just before them, stays, so only the selected rows were deleted.
        assertTrue(v[8].exists());
        assertEquals("[a.mp4, b.mp4, c.mp4, d.mp4, e.mp4, f.mp4, g.mp4, h.mp4, i.mp4]", names(activity));
    }

    @Test
    public void shareOneAndASelectionThroughTheFileProviderAndPlayTheSelection() throws Exception {
        video("Movies/a.mp4", 1);
        video("Movies/b.mp4", 2);
        scan();
        Activity activity = openFolder("Movies 2 videos");
        ((VideoListListener) shown(activity)).showItemMenu(0);
        choose(R.string.share);
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ralbeno.mpc.hd.provider", uri.getAuthority());
        assertTrue(uri.toString(), uri.toString().startsWith("content://") && uri.getPath().endsWith("/Movies/b.mp4"));

        select(activity, 0, 1);
        menu(activity, R.id.multi_share);
        send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.ralbeno.mpc.hd.provider", uris.get(1).getAuthority());

        select(activity, 0, 1);
        // Only the player's class is checked, not which videos it got.
        menu(activity, R.id.multi_play);
        assertEquals(VideoPlayerActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void infoShowsTheMediaInfoFragmentAndATapPlays() throws Exception {
        video("Solo/alone.mp4", 1);
        scan();
        Activity activity = StartAppTest.launch();
        settle();
        GridView grid = (GridView) activity.findViewById(R.id.folders_grid);
        ((VideoListFragment) shown(activity)).onMoreClicked(null, rows(grid).indexOf("alone "));
        choose(R.string.info);
        assertTrue(shown(activity) instanceof MediaInfoFragment);
        String texts = StartAppTest.texts(shown(activity).getView()).toString();
        // Only the path's tail is checked, since its start is the external storage dir.
        assertTrue(texts, texts.contains("alone") && texts.contains("/Solo/alone.mp4"));

        // Back pops the info fragment, so the grid is shown again before the tap.
        activity.onBackPressed();
        settle();
        grid.performItemClick(null, rows(grid).indexOf("alone "), 0);
        assertEquals(VideoPlayerActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    @Config(shadows = TwoVolumes.class)
    public void deleteOnTheCardAsksForTheTreeThenDeletesThroughIt() throws Exception {
        // Canonical, so symbolic links in the cache dir's path are resolved before it becomes the
        // card root.
        card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card").getCanonicalFile();
        File x = new File(card, "Movies/x.mp4"), y = new File(card, "Movies/y.mp4");
        x.getParentFile().mkdirs();
        new FileOutputStream(x).close();
        new FileOutputStream(y).close();
        // Serves the card as volume 1234-ABCD in the stub and gets the tree URI a picker would
        // hand back. setupContentProvider then makes the stub answer its authority.
        Uri tree = ExternalStorageProvider.addVolume("1234-ABCD", card);
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);

        Activity activity = StartAppTest.launch();
        // Opening the folder by its folder_path argument skips the folders grid.
        VideoListListener folder = new VideoListListener();
        Bundle args = new Bundle();
        args.putString("folder_path", x.getParent());
        folder.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, folder).commit();
        settle();
        folder.showItemMenu(0);
        choose(R.string.delete);
        confirm();
        // With no tree granted yet, the first delete leaves both files.
        assertTrue(x.exists() && y.exists());

        // no grant yet: the dialog asks for the card's tree; the picker's result (818) stores it
        ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("Dialog Fragment"))
                .getView().findViewById(R.id.txt_select).performClick();
        // The app must start the tree picker for a result. Returning the tree URI as the result's
        // data lets the app store it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        // The grant is kept in the preferences file named permission, under the key permission.
        assertEquals(tree.toString(), activity.getSharedPreferences("permission", 0).getString("permission", null));

        folder.showItemMenu(0);
        choose(R.string.delete);
        confirm();
        // The delete now goes through the granted tree. Which file sits at position 0 is not
        // pinned down, so only the count is checked.
        assertEquals("one of the two is gone", 1, x.getParentFile().list().length);
        assertEquals("[]", names(activity));
    }
}
