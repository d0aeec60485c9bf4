/*
 * Non-cancelable progress dialog that inflates download_layout and shows one file's name, progress
 * bar, sizes, percentage, speed and remaining time. Widgets are bound in onCreate, so updateView
 * only works after the dialog has been shown; AppUpdateManager calls show before any progress is
 * posted. Each update recomputes every field from the DownloadFileInfo byte counts.
 */
package com.android.downloader.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.downloader.R;
import com.android.downloader.util.TimeFormatter;

import org.wlf.filedownloader.DownloadFileInfo;

public class DownLoaderDialog extends AlertDialog {

    private TextView apkName;
    private TextView dlProgress;
    private ProgressBar progressBar;
    private TextView dlSpeed;
    private TextView dlPercent;
    public DownLoaderDialog(Context context) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_layout);
        initWidget();
        setCancelable(false);
    }

    private void initWidget() {
        apkName = (TextView) findViewById(R.id.tvFileName);
        dlProgress= (TextView) findViewById(R.id.tvdownloadProgress);
        progressBar = (ProgressBar)findViewById(R.id.pbProgress);
        dlSpeed = (TextView)findViewById(R.id.tvSpeed);
        dlPercent = (TextView)findViewById(R.id.tvPercent);
    }

    /**
     * A null info is ignored, which leaves the previous values on screen.
     */
    public void updateView(DownloadFileInfo fileInfo,float speed, long remainingTime){
        if (fileInfo != null){
            updateApkName(fileInfo);
            updateProgressBar(fileInfo);
            updateProgressSize(fileInfo);
            updatePercent(fileInfo);
            updateSpeed(speed,remainingTime);
        }
    }

    private void updateApkName(DownloadFileInfo fileInfo) {
        apkName.setText(fileInfo.getFileName());
    }

    private void updatePercent(DownloadFileInfo fileInfo) {
        // Both counts are converted to megabytes, so their ratio equals the byte ratio. For
        // example, 5 MB of 20 MB gives 0.25, then 25.0, printed as "25.0%", and one third prints
        // as "33.33%" after rounding to two decimals.
        float c = fileInfo.getDownloadedSizeLong() /1024f/1024f;
        float h = fileInfo.getFileSizeLong() /1024f/1024f;
        double p = (double) c / h;
        double progress = p * 100;
        dlPercent.setText(Math.round(progress * 100) / 100f + "%");
    }

    private void updateProgressSize(DownloadFileInfo fileInfo) {
        double c = fileInfo.getDownloadedSizeLong() / 1024f / 1024f;
        double h = fileInfo.getFileSizeLong() / 1024f / 1024f;
        // Rounds to two decimals, so 1572864 bytes is 1.5 MB and prints as "1.5M".
        String currentSize = Math.round(c * 100) / 100f + "M";
        String totalSize = Math.round(h * 100) / 100f  + "M";
        dlProgress.setText(currentSize + "/" + totalSize);
    }

    private void updateSpeed(float speed, long remainingTime) {
        float speedKb = Math.round(speed*100) / 100f;
        // TimeFormatter reads the remaining time as seconds, so 125 shows as 00:02:05.
        String duration = TimeFormatter.formatDuration(remainingTime);
        String val = speedKb + "KB/s"+"  "+ duration;
        dlSpeed.setText(val);
    }

    /**
     * Byte counts are used directly as the bar's max and progress.
     */
    private void updateProgressBar(DownloadFileInfo fileInfo) {
        int progress = (int)fileInfo.getDownloadedSizeLong();
        int max =  (int)fileInfo.getFileSizeLong();

        double p = max / (double)Integer.MAX_VALUE;
        if (p > 1) {
            max = Integer.MAX_VALUE;
            progress = (int)(progress / p);
        }

        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

}
