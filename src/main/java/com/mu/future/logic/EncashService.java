/*
 * Pages encash records by type and award date, claims a reward by id and time, and reads a feature
 * switch, all through one encash service client.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;

public class EncashService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/encashService", AppConfig.debugMode);
	
	public Object getEncashPage(int page, String encashType, String awardDate) {
		Object[] params = new Object[] { page, encashType, awardDate };
		return client.invoke("getPage", params, Object.class);
	}
	
	public Object drawReward(int awardId, String encashTime) {
		Object[] params = new Object[] { awardId, encashTime };
		return client.invoke("drawReward", params, Object.class);
	}
	
	public boolean isWFunOpen() {
		Object[] params = new Object[0];
		Boolean b = client.invoke("openWFun", params, Boolean.class);
		// A null reply is read as false, so the switch reports closed unless the server answers
		// true.
		return b == null ? false : b;
	}

}
