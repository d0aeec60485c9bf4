/*
 * A plain serializable bean holding a friend's id, nickname, phone number, icon and sort letter.
 * Gson fills it from the friends service, and it is stored in the contacts cache. ContactManager
 * matches friends by friendId, and ContactComparator orders them by sortLetter.
 */
package com.mu.im.domain;

import java.io.Serializable;

/**
 * 好友：字段名与好友服务返回的JSON一致，friendId为不带IM前缀的uuid
 */
public class Friend implements Serializable {

	/**
	 * Kept fixed so serialized instances still match this class while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String friendId;
	private String nickName;
	private String phoneNumber;
	private String icon;
	private String sortLetter;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
}
