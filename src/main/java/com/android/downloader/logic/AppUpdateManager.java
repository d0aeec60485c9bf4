/*
 * Drives one APK update from download to install cleanup. The constructor subscribes this object
 * to FileDownloader's status and file-change events and to package-added broadcasts; startDownload
 * remembers the URL, shows a DownLoaderDialog and starts or restarts the transfer. Progress
 * callbacks are posted to the main thread into the dialog, and completion of an apk dismisses it
 * and opens the installer. The later install broadcast deletes the downloaded file through
 * installCompleted. release must be called to undo every registration made in the constructor.
 */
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

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.DownloadStatusConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.base.Log;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;
import org.wlf.filedownloader.util.FileUtil;

public class AppUpdateManager implements ApkInstallListener
        ,OnDeleteDownloadFileListener
        , OnDownloadFileChangeListener
        , OnRetryableFileDownloadStatusListener {

    /**
     * Set only by startDownload; it stays null before that, which tells resume that nothing was
     * requested.
     */
    private String url;
    private Context context;
    private DownLoaderDialog progressDialog;
    /**
     * Bound to the main looper so that dialog updates run on the UI thread, whichever thread
     * delivers the download callbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadStatusConfiguration.Builder request;
    private InstallApkBroadCastReceiver installReceiver;

    public AppUpdateManager(Context context) {
        this.context = context;
        request = new DownloadStatusConfiguration.Builder();

        // The registration names no URL, so the callbacks below are not filtered by URL here.
        FileDownloader.registerDownloadStatusListener(this);
        FileDownloader.registerDownloadFileChangeListener(this);
        registerInstallReceiver();
    }

    public void startDownload(String url){
        this.url = url;
        request.addListenUrl(url);
        // The dialog is shown before the download starts so that its widgets exist when the first
        // progress update is posted.
        progressDialog = new DownLoaderDialog(context);
        progressDialog.show();
        prepareDownload(url);

    }

    private void updateProgressDialog(final DownloadFileInfo fileInfo, final float speed, final long remainingTime){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread when the runnable executes, not when it is
                // posted.
                if (progressDialog != null){
                    progressDialog.updateView(fileInfo, speed, remainingTime);
                }
            }
        });
    }

    private void registerInstallReceiver() {
        installReceiver = new InstallApkBroadCastReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Package-added broadcasts carry a package: URI, so the filter must name that data scheme
        // or no broadcast would match.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(installReceiver, filter);
    }

    public void pause(){
        // Pauses every FileDownloader task, not only this manager's URL.
        FileDownloader.pauseAll();
    }
    /**
     * url and progressDialog are set together in startDownload, so a non-null url means the dialog
     * exists.
     */
    public void resume(){
        // the dialog goes once the apk is handed to the installer: nothing to download again then
        if (url != null && progressDialog.isShowing())  prepareDownload(url);
    }
    public void release(){
        // Dismissed first so that no dialog window stays attached to the finishing activity.
        if (progressDialog != null) progressDialog.dismiss();
        FileDownloader.pauseAll();
        FileDownloader.unregisterDownloadStatusListener(this);
        FileDownloader.unregisterDownloadFileChangeListener(this);

        // The receiver was registered on this same context in the constructor, so it is
        // unregistered here.
        if (installReceiver!=null) context.unregisterReceiver(installReceiver);
    }
    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo fileInfo) {
        if (fileInfo != null){
            Log.d("AppUpdateManager", "onFileDownWaiting :   file = "+fileInfo.getFileName());
        }
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo fileInfo) {
        if (fileInfo != null){
            Log.d("AppUpdateManager", "onFileDownPreparing :   file = "+fileInfo.getFileName());
        }
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo fileInfo) {
        if (fileInfo != null){
            Log.d("AppUpdateManager", "onFileDownPrepared :   file = "+fileInfo.getFileName());
        }
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo fileInfo, float downloadSpeed, long remainingTime) {
        if (fileInfo != null){
            // Each progress event repaints the dialog with the speed and remaining time that the
            // downloader reports.
            updateProgressDialog(fileInfo, downloadSpeed, remainingTime);
            Log.d("AppUpdateManager", "onFileDownLoading :   file = "+fileInfo.getFileName());
        }
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo fileInfo) {
        if (fileInfo != null){
            Log.d("AppUpdateManager", "onFileDownPaused :   file = "+fileInfo.getFileName());
        }
    }

    /**
     * Reacts only to a finished file whose suffix is apk in any letter case: the dialog closes,
     * which also stops resume from restarting the download, and the installer opens on the saved
     * path.
     */
    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo fileInfo) {
        // status 5: download finished
        if (fileInfo != null && fileInfo.getStatus() == 5 && "apk".equalsIgnoreCase(FileUtil.getFileSuffix(fileInfo.getFileName()))){
            progressDialog.dismiss();
            ApkUtils.installApk(context, fileInfo.getFilePath());
        }
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo fileInfo, FileDownloadStatusFailReason failReason) {
        // Every failure shows this prefix; a recognised reason type appends its localized
        // explanation, while a null or unlisted type leaves the prefix alone.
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
        // the user may close the dialog now; left open, it downloads again when the screen resumes
        if (progressDialog != null) progressDialog.setCancelable(true);
    }

    @Override
    public void onFileDownloadStatusRetrying(DownloadFileInfo fileInfo, int retryTimes) {
        if (fileInfo != null){
            Log.d("AppUpdateManager", "onFileDownLoadRetrying :   file = "+fileInfo.getFileName());
        }
    }

    @Override
    public void onDownloadFileCreated(DownloadFileInfo fileInfo) {
        if (fileInfo != null){
            Log.d("AppUpdateManager", "onDownLoadFileCreated :   file = "+fileInfo.getFileName());
        }
    }

    @Override
    public void onDownloadFileUpdated(DownloadFileInfo fileInfo, Type type) {
        if (fileInfo != null){
            Log.d("AppUpdateManager", "onDownLoadFileUpdated :   file = "+fileInfo.getFileName());
        }
    }

    @Override
    public void onDownloadFileDeleted(DownloadFileInfo fileInfo) {
        if (fileInfo != null){
            Log.d("AppUpdateManager", "onDownLoadFileDeleted :   file = "+fileInfo.getFileName());
        }
    }

    @Override
    public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
        // Reached because installCompleted passes this object as the delete listener.
        Log.d("AppUpdateManager", "onDeleteDownloadFileSuccess : "+downloadFileInfo.getFileName());
        ToastUtil.showToast(context,"删除文件  "+downloadFileInfo.getFileName()+"成功");
    }

    @Override
    public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {
        if (downloadFileInfo != null){
            Log.d("AppUpdateManager", "onDeleteDownloadFileFailed : "+downloadFileInfo.getFileName());
        }
    }

    @Override
    public void installCompleted(String packageName) {
        // The broadcast data arrives as package:<name>, so the prefix is removed before comparing.
        packageName = packageName.replace("package:","");
        // Looks up the record by the URL remembered from startDownload. The file is deleted only
        // if the installed package matches the one read from that APK, so installs of other apps
        // leave it in place.
        DownloadFileInfo file = FileDownloader.getDownloadFile(url);
        // delete the downloaded apk once it has been installed
        if (file != null && file.getStatus() == 5 && packageName.equals(ApkUtils.getApkPackageName(context, file.getFilePath()))) {
            // Passing this object as listener routes the result to onDeleteDownloadFileSuccess or
            // onDeleteDownloadFileFailed.
            FileDownloader.delete(url,true, this);
        }
    }


    /**
     * Chooses how to begin: with no record it starts fresh; with a record whose final file and
     * temp file are both gone from disk it calls reStart; otherwise it calls start on the existing
     * record. An exception while checking is only printed, so no download begins and the dialog
     * stays up.
     */
    private void prepareDownload(String url) {

        DownloadFileInfo file = FileDownloader.getDownloadFile(url);
        /** 不存在 */
        boolean fileNotExist = (file == null);
        if (fileNotExist) {   // 当前文件信息不存在
            FileDownloader.start(url);
        } else {
            try{
                // 判断文件是否存在
                File fileAPK = new File(file.getFileDir(), file.getFileName());
                File tempFile = new File(file.getFileDir(), file.getTempFileName());
                fileNotExist = !fileAPK.exists() && !tempFile.exists();

                /** 不存在 */
                if (fileNotExist) {
                    FileDownloader.reStart(url);
                } else {
                    FileDownloader.start(url);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
