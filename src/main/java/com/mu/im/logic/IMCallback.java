/*
 * Receives the outcome of an IM login or logout from DeployManager: success results, progress, or
 * an error code with a message.
 */
package com.mu.im.logic;

/**
 * IM登录/退出的回调，DeployManager在主线程上调用
 */
public interface IMCallback {

	void onSuccess(Object... objects);

	void onProgress(int progress);

	void onError(int code, String message);
}
