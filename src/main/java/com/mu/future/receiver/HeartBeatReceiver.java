/*
 * On each broadcast, re-runs the login call in the background using the stored login name, the
 * stored password and the app version code, then reacts on the UI thread. The receiver keeps the
 * broadcast's context in a field, which the task reads both in the background step and after it. A
 * null result, including one caused by any exception, shows a no-network toast. A numeric result
 * whose int value is 0 opens AppStageActivity with a "Kill" extra. Any other result is ignored.
 */
package com.mu.future.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.ApkResources;
import com.fm.commons.util.AsyncTaskUtils;
import com.fm.commons.util.ToastUtils;
import com.mu.future.R;
import com.mu.future.activity.AppStageActivity;
import com.mu.future.logic.LoginService;

public class HeartBeatReceiver extends BroadcastReceiver {
	
	/**
	 * Set on every broadcast; the task reads it after onReceive returns.
	 */
	private Context context ; 
	@Override
	public void onReceive(Context receivedContext, Intent intent) {
		context = receivedContext ; 
		AsyncTaskUtils.execute(new HeartBeatTask());
	}
	
	private class HeartBeatTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			return requestHeartBeat(params);
		}

		protected Object requestHeartBeat(Void... params) {
			// Stays null if any step below throws, which onPostExecute treats as having no
			// network.
			Object result = null;
			try {
				LocalStorage localStorage = BeanFactory
						.getBean(LocalStorage.class);
				int version = ApkResources.getVersionCode();
				// Missing preferences default to "", so login is still attempted with empty
				// credentials.
				String username = localStorage.getString(
						context.getString(R.string.preferences_login_name), "");
				String password = localStorage
						.getString(context.getString(R.string.preferences_login_password), "");
				LoginService loginService = BeanFactory
						.getBean(LoginService.class);
				result = loginService.login(username, password, version);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Only null, Integer or Double results are acted on; intValue truncates, so a Double
			// of 0.7 also counts as 0.
			if(result==null||result instanceof Integer||result instanceof Double){
				if(result ==null){
					ToastUtils.showShortToast(ContextHolder.get(), "无网络连接，请检查网络设置");
				}else if(((Number) result).intValue() == 0){
					// the account has been logged in elsewhere: AppStageActivity shows the offline
					// dialog, as a receiver has no window to show one in.
					Intent intent = new Intent(context,AppStageActivity.class) ; 
					// NEW_TASK is required because a receiver's context is not an activity;
					// CLEAR_TOP removes any activities above an existing AppStageActivity.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK) ; 
					intent.putExtra("Kill", true) ;
					context.startActivity(intent) ; 
				}
			}
		}
	}
}
