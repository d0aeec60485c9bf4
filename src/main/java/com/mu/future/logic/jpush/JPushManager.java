package com.mu.future.logic.jpush;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jpush.android.api.JPushInterface;

import com.mu.future.web.JPushWebView;

/**
 * Starts JPush, and shows the page of a push notification the user opens in JPushWebView. The
 * receiver is registered as the application starts, so it is there whenever the push service of
 * this process reports an opened notification.
 */
public class JPushManager {

	private static final JPushManager instance = new JPushManager();

	public static JPushManager getInstance() {
		return instance;
	}

	public void initPush(Application application) {
		JPushInterface.init(application);
		IntentFilter filter = new IntentFilter(JPushInterface.ACTION_NOTIFICATION_OPENED);
		filter.addCategory(application.getPackageName());
		application.registerReceiver(new NotificationOpenedReceiver(), filter);
	}

	static class NotificationOpenedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// JPushWebView reads the push's extras (JPushInterface.EXTRA_EXTRA) from its intent.
			Intent page = new Intent(context, JPushWebView.class);
			page.putExtras(intent);
			page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(page);
		}
	}
}
