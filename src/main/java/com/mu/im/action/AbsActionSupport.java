/*
 * Gives subclasses a progress dialog, toasts and alerts that may be called from any thread. Each
 * helper wraps its work in a Runnable, and runOnUiThread runs it at once on the main thread or
 * posts it through UIThread otherwise. The progressDialog field is read and written only inside
 * those runnables, so showing and dismissing happen in order on the main thread.
 */
package com.mu.im.action;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.fm.commons.thread.UIThread;
import com.mu.im.dialog.SimpleNotice;

/**
 * 后台任务的基类：进度框、提示和对话框。IM回调可能不在主线程上，所以界面操作都转到主线程。
 */
public class AbsActionSupport {

	private Context context;
	private ProgressDialog progressDialog;

	public AbsActionSupport(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getString(int resId) {
		return context.getString(resId);
	}

	protected void showProgress(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A second showProgress while a dialog is up keeps the first dialog and its
				// message.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(context, null, message, true, true);
				}
			}
		});
	}

	protected void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					// Cleared so that the next showProgress opens a new dialog.
					progressDialog = null;
				}
			}
		});
	}

	protected void showNotice(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SimpleNotice.show(context, message);
			}
		});
	}

	protected void showAlert(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setMessage(message).setPositiveButton("好", null).show();
			}
		});
	}

	private void runOnUiThread(Runnable runnable) {
		// Comparing the loopers tells whether the caller is already on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			UIThread.post(runnable);
		}
	}
}
