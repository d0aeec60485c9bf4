/*
 * Sends identity and bank card verification requests, and record lookups, to the user
 * certification service through one client.
 */
package com.mu.future.logic;

import com.fm.commons.http.JsonRpcClient;
import com.fm.commons.util.DicUtils;

import java.util.Map;

public class CertificationService {
	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/remote/userCertificationService", AppConfig.debugMode);

	public Object authenticateUserInfo(int userId, String cardId, String name, String captcha, byte[] image) {
		// The map carries the user id, card id and name, and every other value supplied is an
		// empty string; the image argument is not sent. The captcha travels as a second positional
		// parameter beside the map.
		Map<String, Object> info = DicUtils.buildParamMap(new String[] { "userId", "idCard", "idName", "idPic1", "idPic2", "idPic3", "bankCardNo", "bankName", "bankPhone", "remark" }, new Object[] { userId, cardId, name, "", "", "", "", "", "", "","" });
		Object[] params = new Object[] { info, captcha };
		return client.invoke("authenticateUserInfo", params, Object.class);
	}

	public Object authenticateBankCard(String bankCardNo, String bankPhone, String token) {
		Object[] params = new Object[] { bankCardNo, bankPhone, token };
		return client.invoke("authenticateBankCard", params, Object.class);
	}

	public Object getByUserId(String userId) {
		Object[] params = new Object[] { userId };
		return client.invoke("getByUserId", params, Object.class);
	}

}
