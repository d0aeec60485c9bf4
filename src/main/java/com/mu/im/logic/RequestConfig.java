/*
 * Holds the friends-service URL and encryption flag in static fields that ContactManager reads for
 * each request. Until setFriendsRequestByModeInEncrypt is called, the local URL applies and
 * encryption is off.
 */
package com.mu.im.logic;

import com.mu.im.Constant;

/**
 * 好友服务的请求地址：LOCAL为本地服务器，EXTRANET为外网服务器
 */
public class RequestConfig {

	public static final int LOCAL = 0;
	public static final int EXTRANET = 1;

	private static String friendsRequestUrl = Constant.LOCAL_REQUEST;
	private static boolean encrypt;

	public static void setFriendsRequestByModeInEncrypt(int mode, boolean encrypt) {
		// Any mode other than EXTRANET selects the local server.
		friendsRequestUrl = (mode == EXTRANET) ? Constant.EXTRANET_REQUEST : Constant.LOCAL_REQUEST;
		RequestConfig.encrypt = encrypt;
	}

	public static String getFriendsRequestUrl() {
		return friendsRequestUrl;
	}

	public static boolean isEncrypt() {
		return encrypt;
	}
}
