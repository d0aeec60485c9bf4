/*
 * Updates a user's basic profile and fetches the user and bank records from the user service,
 * where getUser and getUserBank send no parameters.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;
import com.fm.commons.util.DicUtils;

import java.util.Map;

public class UserService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/userService", AppConfig.debugMode);
	
	public Object updateBasicInfo(int userId, String name, String sex, String address) {
		// The user id goes under the key "id", not "userId", and the map itself is the request
		// rather than an element of an array.
		Map<String, Object> info = DicUtils.buildParamMap(new String[]{"id", "name", "sex", "addressDetail"}, new Object[]{userId, name, sex, address});
		return client.invoke("updateBasicInfo", info, Object.class);
	}
	
	public Object getUser() {
		return client.invoke("getUser", new Object[0], Object.class);
	}
	
	public Object getUserBank() {
		return client.invoke("getUserBank", new Object[0], Object.class);
	}
}
