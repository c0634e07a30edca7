/*
 * Robolectric tests of the start screen's folders grid and of one folder's video list, plus static
 * helpers that VideoActionsTest imports. Each test writes empty video files under the external
 * storage dir with chosen modification times, runs a library scan, launches the app and drives the
 * options menu. It then reads back what the adapters bind. The scan and the list loads finish in
 * the background, so settle() alternates real sleeps with idling the main looper. Every menu
 * action and scan waits on it before anything is asserted.
 */
package com.ralbeno.mpc.hd.video;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.videolist.VideoListAdapter;
import com.ralbeno.mpc.hd.videolist.VideoListListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The video browser from the app's start: the folders screen and a folder's videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowserTest {

    /** An empty video file under external storage, modified at second s after 2001. */
    static File video(String path, long s) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // Seconds become milliseconds, e.g. s = 2 gives 1000000002000. A larger s means newer,
        // which the date orders in these tests rely on.
        file.setLastModified((1000000000L + s) * 1000);
        return file;
    }

    static void scan() throws Exception {
        while (MediaLibrary.getInstance().isWorking()) Thread.sleep(10);
        // settle() below waits until isWorking turns false and then runs what the scan posted.
        MediaLibrary.getInstance().scan();
        settle();
    }

    /** Waits for background work (scan, AsyncTasks) and runs what it posted. */
    static void settle() throws Exception {
        // Ten rounds of a 30 ms real sleep followed by 20 ms of main-looper time give worker
        // threads time to post and the looper time to run it. Work that posts further work is
        // caught on a later round.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        while (MediaLibrary.getInstance().isWorking()) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static Fragment shown(Activity activity) {
        // The support fragment in the placeholder, or null when none is attached. Callers cast it
        // to the screen they expect.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    static void menu(Activity activity, int id) throws Exception {
        // A RoboMenuItem holding only the id stands in for tapping that options item.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        settle();
    }

    /** Each row's title and count texts, as the first commit's adapter binds them. */
    static List<String> rows(GridView grid) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position. Each
            // string is title, space, second text, e.g. "Movies 2 videos", or "alone " when the
            // second text is empty.
            View row = grid.getAdapter().getView(i, null, grid);
            rows.add(((TextView) row.findViewById(R.id.ml_item_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.ml_item_resolution)).getText());
        }
        return rows;
    }

    /** The file names a folder's screen lists, in order. */
    static String names(Activity activity) {
        VideoListAdapter adapter = (VideoListAdapter)
                ((RecyclerView) activity.findViewById(R.id.video_list_recyclerView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getItemAt(i).getFileName());
        return names.toString();
    }

    static Activity openFolder(String title) throws Exception {
        Activity activity = StartAppTest.launch();
        settle();
        GridView grid = (GridView) activity.findViewById(R.id.folders_grid);
        // The title must match a row's two texts exactly, count included, e.g. "Movies 3 videos".
        int position = rows(grid).indexOf(title);
        grid.performItemClick(null, position, position);
        settle();
        assertTrue(shown(activity) instanceof VideoListListener);
        return activity;
    }

    @Test
    public void foldersScreenListsEachFolderWithItsCount() throws Exception {
        video("Movies/b.mp4", 2);
        video("Movies/a.mp4", 1);
        video("Clips/c.mkv", 1);
        video("Clips/d.avi", 1);
        video("Clips/e.mp4", 1);
        scan();
        Activity activity = StartAppTest.launch();
        settle();
        GridView grid = (GridView) activity.findViewById(R.id.folders_grid);
        // by title, ascending; the name item turns it round
        assertEquals("[Clips 3 videos, Movies 2 videos]", rows(grid).toString());
        // The grid starts with two columns, and ml_menu_grid switches it to one.
        assertEquals(2, grid.getNumColumns());
        menu(activity, R.id.ml_menu_grid);
        assertEquals(1, grid.getNumColumns());
        menu(activity, R.id.ml_menu_sortby_name);
        assertEquals("[Movies 2 videos, Clips 3 videos]", rows(grid).toString());

        // f.mp4 is written after the first scan, so only the refresh below can count it.
        video("Clips/f.mp4", 1);
        menu(activity, R.id.ml_menu_refresh);
        // The refresh brings Clips to 4 while the name order picked before stays.
        assertEquals("[Movies 2 videos, Clips 4 videos]", rows(grid).toString());

        // list mode and sort are kept across a restart
        grid = (GridView) StartAppTest.launch().findViewById(R.id.folders_grid);
        settle();
        assertEquals(1, grid.getNumColumns());
        assertEquals("[Movies 2 videos, Clips 4 videos]", rows(grid).toString());
    }

    @Test
    public void aRecycledRowShowsTheWatchedPart() throws Exception {
        video("New/new.mp4", 1);
        File seen = video("Seen/seen.mp4", 1);
        // The shadow retriever reports a 100000 ms duration for seen.mp4. The progress is stored
        // under its file name plus ID_PROGRESS.
        ShadowMediaMetadataRetriever.addMetadata(seen.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "100000");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("seen.mp4ID_PROGRESS", 30).commit();
        scan();
        Activity activity = StartAppTest.launch();
        settle();
        GridView grid = (GridView) activity.findViewById(R.id.folders_grid);
        View row = grid.getAdapter().getView(rows(grid).indexOf("new "), null, grid);
        // The new video's row goes back in as convertView, so the asserts check a recycled row
        // rebound to the seen video.
        row = grid.getAdapter().getView(rows(grid).indexOf("seen "), row, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ml_item_progress).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_more).getVisibility());
    }

    @Test
    public void folderListsItsVideosSortedInGridOrList() throws Exception {
        // Seconds 3, 1 and 2 make b.mp4 newest, then c.mp4, then a.mp4.
        video("Movies/b.mp4", 3);
        video("Movies/a.mp4", 1);
        video("Movies/c.mp4", 2);
        scan();
        Activity activity = openFolder("Movies 3 videos");
        assertEquals("newest first", "[b.mp4, c.mp4, a.mp4]", names(activity));
        menu(activity, R.id.ml_menu_sortby_name);
        assertEquals("[a.mp4, b.mp4, c.mp4]", names(activity));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.video_list_recyclerView);
        // The list starts on a GridLayoutManager, and ml_menu_grid switches it to another layout.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        menu(activity, R.id.ml_menu_grid);
        assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager));

        // a sort picked while the list reloads after a layout switch
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.ml_menu_grid));
        menu(activity, R.id.ml_menu_sortby_date);
        // Date order would be b, c, a. The assert expects the earlier name order a, b, c to
        // remain.
        assertEquals("[a.mp4, b.mp4, c.mp4]", names(activity));
    }
}
