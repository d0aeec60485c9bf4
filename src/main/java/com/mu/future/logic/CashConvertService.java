/*
 * Makes three calls to the cash conversion service over one shared client: convert an amount with
 * a captcha, page records by date, and read the rate.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;

public class CashConvertService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/cashConvMService", AppConfig.debugMode);

	public Object convertCash(double cash, String captcha) {
		Object[] params = new Object[] { cash, captcha };
		return client.invoke("convCashToM", params, Object.class);
	}
	
	public Object getCashPage(String date, int page) {
		Object[] params = new Object[] { date, page };
		return client.invoke("getPage", params, Object.class);
	}
	
	public double getConvRate() {
		Object[] params = new Object[0];
		// The Double result is unboxed into a double, so a null reply throws NullPointerException
		// here instead of yielding 0.
		return client.invoke("getConvRate", params, Double.class);
	}
}
