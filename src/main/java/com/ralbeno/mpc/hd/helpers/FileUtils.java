package com.ralbeno.mpc.hd.helpers;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.ralbeno.mpc.hd.AppConfig;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file if it is still there, then has the media scanner drop it from the media store.
     */
    public static void scanFile(String path) {
        File file = new File(path);
        if (file.exists())
            file.delete();
        MediaScannerConnection.scanFile(AppConfig.getAppContext(), new String[]{path}, null, null);
    }

    /** True for a path on the primary (emulated) storage, false for a removable card. */
    public static boolean isOnSdCard(String path) {
        if (path.startsWith("file://"))
            path = path.substring(7);
        return path.startsWith(Environment.getExternalStorageDirectory().getPath());
    }
}
