/*
 * Shows a one-button screen whose tap opens a non-cancelable update prompt; confirming hands a
 * fixed APK address to AppUpdateManager, which downloads it behind a progress dialog. The activity
 * forwards its lifecycle to the manager: pausing stops all downloads, resuming restarts the
 * pending one, and destruction dismisses the dialog and drops the manager's registrations.
 */
package com.android.downloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.downloader.logic.AppUpdateManager;

public class DemoActivity extends Activity{
    private AppUpdateManager appUpdateManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Built in onCreate so that its listener and receiver registrations match the single
        // release call in onDestroy.
        appUpdateManager = new AppUpdateManager(this);
        Button btn = (Button) findViewById(R.id.button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewVersion();
            }
        });
    }

    /**
     * The two-argument themed Builder constructor needs API 11, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    private void showNewVersion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        // 设置对话框标题
        builder.setTitle("系统更新");

        // 设置对话框内容
        builder.setMessage("您有新版本需要更新，点击确定开始更新!");

        // 设置确定按钮
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downLoad();
                    }
                });

        // With no negative button and cancel disabled, only confirming closes the prompt.
        builder.setCancelable(false);

        // 显示对话框
        builder.show();
    }

    private void downLoad(){
        final String url = "http://dlied5.myapp.com/myapp/6337/jxqy/2017_com.tencent.tmgp.jxqy_h100_1.5.1.apk";
        appUpdateManager.startDownload(url);
    }
    @Override
    protected void onPause() {
        super.onPause();
        appUpdateManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appUpdateManager.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appUpdateManager.release();
    }

}
