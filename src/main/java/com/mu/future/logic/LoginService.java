/*
 * Builds login, registration, password reset, SMS and upgrade requests for the login service.
 * Login and register attach this device's IP address and UUID, read at call time, and logoff goes
 * to a separate logoff endpoint.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;
import com.fm.commons.util.ApkResources;
import com.fm.commons.util.ConnectionUtils;
import com.fm.commons.util.DicUtils;

import java.util.Map;

public class LoginService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/loginService", AppConfig.debugMode);

	public Object login(String login, String password, int versionCode) {
		String ip = ConnectionUtils.getIPAddress(true);
		String deviceUUID = ApkResources.getDeviceUuid().toString();
		// platform is always 0 here, and the versionCode argument travels as "cversion"; the map alone is
		// the request body.
		Map<String, Object> identifier = DicUtils.buildParamMap(new String[] { "phoneOrId", "ip", "platform", "password", "devId", "cversion" }, new Object[] { login, ip, 0, password, deviceUUID, versionCode });
		return client.invoke("login", identifier, Object.class);
	}

	public Object register(String login, String password, String referCode) {
		String ip = ConnectionUtils.getIPAddress(true);
		String deviceUUID = ApkResources.getDeviceUuid().toString();
		// Registration sends the same identity keys as login without cversion, with platform fixed
		// at 0. The refer code is a second positional parameter beside the map.
		Map<String, Object> identifier = DicUtils.buildParamMap(new String[] { "password","phoneOrId",  "devId","ip", "platform" }, new Object[] { password, login, deviceUUID, ip, 0 });
		Object[] params = new Object[] { identifier, referCode };
		return client.invoke("register", params, Object.class);
	}

	public Object logoff(String token) {
		// The token argument is not sent: the call has no parameters and uses a client built for
		// the logoff endpoint.
		JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/logoffService", AppConfig.debugMode);
		return client.invoke("logoff", new Object[0], Object.class);
	}

	public Object fetchPasswdByPhone(String phone, String password, String confirmPassword, String code) {
		// Phone, both password copies and the verification code are sent positionally in this
		// order.
		Object[] params = new Object[] { phone, password, confirmPassword, code };
		return client.invoke("fetchPasswdByPhone", params, Object.class);
	}

	public Object fetchPasswdByIdCard(String idCard, String password, String confirmPassword) {
		Object[] params = new Object[] { idCard, password, confirmPassword };
		return client.invoke("fetchPasswdByIdCard", params, Object.class);
	}

	public Object validateIdCard(String idcard) {
		// The bare id card string is passed as the request parameters, not wrapped in an array.
		return client.invoke("validateIdCard", idcard, Object.class);
	}

	public Object sendIdfSms(String type, String phone) {
		Object[] params = new Object[] { type, phone };
		return client.invoke("sendIdfSms", params, Object.class);
	}

	public Object upgrade(int versionCode, int platform, String versionName) {
		// Here platform is a caller argument, while login and register fix it at 0.
		Object[] params = new Object[] { versionCode, platform, versionName };
		return client.invoke("upgrade", params, Object.class);
	}
}
