/*
 * Logs in as soon as it is constructed. LoginTask calls LoginService with the app version code in
 * the background and, unless silent, shows a progress dialog meanwhile. On a numeric error code it
 * shows a message, or on a null result nothing, and then calls returnToLogin. On a user map it
 * saves the credentials and user fields to LocalStorage, flags the sign-record refresh, and opens
 * AppStageActivity in a fresh task. That launch tells AppStageActivity whether the server's last
 * login device differs from this one.
 */
package com.mu.future.action;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fm.commons.action.ActionSupport;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.ApkResources;
import com.fm.commons.util.AsyncTaskUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.activity.AppStageActivity;
import com.mu.future.activity.LoginActivity;
import com.mu.future.activity.SplashActivity;
import com.mu.future.logic.LoginService;
import com.mu.im.IMConfig;

import java.lang.ref.WeakReference;

@TargetApi(19)
public class LoginAction extends ActionSupport {

	private String loginName;
	private String password;

	/**
	 * Constructing the object starts the login; there is no separate call to make.
	 */
	public LoginAction(WeakReference<? extends Context> context, String loginName,
			String password, boolean silent) {
		super(context);
		this.loginName = loginName;
		this.password = password;
		startLogin(silent);
	}

	private void startLogin(boolean silent) {
		AsyncTaskUtils.execute(new LoginTask(silent));
	}

	private void saveLoginCredentials() {
		// Keys and values are paired by position, so auto-login is stored as true together with
		// the name and password.
		BeanFactory.getBean(LocalStorage.class).put(new String[] {
				getString(R.string.preferences_auto_login),
				getString(R.string.preferences_login_name),
				getString(R.string.preferences_login_password) },
				new Object[] { true, loginName, password });
	}

	/**
	 * userId arrives as a Double and is stored without its fraction, e.g. 42.0 becomes "42"; the
	 * balance fields are read from the nested "userBank" map.
	 */
	private void saveUserInfo(LinkedTreeMap userMap) {
		String userId = String
				.valueOf(((Double) (userMap.get("userId")))
						.intValue());
		String phone = (String) userMap.get("phoneNumber");
		String imAccount = IMConfig.toImAccount(String.valueOf(userMap
				.get("uuid")));

		LinkedTreeMap<String, Object> userBankMap = (LinkedTreeMap<String, Object>) userMap
				.get("userBank");
		double score = (double) userBankMap.get("score");
		double wscore = (double) userBankMap.get("wscore");
		double mscore = (double) userBankMap.get("mscore");
		double cash = (double) userBankMap.get("cash");
		int mature = ((Double) userBankMap.get("mature")).intValue();

		// The eight keys line up by index with the eight values; reordering one array without the
		// other stores the wrong fields.
		BeanFactory.getBean(LocalStorage.class).put(
				new String[] { getString(R.string.preferences_userid),
						getString(R.string.preferences_phone),
						getString(R.string.preferences_uuid),
						getString(R.string.preferences_bank_score),
						getString(R.string.preferences_bank_wscore),
						getString(R.string.preferences_bank_mscore),
						getString(R.string.preferences_bank_cash),
						getString(R.string.preferences_bank_mature), },
				new Object[] { userId, phone, imAccount, score, wscore, mscore,
						cash, mature });
	}

	private class LoginTask extends AsyncTask<Void, Void, Object> {

		private boolean silent;
		private LoginService userService;
		private ProgressDialog progressDialog;

		public LoginTask(boolean silent) {
			this.silent = silent;
			userService = new LoginService();
		}

		@Override
		protected void onPreExecute() {
			// The dialog exists only when not silent, which is why returnToLogin dismisses it
			// under the same check.
			if (!silent) {
				progressDialog = new ProgressDialog(getContext(),
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setTitle("正在登录");
				progressDialog.setMessage("请稍候");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			return fetchLoginResult(params);
		}

		protected Object fetchLoginResult(Void... params) {
			Object loginResult = null;

			try {
				int versionCode = ApkResources.getVersionCode();
				loginResult = userService.login(loginName, password,
						versionCode);
				Thread.sleep(250);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return loginResult;
		}

		@Override
		protected void onPostExecute(Object loginResult) {
			super.onPostExecute(loginResult);

			// A null result means the request failed or threw; in that case no message is shown
			// but returnToLogin still runs.
			if (loginResult == null || loginResult instanceof Integer
					|| loginResult instanceof Double) {
				if (loginResult != null) {
					// Reading through Number accepts both Integer and Double codes, e.g. 121.0
					// gives 121 and the wrong-password message; any unlisted code gives the
					// account-state message.
					int errorCode = ((Number) loginResult).intValue();
					String msg = null;

					if (errorCode == 121) {
						msg = "用户名或密码错误";
					} else if (errorCode == 120) {
						msg = "该手机号还没有注册";
					} else if (errorCode == 112) {
						msg = "您今日重试密码已超限，请明日再试";
					} else if (errorCode == 300) {
						msg = "出异常啦。。。。。。。";
					} else if (errorCode == 301) {
						msg = "登录排队中，请稍后重试";
					} else {
						msg = "账号状态异常";
					}

					showNotice(msg);
				}

				returnToLogin();
			} else {
				LinkedTreeMap<String, Object> userMap = (LinkedTreeMap<String, Object>) loginResult;

				String imAccount = IMConfig.toImAccount(String.valueOf(userMap
						.get("uuid")));
				String userId = String.valueOf((Double) (userMap
						.get("userId")));
				String loginDeviceId = (String) userMap
						.get("lastLoginDeviceId");
				String currentDeviceId = ApkResources.getDeviceUuid()
						.toString();
				// True when the server's last login device id differs from this device's UUID,
				// e.g. on a first login from a new phone; the reply must contain
				// lastLoginDeviceId.
				boolean isReloadFriends = !loginDeviceId
						.equals(currentDeviceId);

				saveLoginCredentials();
				saveUserInfo(userMap);
				AppApplication.getInstance().ifFetchSignRec = true;
				enterApp(isReloadFriends);
			}
		}

		/**
		 * Besides closing the dialog, this creates a fresh instance of the context's class by
		 * reflection to test whether it is a SplashActivity; only then is LoginActivity opened and
		 * the splash finished.
		 */
		private void returnToLogin() {
			if (!silent) {
				progressDialog.dismiss();
			}

			try {
				Object obj = getContext().getClass().newInstance();

				if (obj instanceof SplashActivity) {
					getContext().startActivity(
							new Intent().setClass(getContext(),
									LoginActivity.class));
					((SplashActivity) getContext()).finish();
				}
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		private void enterApp(boolean isReloadFriends) {
			// Called first so the progress dialog is closed, and from the splash screen the splash
			// is finished, before AppStageActivity starts.
			returnToLogin();

			Intent intent = new Intent();
			intent.putExtra("isReloadFriends", isReloadFriends);
			intent.setClass(getContext(), AppStageActivity.class);
			// CLEAR_TASK together with NEW_TASK clears the existing task, leaving AppStageActivity
			// as its root.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}
}
