/*
 * Calls transduceScore with a level and pages through history records on the transduce service;
 * each call sends a single positional parameter.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;

public class TransduceService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/transduceService", AppConfig.debugMode);

	public Object transduceScore(int level) {
		Object[] params = new Object[] { level };
		return client.invoke("transduceScore", params, Object.class);
	}
	
	public Object getHistoryTransduces(int page) {
		Object[] params = new Object[] { page };
		return client.invoke("getHistoryTransduces", params, Object.class);
	}
	
}
