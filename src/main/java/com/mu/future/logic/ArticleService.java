/*
 * Sends an article listing request to the remote article service over JSON-RPC, with type and page
 * as positional parameters, and returns the untyped result.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;

public class ArticleService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/articleService", AppConfig.debugMode);
	
	public Object getArticles(int type, int page) {
		Object[] params = new Object[] { type, page };
		return client.invoke("getArticles", params, Object.class);
	}

}
