/*
 * Records a sign-in and lists past sign-ins through one sign-in service client.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;

public class SignInService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/signInService", AppConfig.debugMode);

	public Object signIn(String signTime, String deviceId, String ip) {
		// The fourth parameter is always 0, and the order signTime, deviceId, ip, 0 must match the
		// remote signature.
		Object[] params = new Object[] { signTime, deviceId, ip, 0 };
		return client.invoke("signIn", params, Object.class);
	}
	
	public Object listSignInHis() {
		Object[] params = new Object[0];
		// The reply is decoded as a Gson JsonArray but returned as Object.
		return client.invoke("listSignInHis", params, com.google.gson.JsonArray.class);
	}
	
}
