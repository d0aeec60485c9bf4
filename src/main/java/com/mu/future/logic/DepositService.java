/*
 * Drives the deposit flow on the remote deposit service: preparing, applying, paging history,
 * cancelling, and opening or closing a plead with a reason. Track entries are appended and paged
 * on the separate deposit track service, through a client built inside each such call.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;
import com.fm.commons.util.DicUtils;

import java.util.Map;

public class DepositService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/depositService", AppConfig.debugMode);
	
	public Object preparedToDeposit(String userId) {
		Object[] params = new Object[] { userId };
		return client.invoke("preparedToDeposit", params, Object.class);
	}
	
	/**
	 * userId is sent both positionally and inside the map with the amount; phone is not part of
	 * the request.
	 */
	public Object applyDeposit(String phone, long userId, String bankCardNo, double cash) {
		Map<String, Object> d = DicUtils.buildParamMap(new String[]{"userId", "cash"}, new Object[]{userId, cash});
		// The array is sent as userId, bankCardNo, then the map, and the remote signature must
		// take them in that order.
		Object[] params = new Object[] { userId, bankCardNo, d };
		return client.invoke("applyDeposit", params, Object.class);
	}
	
	public Object getPage(String date, int page) {
		Object[] params = new Object[] { date, page };
		return client.invoke("getPage", params, Object.class);
	}
	
	public Object closePlead(long userId) {
		Object[] params = new Object[]{userId};
		return client.invoke("closePlead", params, Object.class);
	}
	
	public Object plead(long userId, String reason) {
		Object[] params = new Object[]{userId, reason};
		return client.invoke("plead", params, Object.class);
	}
	
	/**
	 * The whole map is the request parameter, not an array.
	 */
	public Object appendDepositTrack(long depositId, String content) {
		Map<String, Object> d = DicUtils.buildParamMap(new String[]{"depositId", "content"}, new Object[]{depositId, content});
		// A track service client is built on every call because the field points at the deposit
		// service, not the track service.
		JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/depositTrackService", AppConfig.debugMode);
		return client.invoke("appendDepositTrack", d, Object.class);
	}
	
	public Object getPageByDepositId(long id, String time, int page) {
		Object[] params = new Object[]{id, time, page};
		JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/depositTrackService", AppConfig.debugMode);
		return client.invoke("getPageByDepositId", params, Object.class);
	}
	
	public Object cancelDeposit(long id) {
		Object[] params = new Object[]{id};
		// Builds a fresh client against the same deposit service endpoint the field already
		// targets, so this call does not use the field.
		JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/depositService", AppConfig.debugMode);
		return client.invoke("cancelDepost", params, Object.class);
	}
}
