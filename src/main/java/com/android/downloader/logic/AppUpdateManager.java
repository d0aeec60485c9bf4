package com.android.downloader.logic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.android.downloader.R;
import com.android.downloader.util.ApkUtils;
import com.android.downloader.util.ToastUtil;
import com.android.downloader.dialog.DownLoaderDialog;

import java.io.File;

import org.wlf.filedownloader.base.c;
import org.wlf.filedownloader.e;
import org.wlf.filedownloader.f;
import org.wlf.filedownloader.i;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

public class AppUpdateManager implements ApkInstallListener
        ,OnDeleteDownloadFileListener
        , OnDownloadFileChangeListener
        , OnRetryableFileDownloadStatusListener {

    private String url;
    private Context context;
    private DownLoaderDialog progressDialog;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private f.a request;
    private InstallApkBroadCastReceiver installReceiver;

    public AppUpdateManager(Context context) {
        this.context = context;
        request = new f.a();

        i.a((OnFileDownloadStatusListener)this);
        i.a((OnDownloadFileChangeListener)(this));
        registerInstallReceiver();
    }

    public void startDownload(String url){
        this.url = url;
        request.a(url);
        progressDialog = new DownLoaderDialog(context);
        progressDialog.show();
        prepareDownload(url);

    }

    private void updateProgressDialog(final e fileInfo, final float speed, final long remainingTime){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null){
                    progressDialog.updateView(fileInfo, speed, remainingTime);
                }
            }
        });
    }

    private void registerInstallReceiver() {
        installReceiver = new InstallApkBroadCastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(installReceiver, filter);
    }

    public void pause(){
        i.c();
    }
    public void resume(){
        if (url != null)  prepareDownload(url);
    }
    public void release(){
        i.c();
        i.b((OnFileDownloadStatusListener)this);
        i.b((OnDownloadFileChangeListener)(this));

        if (installReceiver!=null) context.unregisterReceiver(installReceiver);
    }
    @Override
    public void onFileDownloadStatusWaiting(e fileInfo) {
        if (fileInfo != null){
            c.a("AppUpdateManager", "onFileDownWaiting :   file = "+fileInfo.m());
        }
    }

    @Override
    public void onFileDownloadStatusPreparing(e fileInfo) {
        if (fileInfo != null){
            c.a("AppUpdateManager", "onFileDownPreparing :   file = "+fileInfo.m());
        }
    }

    @Override
    public void onFileDownloadStatusPrepared(e fileInfo) {
        if (fileInfo != null){
            c.a("AppUpdateManager", "onFileDownPrepared :   file = "+fileInfo.m());
        }
    }

    @Override
    public void onFileDownloadStatusDownloading(e fileInfo, float downloadSpeed, long remainingTime) {
        if (fileInfo != null){
            updateProgressDialog(fileInfo, downloadSpeed, remainingTime);
            c.a("AppUpdateManager", "onFileDownLoading :   file = "+fileInfo.m());
        }
    }

    @Override
    public void onFileDownloadStatusPaused(e fileInfo) {
        if (fileInfo != null){
            c.a("AppUpdateManager", "onFileDownPaused :   file = "+fileInfo.m());
        }
    }

    @Override
    public void onFileDownloadStatusCompleted(e fileInfo) {
        // status 5: download finished
        if (fileInfo != null && fileInfo.e() == 5 && "apk".equalsIgnoreCase(org.wlf.filedownloader.a.f.b(fileInfo.m()))){
            progressDialog.dismiss();
            ApkUtils.installApk(context, fileInfo.o());
        }
    }

    @Override
    public void onFileDownloadStatusFailed(String url, e fileInfo, FileDownloadStatusFailReason failReason) {
        String errorMsg = "下载失败,";
        if (failReason != null) {
            if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failReason.getType())) {
                errorMsg += context.getString(R.string.main__check_network);
            } else if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failReason.getType())) { // url不合法
                errorMsg += context.getString(R.string.main__url_illegal);
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failReason.getType())) {
                errorMsg += context.getString(R.string.main__network_timeout);
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failReason.getType())) {
                errorMsg += context.getString(R.string.main__storage_space_is_full);
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE.equals(failReason.getType())) {
                errorMsg += context.getString(R.string.main__storage_space_can_not_write);
            } else if (FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT.equals(failReason.getType())) {
                errorMsg += context.getString(R.string.main__file_not_detect);
            } else if (FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failReason.getType())) {
                errorMsg += context.getString(R.string.main__http_bad_response_code);
            } else if (FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failReason.getType())) {
                errorMsg += context.getString(R.string.main__http_file_not_exist);
            } else if (FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST.equals(failReason.getType())) {
                errorMsg += context.getString(R.string.main__save_file_not_exist);
            }
        }

        ToastUtil.showToast(context, errorMsg);
    }

    @Override
    public void onFileDownloadStatusRetrying(e fileInfo, int retryTimes) {
        if (fileInfo != null){
            c.a("AppUpdateManager", "onFileDownLoadRetrying :   file = "+fileInfo.m());
        }
    }

    @Override
    public void onDownloadFileCreated(e fileInfo) {
        if (fileInfo != null){
            c.a("AppUpdateManager", "onDownLoadFileCreated :   file = "+fileInfo.m());
        }
    }

    @Override
    public void onDownloadFileUpdated(e fileInfo, Type type) {
        if (fileInfo != null){
            c.a("AppUpdateManager", "onDownLoadFileUpdated :   file = "+fileInfo.m());
        }
    }

    @Override
    public void onDownloadFileDeleted(e fileInfo) {
        if (fileInfo != null){
            c.a("AppUpdateManager", "onDownLoadFileDeleted :   file = "+fileInfo.m());
        }
    }

    @Override
    public void onDeleteDownloadFilePrepared(e downloadFileInfo) {

    }

    @Override
    public void onDeleteDownloadFileSuccess(e downloadFileInfo) {
        c.a("AppUpdateManager", "onDeleteDownloadFileSuccess : "+downloadFileInfo.m());
        ToastUtil.showToast(context,"删除文件  "+downloadFileInfo.m()+"成功");
    }

    @Override
    public void onDeleteDownloadFileFailed(e downloadFileInfo, DeleteDownloadFileFailReason failReason) {
        if (downloadFileInfo != null){
            c.a("AppUpdateManager", "onDeleteDownloadFileFailed : "+downloadFileInfo.m());
        }
    }

    @Override
    public void installCompleted(String packageName) {
        packageName = packageName.replace("package:","");
        e file = i.a(url);
        // delete the downloaded apk once it has been installed
        if (file != null && file.e() == 5 && packageName.equals(ApkUtils.getApkPackageName(context, file.o()))) {
            i.a(url,true, this);
        }
    }


    private void prepareDownload(String url) {

        e file = i.a(url);
        /** 不存在 */
        boolean fileNotExist = (file == null);
        if (fileNotExist) {   // 当前文件信息不存在
            i.b(url);
        } else {
            try{
                // 判断文件是否存在
                File fileAPK = new File(file.l(), file.m());
                File tempFile = new File(file.l(), file.d());
                fileNotExist = !fileAPK.exists() && !tempFile.exists();

                /** 不存在 */
                if (fileNotExist) {
                    i.c(url);
                } else {
                    i.b(url);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
