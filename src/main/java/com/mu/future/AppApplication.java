/*
 * Application subclass that publishes itself as a static singleton in onCreate and sets up shared
 * helpers, SDKs, device id, single-login handling, analytics encryption and push in a fixed order.
 * It also holds a per-phone table of captcha countdown seconds. The inner CaptchaCountdown
 * runnable reads and rewrites that table once a second on UIThread, and getCaptchaCounter and
 * setCaptchaCounter read and write the same map. When the IM deploy manager reports a kickoff, the
 * registered listener restarts AppStageActivity with a "Kill" extra.
 */
package com.mu.future;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.android.downloader.FileDownloadSetup;
import com.fm.commons.http.ContextHolder;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.thread.UIThread;
import com.fm.commons.util.ApkResources;
import com.mu.future.activity.AppStageActivity;
import com.mu.future.logic.AppConfig;
import com.mu.future.logic.Placeholder;
import com.mu.future.logic.SdkInitializer;
import com.mu.future.logic.jpush.JPushManager;
import com.mu.im.IMConfig;
import com.mu.im.logic.DeployManager;
import com.mu.im.logic.IMKickoffListener;
import com.mu.im.logic.RequestConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AppApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null before the Application has been created.
	 */
	private static AppApplication singleton;
	/**
	 * Seconds left before a captcha can be requested again, keyed by phone; 120 is the reset value
	 * used by both getCaptchaCounter and CaptchaCountdown.
	 */
	private HashMap<String /* phone */, Integer> captchaCounter = new HashMap<String, Integer>();
	private DeployManager deployManager;

	public boolean ifFetchBalance = true; // 是否刷新总资产信息
	/**
	 * LoginAction sets this back to true after every successful login.
	 */
	public boolean ifFetchSignRec = true; // 是否刷新签售信息
	
	public static AppApplication getInstance() {
		return singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any initializer runs, so getInstance is non-null for everything called
		// below.
		singleton = this;

		ContextHolder.set(this);
		FileDownloadSetup.init(this);
		UIThread.init();
		Placeholder.noop();
		
		IMConfig.init(this);
		SdkInitializer.getInstance().init(this);
		// 加密接口请求
		RequestConfig.setFriendsRequestByModeInEncrypt(RequestConfig.EXTRANET,
				AppConfig.debugMode);
		initDeviceID();
		initSingleLogin();
		initUmengLog();
		JPushManager.getInstance().initPush(this);
	}
	
	private void initDeviceID() {
		ApkResources.generateUUID(this);
	}

	private void initSingleLogin() {
		deployManager = BeanFactory
				.getBean(DeployManager.class);
		// The listener is built with the Application context, so it can start an activity even
		// when no activity is in front.
		deployManager.addKickoffListener(new IMKickoffListener() {

			@Override
			public void onKickoff() {
				Intent intent = new Intent(getApplicationContext(),
						AppStageActivity.class);
				// NEW_TASK is needed because startActivity is called from the Application context
				// rather than from an activity; CLEAR_TOP reuses an existing AppStageActivity
				// instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("Kill", true);
				startActivity(intent);
			}
		});
	}
	
	private void initUmengLog(){
        // 加密日志
        MobclickAgent.enableEncrypt(true);
	}

	/**
	 * The first call for a phone stores and returns 120; later calls return whatever
	 * CaptchaCountdown or setCaptchaCounter last stored, for example 57 mid-countdown.
	 */
	public int getCaptchaCounter(String phone) {
		Integer seconds = captchaCounter.get(phone);

		if (seconds == null) {
			seconds = 120;
			captchaCounter.put(phone, 120);
		}

		return seconds;
	}

	public void setCaptchaCounter(String phone, int cnt) {
		captchaCounter.put(phone, cnt);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		FileDownloadSetup.shutdown();
	}

	/**
	 * Each run lowers the phone's stored seconds by one and re-posts itself after 1000 ms.
	 * Starting from 120, the button shows 119s down to 1s, then one more run restores the text,
	 * re-enables the button and resets the entry to 120.
	 */
	public class CaptchaCountdown implements Runnable {

		private Button button;
		private String phone;

		public CaptchaCountdown(Button button, String phone) {
			this.button = button;
			this.phone = phone;
		}

		public String getPhone() {
			return phone;
		}

		@Override
		public void run() {
			// Unboxing requires an entry for this phone to exist already, for example one created
			// by getCaptchaCounter.
			int seconds = captchaCounter.get(phone);

			if (seconds == 1) {
				button.setText("获取验证码");
				button.setEnabled(true);

				UIThread.cancel(this);
				captchaCounter.put(phone, 120);
			} else {
				captchaCounter.put(phone, --seconds);
				button.setText("获取验证码\n(" + seconds + "s)");
				UIThread.postDelayed(this, 1000L);
			}
		}

		@Override
		public boolean equals(Object o) {
			// Two countdowns are equal when they share a phone, whatever their button; hashCode
			// matches this.
			return phone.equals(((CaptchaCountdown) o).getPhone());
		}

		@Override
		public int hashCode() {
			return phone.hashCode();
		}
	}
}
