/*
 * Receives an installed package's name; AppUpdateManager strips a "package:" prefix from it.
 */
package com.android.downloader.logic;

public interface ApkInstallListener {

    void installCompleted(String packageName);
}
