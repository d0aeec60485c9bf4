package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;

/**
 * Wrapper over userPassportService.
 */
public class PassportService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/userPassportService", AppConfig.debugMode);

	public Object updatePassword(String inputed, String newOne, String current, String token) {
		// Order inputed, newOne, current, token must match the remote signature.
		Object[] params = new Object[] { inputed, newOne, current, token };
		return client.invoke("updatePassword", params, Object.class);
	}

	public Object updateAttachPhone(String phone, String verificationCode, String comment, String token) {
		Object[] params = new Object[] { phone, verificationCode, comment, token };
		return client.invoke("updateAttachPhone", params, Object.class);
	}

}
