package com.ralbeno.mpc.hd.lists;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the playlists and history tests. */
final class Kit {
    static MainActivity activity;

    /** The app's start, with these files on external storage scanned into the library. */
    static MainActivity start(String... paths) throws Exception {
        activity = (MainActivity) StartAppTest.launch();
        MediaLibrary library = MediaLibrary.getInstance();
        waitFor(() -> !library.isWorking());
        for (String path : paths) {
            File file = new File(Environment.getExternalStorageDirectory(), path);
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        library.scan();
        waitFor(() -> !library.isWorking());
        return activity;
    }

    static MediaItem item(String path) {
        return new MediaItem(new File(Environment.getExternalStorageDirectory(), path).getPath());
    }

    /** Plays each item in the audio controller, one after the other. */
    static void play(MediaItem... items) {
        for (MediaItem item : items)
            AudioServiceController.getInstance().load(Collections.singletonList(item.getLocation()), 0);
        AudioServiceController.getInstance().stop();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static <T extends Fragment> T show(T fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, fragment).commitNow();
        idle();
        return fragment;
    }

    static Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    static RecyclerView list(Fragment fragment, int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    /** The texts of each row, one string per row. */
    static List<String> rows(Fragment fragment, int id) {
        RecyclerView list = list(fragment, id);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++)
            rows.add(String.join(" | ", StartAppTest.texts(list.getChildAt(i))));
        return rows;
    }

    static View row(Fragment fragment, int listId, int position, int viewId) {
        View row = list(fragment, listId).findViewHolderForAdapterPosition(position).itemView;
        return viewId == 0 ? row : row.findViewById(viewId);
    }

    /** Picks the entry with this title in the bottom-sheet menu on screen. */
    static void choose(String title) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Answers the confirmation dialog on screen. */
    static void answer(boolean ok) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(ok ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        idle();
    }
}
