/*
 * Shows a string resource as a short toast using the context from ContextHolder, so no activity is
 * needed.
 */
package com.mu.im.util;

import android.widget.Toast;

import com.fm.commons.http.ContextHolder;

/**
 * IM模块的提示信息
 */
public class IMNotificationUtils {

	public static void showToastMsg(int resId) {
		Toast.makeText(ContextHolder.get(), resId, Toast.LENGTH_SHORT).show();
	}
}
