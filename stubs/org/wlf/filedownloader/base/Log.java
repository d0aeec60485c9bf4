package org.wlf.filedownloader.base;

/** Stand-in for the FileDownloader library's Log: writes to the Android log when the library is in debug mode. */
public class Log {
    /** Set by FileDownloader.init from FileDownloadConfiguration's debug mode. */
    public static volatile boolean debugMode;

    public static void d(String tag, String msg) {
        if (debugMode) android.util.Log.d(tag, msg);
    }
}
