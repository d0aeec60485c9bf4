/*
 * Holds the logged-in user's ids. ContactManager reads hostId to key the contacts cache and to
 * identify the user to the friends service.
 */
package com.mu.im.domain;

/**
 * 当前登录用户：hostId为框架的uuid（不带IM前缀），hostUserId为框架的用户id
 */
public class User {

	private String hostId;
	private long hostUserId;

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setHostUserId(long hostUserId) {
		this.hostUserId = hostUserId;
	}
}
