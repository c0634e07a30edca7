/*
 * Accepts directories and media files for a FileFilter listing, choosing the allowed extensions
 * from the type string given at construction.
 */
package com.ralbeno.mpc.hd.videolist;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

import org.videolan.libvlc.util.Extensions;

public class MediaFileFilter implements FileFilter {
    private final String mediaType;
    public MediaFileFilter(String type)    {
        mediaType =type;
        }
        @Override
    public boolean accept(File file) {

        // Hidden entries are rejected first, so hidden directories are excluded too.
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        final String fileName = file.getName().toLowerCase(Locale.ENGLISH);
        final int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex == -1) {
            return false;
        }
        // The extension keeps its dot and is lower-cased, so "Clip.MKV" gives ".mkv"; any type
        // other than video or all_media rejects every file.
        final String fileExt = fileName.substring(dotIndex);
        if (mediaType.equals("video")) {
            return Extensions.VIDEO.contains(fileExt);
        } else if (mediaType.equals("all_media")) {
            return (Extensions.AUDIO.contains(fileExt) || Extensions.VIDEO.contains(fileExt) || Extensions.PLAYLIST.contains(fileExt));
        } else {
            return false;
        }
        }
        }
