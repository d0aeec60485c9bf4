/*
 * Requests an SMS verification code through LoginService on a background AsyncTask and shows a
 * toast when the request does not return true.
 */
package com.mu.future.action;

import android.content.Context;
import android.os.AsyncTask;

import com.fm.commons.action.ActionSupport;
import com.fm.commons.util.ToastUtils;
import com.mu.future.logic.LoginService;

import java.lang.ref.WeakReference;

public class CaptchaSender extends ActionSupport {

	public CaptchaSender(WeakReference<? extends Context> context) {
		super(context);
	}

	public void sendCaptcha(String type, String phone) {
		// The argument order, type first and then phone, is the order doInBackground reads from
		// params.
		execute(new SendCodeTask(), type, phone);
	}

	private class SendCodeTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				String type = (String) params[0];
				String phone = (String) params[1];
				LoginService service = new LoginService();

				// only the known SMS types are requested; any other type yields null
				switch (type) {
				case "1": {
					return service.sendIdfSms("1", phone);
				}
				case "2": {
					return service.sendIdfSms("2", phone);
				}
				case "8": {
					return service.sendIdfSms("8", phone);
				}
				case "7": {
					return service.sendIdfSms("7", phone);
				}
				case "6": {
					return service.sendIdfSms("6", phone);
				}
				case "4": {
					return service.sendIdfSms("4", phone);
				}
				case "3": {
					return service.sendIdfSms("3", phone);
				}
				case "5": {
					return service.sendIdfSms("5", phone);
				}
				case "10": {
					return service.sendIdfSms("10", phone);
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result covers an unknown type, a failed request or an exception. The cast
			// assumes any non-null result is a Boolean.
			if (result == null || ((boolean) result) == false) {
				ToastUtils.showShortToast(getContext(), "验证码发送失败");
			}
		}
	}
}
