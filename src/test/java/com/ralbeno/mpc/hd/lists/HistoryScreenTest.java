package com.ralbeno.mpc.hd.lists;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.gui.audio.PlaylistBrowserFragment;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.util.HistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralbeno.mpc.hd.lists.Kit.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    @Test
    public void listsNewestFirstDeletesOneAndClearsAll() throws Exception {
        start("Music/one.mp3", "Music/two.mp3");
        play(item("Music/one.mp3"), item("Music/two.mp3"));
        PlaylistBrowserFragment playlists = show(new PlaylistBrowserFragment());
        playlists.getView().findViewById(R.id.historybutton).performClick();
        idle();
        HistoryFragment history = (HistoryFragment) current();
        waitFor(() -> rows(history, R.id.list).size() == 2);
        assertTrue(rows(history, R.id.list).get(0).startsWith("two"));
        assertTrue(rows(history, R.id.list).get(1).startsWith("one"));

        row(history, R.id.list, 0, R.id.item_more).performClick();
        choose("Delete");
        answer(false);
        assertEquals(2, Database.getInstance().getHistory().size());
        row(history, R.id.list, 0, R.id.item_more).performClick();
        choose("Delete");
        answer(true);
        assertEquals(1, rows(history, R.id.list).size());
        assertEquals(1, Database.getInstance().getHistory().size());
        assertEquals("one", Database.getInstance().getHistory().get(0).getTitle());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.ml_menu_clear_history, 0));
        answer(true);
        waitFor(() -> Database.getInstance().getHistory().isEmpty());
        assertTrue(rows(history, R.id.list).isEmpty());
        history.onRefresh(); // pull to refresh
        waitFor(() -> history.getView().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertNull(toolbar.getMenu().findItem(R.id.ml_menu_clear_history));
    }

    @Test
    public void openingAnAudioEntryPlaysItAndPullToRefreshReloads() throws Exception {
        start("Music/one.mp3", "Music/two.mp3");
        MediaItem one = item("Music/one.mp3");
        play(one, item("Music/two.mp3"));
        HistoryFragment history = show(new HistoryFragment());
        waitFor(() -> rows(history, R.id.list).size() == 2);

        row(history, R.id.list, 1, 0).performClick();
        idle();
        assertEquals(one.getLocation(), AudioServiceController.getInstance().getCurrentMediaLocation());
        assertEquals(2, Database.getInstance().getHistory().size());

        history.onRefresh();
        waitFor(() -> rows(history, R.id.list).get(0).startsWith("one"));
    }
}
