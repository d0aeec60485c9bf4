/*
 * Configures the global FileDownloader that AppUpdateManager's static calls use: files go in a
 * FileDownloader folder on external storage, with three concurrent tasks, five retries, debug
 * logging and a 25000 ms (25 s) connect timeout, and shutdown releases it.
 */
package com.android.downloader;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class FileDownloadSetup {
    public static void init(Application context){
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);
        builder.configFileDownloadDir(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FileDownloader");//设置全局下载文件保存目录
        builder.configDownloadTaskSize(3);//设置同时下载的最大数量
        builder.configRetryDownloadTimes(5);//设置全局的下载失败自动重试次数
        builder.configDebugMode(true);
        builder.configConnectTimeout(25000);//设置下载超时时长
        FileDownloader.init(builder.build());
    }

    public static void shutdown(){
        FileDownloader.release();
    }

}
