/*
 * Plain JUnit checks, run without the Robolectric runner, of FormatUtils' time and rate strings
 * and of which files MediaFileFilter accepts, using real files in a TemporaryFolder.
 */
package com.ralbeno.mpc.hd.core;

import com.ralbeno.mpc.hd.helpers.FormatUtils;
import com.ralbeno.mpc.hd.videolist.MediaFileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formatTimeShowsNegativeAndHourTimes() {
        // -65000 ms is 65 s, shown as 1:05 with a leading minus. 999 ms falls below one second and
        // shows 0:00. 3725000 ms is 3725 s, which is 1 h 2 min 5 s.
        assertEquals("-1:05", FormatUtils.formatTime(-65000));
        assertEquals("0:00", FormatUtils.formatTime(999));
        assertEquals("1:02:05", FormatUtils.formatDuration(3725000));
        assertEquals("1.50x", FormatUtils.formatRate(1.5f));
    }

    @Test
    public void mediaFileFilterAcceptsByTypeAndRejectsHidden() throws Exception {
        MediaFileFilter all = new MediaFileFilter("all_media"), video = new MediaFileFilter("video");
        File clip = folder.newFile("Clip.MKV"), song = folder.newFile("song.mp3"), hidden = folder.newFile(".x.mp4");
        // README has no extension and Movies is a directory. The video filter accepts the
        // directory, while hidden and extensionless files are rejected even by all_media.
        File noDot = folder.newFile("README"), dir = folder.newFolder("Movies");
        assertTrue(all.accept(clip) && all.accept(song) && all.accept(folder.newFile("list.m3u")));
        assertTrue(video.accept(clip) && video.accept(dir));
        assertFalse(video.accept(song));
        assertFalse(all.accept(hidden) || all.accept(noDot) || all.accept(folder.newFile("a.txt")));
        assertFalse(new MediaFileFilter("audio").accept(song)); // only "video" and "all_media" accept files
    }
}
