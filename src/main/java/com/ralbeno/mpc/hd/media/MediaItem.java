/*
 * Describes one file given as a path or a "file:" uri. The constructor derives the title and type
 * from the file name, then reads tags with MediaMetadataRetriever when the path is an existing
 * regular file. The location, meaning the file's uri string, decides equality and hashing. A
 * parcel carries only the path, duration and id. The receiving side rebuilds the item from the
 * path, which reads the metadata again, and then restores the duration and id. getProgress turns
 * the percentage saved by the video player back into milliseconds.
 */
package com.ralbeno.mpc.hd.media;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.ralbeno.mpc.hd.AppConfig;

import org.videolan.libvlc.util.Extensions;

import java.io.File;
import java.util.Locale;

/**
 * A media file: type by extension, title from the file name unless the metadata gives one.
 * Two items are equal when their locations are.
 */
public class MediaItem implements Parcelable {

    public static final int TYPE_VIDEO = 0, TYPE_AUDIO = 1;

    private final File file;
    private final int type;
    private String title, artist, album;
    private int trackNumber, width, height;
    private long duration, id;

    /**
     * @param filePath a file path, or a "file://" location
     */
    public MediaItem(String filePath) {
        file = new File(filePath.startsWith("file:") ? Uri.parse(filePath).getPath() : filePath);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names like ".nomedia" whole, and directories keep their full name.
        // "clip.final.mkv" gives "clip.final".
        title = dot > 0 && !file.isDirectory() ? name.substring(0, dot) : name;
        // The extension, with its dot, is lower-cased, so "Song.MP3" matches ".mp3". Anything not
        // in the audio set, including a name with no dot, counts as video.
        type = dot >= 0 && Extensions.AUDIO.contains(name.substring(dot).toLowerCase(Locale.ENGLISH)) ? TYPE_AUDIO : TYPE_VIDEO;
        // Directories and missing paths skip the metadata read and keep the defaults of 0 and
        // null.
        if (file.isFile())
            readMetadata();
    }

    private void readMetadata() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (value != null && !value.trim().isEmpty())
                title = value;
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            // Track tags like "3/12" give 3. The duration tag is in milliseconds.
            trackNumber = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
            duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // not a readable media file: the file name and defaults stand
        } finally {
            try {
                // Release errors are swallowed so they cannot replace an exception from the try
                // block or escape the constructor.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** "3/12" gives 3; null or unreadable gives 0. */
    private static int parseInt(String value) {
        try {
            // Only the part before the first "/" is parsed, and surrounding spaces are trimmed.
            return value == null ? 0 : Integer.parseInt(value.split("/")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public Uri getUri() {
        return Uri.fromFile(file);
    }

    public String getLocation() {
        return getUri().toString();
    }

    public String getPath() {
        return file.getPath();
    }

    public File getFile() {
        return file;
    }

    public long getDuration() {
        return duration;
    }

    public long getLength() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The watched part in ms, from the player's "<fileName>ID_PROGRESS" percentage. */
    public long getProgress() {
        // Without an application context, no preferences can be read, so no progress is reported.
        if (AppConfig.getAppContext() == null)
            return 0;
        int percent = PreferenceManager.getDefaultSharedPreferences(AppConfig.getAppContext())
                .getInt(getFileName() + "ID_PROGRESS", 0);
        // The multiplication is done in long before dividing. A duration of 200000 at 25 percent
        // gives 50000, and an unknown duration of 0 always gives 0.
        return duration * percent / 100;
    }

    public long getDateModified() {
        return file.lastModified();
    }

    public long getDate() {
        return getDateModified();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFileName() {
        return file.getName();
    }

    public String getDisplayName() {
        return getFileName();
    }

    /** The row id in the database's media table, 0 before the library stored it. */
    public long getId() {
        return id;
    }

    /**
     * Package-private, so only code in this package, such as the library scan, assigns database
     * ids.
     */
    void setId(long id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && getLocation().equals(((MediaItem) o).getLocation());
    }

    @Override
    public int hashCode() {
        return getLocation().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR.
        dest.writeString(file.getPath());
        dest.writeLong(duration);
        dest.writeLong(id);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            // Rebuilding from the path reads the title, artist and other tags from the file again.
            // The parcelled duration and id then overwrite whatever the metadata read set.
            MediaItem item = new MediaItem(in.readString());
            item.duration = in.readLong();
            item.id = in.readLong();
            return item;
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
