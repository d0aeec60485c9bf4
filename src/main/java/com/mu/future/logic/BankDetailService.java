/*
 * Asks the remote bank detail service for one page of records, sending user id, date, page, bank
 * type and type positionally in that order.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;

public class BankDetailService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/userBankDetailService", AppConfig.debugMode);
	
	public Object getDetails(int userId, String date, int page, int bankType, int type) {
		Object[] params = new Object[] { userId, date, page, bankType, type };
		return client.invoke("getDetails", params, Object.class);
	}

}
