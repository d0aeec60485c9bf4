/*
 * Chains handling of a numeric reply code. setCode stores it, putMessage maps codes to texts, and
 * showToast, startActivityIf and startIntentIf act on it. Each of these returns this so calls
 * chain. The code must be a Double or null, because it is cast to Double and truncated to int.
 */
package com.mu.future.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.util.ToastUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ResultHandler {

	private SparseArray<String> messages = new SparseArray<String>();
	private Object code;
	private Method method;

	public ResultHandler() {
	}

	public ResultHandler setCode(Object code) {
		this.code = code;
		return this;
	}

	public ResultHandler putMessage(int code, String message) {
		messages.put(code, message);
		return this;
	}

	public String showToast() {
		String showMsg = null;
		if (code == null) {
			showMsg = "出异常，请重试！";
		} else {
			// A code of 2.0 looks up key 2. A code with no registered message yields null, and
			// that null is what is shown and returned.
			int key = ((Double) code).intValue();
			showMsg = messages.get(key);
		}
		ToastUtils.showShortToast(ContextHolder.get(), showMsg);
		return showMsg;
	}

	public ResultHandler findMethod(String method, Class<?> clazz, Class<?>... args) {
		try {
			// getDeclaredMethod finds only methods declared on clazz itself, not inherited ones.
			// If the lookup fails, the earlier method, or null, is kept, and invokeMethod on null
			// throws NullPointerException, which its catch does not cover.
			this.method = clazz.getDeclaredMethod(method, args);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return this;
	}

	public ResultHandler invokeMethod(Object instance, Object... args) {
		try {
			method.invoke(instance, args);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * context must be an Activity, since it is finished after the start. A null code matches none.
	 */
	public ResultHandler startActivityIf(Context context, Class<?> destination, int code) {
		Boolean matches = this.code != null && code == ((Double) this.code).intValue();
		if (matches) {
			Intent intent = new Intent(context, destination);
			context.startActivity(intent);
			((Activity) context).finish();
		}
		return this;
	}

	public ResultHandler startIntentIf(Intent i, int code) {
		Boolean matches = this.code != null && code == ((Double) this.code).intValue();
		if (matches) {
			ContextHolder.get().startActivity(i);
		}
		return this;
	}
}
