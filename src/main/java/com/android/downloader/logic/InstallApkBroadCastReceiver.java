package com.android.downloader.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener the package (data string "package:NAME") of each app the system installs.
 */
public class InstallApkBroadCastReceiver extends BroadcastReceiver {

    private ApkInstallListener listener;

    public InstallApkBroadCastReceiver(ApkInstallListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            listener.installCompleted(intent.getDataString());
        }
    }
}
