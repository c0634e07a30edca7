package com.ralbeno.mpc.hd.helpers;

import java.util.Locale;

public class FormatUtils {

    /** 1.5f gives "1.50x". */
    public static String formatRate(float rate) {
        return String.format(Locale.US, "%.2fx", rate);
    }

    public static String formatDuration(long ms) {
        return formatTime(ms);
    }

    /** "m:ss", or "h:mm:ss" from an hour on; negative times get a leading "-". */
    public static String formatTime(long ms) {
        String sign = ms < 0 ? "-" : "";
        long seconds = Math.abs(ms) / 1000;
        long hours = seconds / 3600, minutes = seconds / 60 % 60;
        if (hours > 0)
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, seconds % 60);
        return String.format(Locale.US, "%s%d:%02d", sign, minutes, seconds % 60);
    }
}
