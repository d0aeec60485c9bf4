/*
 * Shows a modal alert with the given message and OK and Cancel buttons that call the given
 * listeners. Either listener may be null, in which case its button only closes the dialog.
 */
package com.mu.im.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 确认对话框：确定、取消
 */
public class SimpleConfirm {

	public static void show(Activity context, CharSequence message,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", okListener)
				.setNegativeButton("取消", cancelListener)
				.show();
	}
}
