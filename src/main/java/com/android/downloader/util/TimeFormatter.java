/*
 * Formats a count of seconds as zero-padded hours:minutes:seconds.
 */
package com.android.downloader.util;

public class TimeFormatter {

    public static String formatDuration(long duration) {
        long seconds = duration;
        long hour = 0L;
        long minutes = 0L;
        // Holds the seconds left past whole hours; for 3725 this is 125, giving 2 minutes and 5
        // seconds, so the result is 01:02:05.
        long second = seconds % 3600;
        if (seconds < 3600) {
            minutes = seconds / 60;
            second = seconds % 60 != 0 ? seconds % 60 : 0;
        } else {
            hour = seconds / 3600;
            if (second != 0) {
                minutes = second >= 60 ? second / 60 : minutes;
                second = second % 60 !=  0 ? second % 60 : 0;
            }
        }

        // Each part gets one leading zero below 10; hours of 100 or more print in full.
        String h = hour < 10 ? "0" + hour : "" + hour;
        String m = minutes < 10 ? "0" + minutes : "" + minutes;
        String s = second < 10 ? "0" + second : "" + second;
        return h + ":" + m + ":" + s;
    }
}
