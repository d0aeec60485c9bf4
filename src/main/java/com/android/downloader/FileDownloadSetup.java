package com.android.downloader;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import org.wlf.filedownloader.g;
import org.wlf.filedownloader.i;

public class FileDownloadSetup {
    public static void init(Application context){
        g.a builder = new g.a(context);
        builder.a(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "FileDownloader");//设置全局下载文件保存目录
        builder.a(3);//设置同时下载的最大数量
        builder.b(5);//设置全局的下载失败自动重试次数
        builder.a(true);
        builder.e(25000);//设置下载超时时长
        i.a(builder.a());
    }

    public static void shutdown(){
        i.b();
    }

}
