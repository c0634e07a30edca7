/*
 * Runs a real scan of Robolectric's external storage and checks which items MediaLibrary keeps and
 * which messages it sends to registered handlers. The test first waits out the scan that the app's
 * launch starts. It then creates files, registers a Handler on the main looper, rescans and waits
 * again. Handler messages arrive only once the main looper is idled, so each message check follows
 * an idle().
 */
package com.ralbeno.mpc.hd.core;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralbeno.mpc.hd.StartAppTest;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    @Test
    public void scanOfExternalStorageFindsVideoAndAudioAndSendsMessage0() throws Exception {
        StartAppTest.launch();
        MediaLibrary library = MediaLibrary.getInstance();
        waitForScan(library); // the scan the app's start began
        File root = Environment.getExternalStorageDirectory();
        touch(new File(root, "Movies/Holiday Clip.MKV"));
        touch(new File(root, "Music/Band/song.mp3"));
        // Of these six files only the upper-case MKV and the mp3 become items. Names starting with
        // a dot, files inside a dot folder, the text file and the m3u list are all left out, which
        // gives the size of 2 checked below.
        touch(new File(root, "Movies/.hidden.mp4"));
        touch(new File(root, ".thumbs/inside-hidden.mp4"));
        touch(new File(root, "notes.txt"));
        touch(new File(root, "Music/list.m3u"));
        final List<Integer> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        library.addHandler(handler);

        library.scan();
        waitForScan(library);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[0]", messages.toString());
        assertEquals(2, library.getItems().size());
        MediaItem video = library.getVideoItems().get(0), audio = library.getAudioItems().get(0);
        assertEquals("Holiday Clip", video.getTitle());
        assertEquals(MediaItem.TYPE_VIDEO, video.getType());
        assertEquals(Uri(new File(root, "Movies/Holiday Clip.MKV")), video.getLocation());
        assertEquals("song", audio.getTitle());
        assertEquals(MediaItem.TYPE_AUDIO, audio.getType());
        assertTrue(audio.getId() > 0 && audio.getId() != video.getId());

        // Each notifyChanged posts message 100 to the handlers registered at that moment, so only
        // the call made before removeHandler reaches the list.
        library.notifyChanged();
        library.removeHandler(handler);
        library.notifyChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[0, 100]", messages.toString());
    }

    private static String Uri(File file) {
        return android.net.Uri.fromFile(file).toString();
    }

    private static void touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
    }

    /**
     * Polls every 10 ms for at most 500 rounds, about five seconds, and returns quietly even if
     * the scan is still running; the asserts that follow then fail.
     */
    private static void waitForScan(MediaLibrary library) throws InterruptedException {
        for (int i = 0; i < 500 && library.isWorking(); i++)
            Thread.sleep(10);
    }
}
