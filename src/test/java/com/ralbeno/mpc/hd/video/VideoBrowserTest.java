package com.ralbeno.mpc.hd.video;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.videolist.VideoListAdapter;
import com.ralbeno.mpc.hd.videolist.VideoListListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video browser from the app's start: the folders screen and a folder's videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowserTest {

    /** An empty video file under external storage, modified at the given time. */
    static File video(String path, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        file.setLastModified(modified);
        return file;
    }

    /** Runs a library scan to its end, then the main looper. */
    static void scan() throws Exception {
        while (MediaLibrary.getInstance().isWorking()) Thread.sleep(10);
        MediaLibrary.getInstance().scan();
        settle();
    }

    /** Waits for background work (scan, AsyncTasks) and runs what it posted. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        while (MediaLibrary.getInstance().isWorking()) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static Fragment shown(Activity activity) {
        return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_placeholder);
    }

    static void menu(Activity activity, int id) throws Exception {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        settle();
    }

    /** Each row's title and count (resolution) texts, as the first commit's adapter binds them. */
    static List<String> rows(GridView grid) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            rows.add(((TextView) row.findViewById(R.id.ml_item_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.ml_item_resolution)).getText());
        }
        return rows;
    }

    /** The file names a folder's screen lists, in order. */
    static List<String> names(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.video_list_recyclerView);
        VideoListAdapter adapter = (VideoListAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getItemAt(i).getFileName());
        return names;
    }

    static Activity openFolder(String title) throws Exception {
        Activity activity = StartAppTest.launch();
        settle();
        GridView grid = (GridView) activity.findViewById(R.id.folders_grid);
        List<String> rows = rows(grid);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(title + " ")) grid.performItemClick(null, i, i);
        settle();
        assertTrue(shown(activity) instanceof VideoListListener);
        return activity;
    }

    @Test
    public void foldersScreenListsEachFolderWithItsCountAndRefreshes() throws Exception {
        video("Movies/b.mp4", 2000000000000L);
        video("Movies/a.mp4", 1000000000000L);
        video("Clips/c.mkv", 1000000000000L);
        video("Clips/d.avi", 1000000000000L);
        video("Clips/e.mp4", 1000000000000L);
        scan();
        Activity activity = StartAppTest.launch();
        settle();
        GridView grid = (GridView) activity.findViewById(R.id.folders_grid);
        assertTrue(rows(grid).toString(), rows(grid).contains("Movies 2 videos"));
        assertTrue(rows(grid).toString(), rows(grid).contains("Clips 3 videos"));
        assertEquals(2, grid.getNumColumns());

        menu(activity, R.id.ml_menu_grid);
        assertEquals(1, grid.getNumColumns());
        // by title, ascending; the name item again turns it round
        assertEquals("Clips 3 videos", rows(grid).get(0));
        menu(activity, R.id.ml_menu_sortby_name);
        assertEquals("Movies 2 videos", rows(grid).get(0));

        video("Clips/f.mp4", 1000000000000L);
        menu(activity, R.id.ml_menu_refresh);
        assertTrue(rows(grid).toString(), rows(grid).contains("Clips 4 videos"));

        // the list mode and the sort are kept across a restart
        grid = (GridView) StartAppTest.launch().findViewById(R.id.folders_grid);
        settle();
        assertEquals(1, grid.getNumColumns());
        assertEquals("Movies 2 videos", rows(grid).get(0));
    }

    @Test
    public void folderOpensItsVideosSortedAndSwitchesToGrid() throws Exception {
        video("Movies/b.mp4", 2000000000000L);
        video("Movies/a.mp4", 1000000000000L);
        video("Movies/c.mp4", 1500000000000L);
        scan();
        Activity activity = openFolder("Movies");
        // newest first by default
        assertEquals("[b.mp4, c.mp4, a.mp4]", names(activity).toString());
        menu(activity, R.id.ml_menu_sortby_name);
        assertEquals("[a.mp4, b.mp4, c.mp4]", names(activity).toString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.video_list_recyclerView);
        assertTrue(list.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);
        menu(activity, R.id.ml_menu_grid);
        assertFalse(list.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);

        activity = openFolder("Movies");
        assertEquals("[a.mp4, b.mp4, c.mp4]", names(activity).toString());
    }
}
