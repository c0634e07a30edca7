package com.ralbeno.mpc.hd.videolist;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.helpers.LibVlcProvider;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.videolan.libvlc.util.VLCUtil;

/**
 * A single low-priority worker takes jobs from a bounded queue and gets a bitmap from MediaStore,
 * or else from VLC. It saves the bitmap in ImageLoader's disk cache, then tells the listener.
 */
public class Thumbnailer implements Runnable {
    private volatile boolean stopped = false;
    private final Lock lock;
    private final Queue<ThumbnailJob> jobs;
    private final Condition notEmpty;
    private WeakReference<ThumbnailListener> listener;
    private Thread thread;
    private Context context;
    /**
     * Guarded by lock, and reset to 0 whenever the queue runs empty.
     */
    private int pending;

    public Thumbnailer(Context context) {
        super();
        lock = new ReentrantLock();
        jobs = new LinkedList<>();
        notEmpty = lock.newCondition();
        this.context = context;
    }

    /**
     * A thread starts only if none exists (stop drops the last one) or the last one has
     * terminated. Otherwise the listener is not replaced.
     */
    public void start(ThumbnailListener listener) {
        this.stopped = false;
        if (this.thread == null || this.thread.getState() == Thread.State.TERMINATED) {
            this.listener = new WeakReference<>(listener);
            this.thread = new Thread(this);
            /* Thumbnailer doesn't need high priority */
            this.thread.setPriority(Thread.MIN_PRIORITY);
            this.thread.start();
        }
    }

    /**
     * The interrupt wakes a waiting worker, which then returns. A job already in progress runs to
     * the end before the loop sees stopped, or, if start runs meanwhile, before the next wait.
     */
    public void stop() {
        stopped = true;
        if (thread != null)
            thread.interrupt();
        thread = null;
    }

    public void clear() {
        lock.lock();
        try {
            jobs.clear();
            pending = 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Null jobs are ignored. A job is queued only when the disk cache's file for its uri does not
     * exist.
     */
    public void enqueue(ThumbnailJob job) {
        File cachedThumbnail;
        if (job != null) {
            cachedThumbnail = ImageLoader.getInstance().getDiskCache().get(job.getUri().toString());
            if ((!cachedThumbnail.exists()) || (cachedThumbnail == null)) {
                lock.lock();
                try {
                    /* don't let the jobs queue explode */
                    if (jobs.size() > 10)
                        jobs.poll();
                    jobs.add(job);
                    pending++;
                    notEmpty.signal();
                    Log.i("VLC/Thumbnailer", "Job added!");
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    @Override
    public void run() {
        ThumbnailJob job;
        while (!stopped) {
            lock.lock();
            // Waiting in a loop guards against spurious wakeups. An interrupt releases the lock
            // and ends the thread, so start() must be called again.
            while (jobs.size() == 0) {
                try {
                    pending = 0;
                    notEmpty.await();
                } catch (InterruptedException e) {
                    Log.i("VLC/Thumbnailer", "interruption probably requested by stop()");
                    lock.unlock();
                    return;
                }
            }
            // The lock is released before the slow work so that enqueue is not blocked.
            job = jobs.poll();
            lock.unlock();
            int thumbnailWidth = AppConfig.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.grid_card_thumb_width);
            int thumbnailHeight = AppConfig.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.grid_card_thumb_height);
            long videoId = findVideoId(job.getPath(), context.getContentResolver());
            Bitmap bitmap = null;
            // Only a path found in MediaStore gets a MediaStore thumbnail. Everything else falls
            // back to VLC at the card size.
            if (videoId >= 0)
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
            if (bitmap == null) {
                byte[] picture = VLCUtil.getThumbnail(LibVlcProvider.getLibVlc(), job.getUri(), thumbnailWidth, thumbnailHeight);
                Log.e("thump", "from vlc");
                // This bitmap is created even when VLC returns nothing, so a blank card-sized
                // bitmap is stored and reported.
                bitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
                if (picture != null) {
                    // The buffer must hold width*height*4 bytes for ARGB_8888. The crop skips 60
                    // rows at the top and keeps height-160 rows. For example, a height of 300
                    // keeps rows 60 to 199 and drops 100 at the bottom.
                    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(picture));
                    if (bitmap.getHeight() - 160 > 0)
                        bitmap = Bitmap.createBitmap(bitmap, 0, 60, bitmap.getWidth(), bitmap.getHeight() - 160);
                }
            } else
                Log.e("thump", "from loader");
            if (bitmap != null) {
                try {
                    // On an IOException the listener is not called.
                    ImageLoader.getInstance().getDiskCache().save(job.getUri().toString(), bitmap);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // The listener is weakly held. Once it is collected, results are still stored but
                // nobody is told.
                if (listener != null && listener.get() != null)
                    listener.get().onThumbnailReady(job);
            }
        }
    }

    /**
     * Returns the first _ID whose DATA matches the path, or -1 if nothing matches or the query
     * fails. The path is the LIKE pattern, so any % or _ in it acts as a wildcard.
     */
    private long findVideoId(String volPath, ContentResolver resolver) {
        long id = -1L;
        try {
            final String[] columns = {MediaStore.Video.Media._ID};
            final Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Video.Media.DATA + " LIKE ?", new String[]{volPath}, null);

            if (cursor != null) {
                if (cursor.moveToFirst())
                    id = cursor.getLong(cursor.getColumnIndex(columns[0]));
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }
}
