package org.wlf.filedownloader;

import android.content.Context;

/** Stand-in for the FileDownloader library's FileDownloadConfiguration: the settings FileDownloader.init takes. */
public class FileDownloadConfiguration {
    final String fileDownloadDir;
    final int downloadTaskSize, retryDownloadTimes, connectTimeout;
    final boolean debugMode;
    final Context context;

    private FileDownloadConfiguration(Builder b) {
        context = b.context;
        fileDownloadDir = b.fileDownloadDir;
        downloadTaskSize = b.downloadTaskSize;
        retryDownloadTimes = b.retryDownloadTimes;
        connectTimeout = b.connectTimeout;
        debugMode = b.debugMode;
    }

    public static class Builder {
        private String fileDownloadDir;
        private int downloadTaskSize = 2, retryDownloadTimes, connectTimeout = 15000;
        private boolean debugMode;
        private final Context context;

        /** The library keeps its records in a database of the context; this one keeps them in memory. */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
            fileDownloadDir = context.getFilesDir().getAbsolutePath() + "/FileDownloader";
        }

        public Builder configFileDownloadDir(String dir) { fileDownloadDir = dir; return this; }

        public Builder configDownloadTaskSize(int size) { downloadTaskSize = size; return this; }

        public Builder configRetryDownloadTimes(int times) { retryDownloadTimes = times; return this; }

        public Builder configDebugMode(boolean debug) { debugMode = debug; return this; }

        /** Connect and read timeout of each HTTP request, in milliseconds. */
        public Builder configConnectTimeout(int millis) { connectTimeout = millis; return this; }

        public FileDownloadConfiguration build() { return new FileDownloadConfiguration(this); }
    }
}
