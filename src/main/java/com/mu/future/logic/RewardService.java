/*
 * Requests reward details for a user, type and date. It builds a new reward detail client on every
 * call and keeps the latest one in the field, which is null before the first call. The result type
 * passed is null.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;

public class RewardService {

	private JsonRpcClient client;

	public Object getRewards(int userId, int type, String currentDate) {
		Object[] params = new Object[] { userId, type, currentDate };
		client = new JsonRpcClient("https://rpc.service.example/mu/remote/rewardDetailService", AppConfig.debugMode);
		return client.invoke("getRewards", params, null);
	}
	
}
