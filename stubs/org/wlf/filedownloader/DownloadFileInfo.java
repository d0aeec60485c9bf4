package org.wlf.filedownloader;

import java.io.File;

/** Stand-in for the FileDownloader library's DownloadFileInfo: one download's url, file and progress. */
public class DownloadFileInfo {
    static final int STATUS_WAITING = 1, STATUS_PREPARING = 2, STATUS_PREPARED = 3, STATUS_DOWNLOADING = 4,
            STATUS_COMPLETED = 5, STATUS_PAUSED = 6, STATUS_ERROR = 7, STATUS_RETRYING = 9;

    final String url, fileDir, fileName;
    volatile long downloadedSize, fileSize = -1;
    volatile int status;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public String getFileName() { return fileName; }

    public String getFileDir() { return fileDir; }

    public String getFilePath() { return fileDir + File.separator + fileName; }

    /** The file is written under this name in the file dir until it is complete. */
    public String getTempFileName() { return fileName + ".temp"; }

    public long getDownloadedSizeLong() { return downloadedSize; }

    /** The file's size in bytes, -1 until the server has told it. */
    public long getFileSizeLong() { return fileSize; }

    public int getStatus() { return status; }
}
