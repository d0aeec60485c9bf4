package org.wlf.filedownloader.util;

/** Stand-in for the FileDownloader library's FileUtil. */
public class FileUtil {
    /** The part of the file name after its last dot, or null when it has none. */
    public static String getFileSuffix(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? null : fileName.substring(dot + 1);
    }
}
