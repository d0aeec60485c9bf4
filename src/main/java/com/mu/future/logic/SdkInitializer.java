package com.mu.future.logic;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

/**
 * Sets up the third-party SDKs that need no more than the application: Umeng analytics, whose
 * appkey and channel are read from the manifest, logs as the app's debug setting says.
 */
public class SdkInitializer {

	private static final SdkInitializer instance = new SdkInitializer();

	public static SdkInitializer getInstance() {
		return instance;
	}

	public void init(Application application) {
		MobclickAgent.setDebugMode(AppConfig.debugMode);
	}
}
