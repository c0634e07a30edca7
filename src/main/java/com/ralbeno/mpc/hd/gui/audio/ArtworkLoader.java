package com.ralbeno.mpc.hd.gui.audio;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.helpers.ImageCache;
import com.ralbeno.mpc.hd.media.MediaItem;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ArtworkLoader {

    /** Locations known to have no embedded picture. */
    private static final Set<String> noCover = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The track's embedded cover scaled to the given width, or null when it has none. Results are cached.
     */
    public static Bitmap loadCover(Context context, MediaItem item, int size) {
        String key = "cover:" + size + ":" + item.getLocation();
        Bitmap cover = ImageCache.getInstance().get(key);
        if (cover != null || noCover.contains(item.getLocation()))
            return cover;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(item.getPath());
            byte[] picture = retriever.getEmbeddedPicture();
            cover = picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            cover = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (cover == null) {
            noCover.add(item.getLocation());
            return null;
        }
        cover = Bitmap.createScaledBitmap(cover, size, Math.max(1, size * cover.getHeight() / cover.getWidth()), true);
        ImageCache.getInstance().put(key, cover);
        return cover;
    }

    /**
     * Makes the track the phone's ringtone; first sends the user to allow the app to change system settings.
     */
    public static void setAsRingtone(MediaItem item, Activity activity) {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
            return;
        }
        Uri uri = item.getUri();
        Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?", new String[]{item.getPath()}, null);
        if (c != null) {
            if (c.moveToFirst())
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            c.close();
        }
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(activity, activity.getString(R.string.ringtone_set, item.getTitle()), Toast.LENGTH_SHORT).show();
    }
}
