/*
 * Sends password changes and phone rebinding requests to the user passport service, each carrying
 * its captcha or captchas.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;

public class PassportService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/userPassportService", AppConfig.debugMode);

	public Object updatePassword(String oldPassword, String newPassword, String confirmPassword, String captcha) {
		// Order oldPassword, newPassword, confirmPassword, captcha must match the remote signature.
		Object[] params = new Object[] { oldPassword, newPassword, confirmPassword, captcha };
		return client.invoke("updatePassword", params, Object.class);
	}

	public Object updateAttachPhone(String oldPhone, String oldCaptcha, String newPhone, String newCaptcha) {
		// The old phone and its captcha go first, then the new phone and its captcha, in the order
		// the remote signature expects.
		Object[] params = new Object[] { oldPhone, oldCaptcha, newPhone, newCaptcha };
		return client.invoke("updateAttachPhone", params, Object.class);
	}

}
