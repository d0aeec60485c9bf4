/*
 * Splash screen that first asks the server whether this app version must be upgraded.
 * CheckUpdateTask sends the version code and channel. A forced upgrade starts the download and
 * stays on this screen. Any other answer, including none, moves on after a one-second delay to
 * either auto-login with the saved credentials or the login screen. The download manager is
 * created lazily, and only once it exists is it paused, resumed and released with the activity's
 * lifecycle, next to JPush's pause and resume calls.
 */
package com.mu.future.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.android.downloader.logic.AppUpdateManager;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.thread.UIThread;
import com.fm.commons.util.ApkResources;
import com.fm.commons.util.AsyncTaskUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.ChannelConfig;
import com.mu.future.R;
import com.mu.future.action.LoginAction;
import com.mu.future.logic.LoginService;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {

    private AppUpdateManager appUpdateManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise Android rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        AsyncTaskUtils.execute(new CheckUpdateTask());
    }

    private void startToDownload(String url) {
        if (appUpdateManager == null) {
            // Created on first use, so the lifecycle callbacks below have nothing to do unless a
            // download was started.
            appUpdateManager = new AppUpdateManager(this);
        }
        appUpdateManager.startDownload(url);
    }

    private void toLogin() {
        final Runnable autoLoginTask = new Runnable() {
            public void run() {
                autoLogin();
            }
        };

        // The one-second delay keeps the splash visible before the login step starts.
        UIThread.postDelayed(autoLoginTask, 1000);
    }

    private class CheckUpdateTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            return checkVersion(params);
        }

        protected Object checkVersion(Void... voids) {
            Object result = null;
            try {
                LoginService loginService = BeanFactory.getBean(LoginService.class);
                result = loginService.upgrade(ApkResources.getVersionCode(), 0, ChannelConfig.getFullChannel());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(Object result) {
            if (result != null) {
                // Gson returns untyped JSON objects as LinkedTreeMap, so the keys "enforce" and
                // "url" are read straight from the map.
                LinkedTreeMap upgrade = (LinkedTreeMap) result;
                boolean enforce = (boolean) upgrade.get("enforce");
                String url = (String) upgrade.get("url");
                // A forced upgrade never reaches toLogin, so the app stays on the splash screen
                // while the download runs.
                if (enforce)
                    startToDownload(url);
                else
                    toLogin();
            } else {
                // no answer to the check (no network): the login goes on as without an upgrade
                toLogin();
            }
        }
    }

    private void autoLogin() {
        // 读取本地是否记录了登录信息，并且设置为自动登录
        LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);
        // Auto-login happens only when the saved preference is true. A missing preference counts
        // as false.
        if (localStorage.get(getString(R.string.preferences_auto_login), Boolean.class, false)) {
            String username = localStorage.getString(getString(R.string.preferences_login_name), "");
            String password = localStorage.getString(getString(R.string.preferences_login_password), "");
            // The activity is passed inside a WeakReference, so LoginAction does not hold it
            // strongly.
            new LoginAction(new WeakReference<>(this), username, password, true);
        } else {
            UIThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The splash activity finishes after starting the login screen, so Back does
                    // not return to it.
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }, 1750);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appUpdateManager != null)
            appUpdateManager.pause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appUpdateManager != null)
            appUpdateManager.resume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appUpdateManager != null)
            appUpdateManager.release();
    }
}
