/*
 * Shows the message as a short toast in the given context.
 */
package com.mu.im.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 简短提示
 */
public class SimpleNotice {

	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
