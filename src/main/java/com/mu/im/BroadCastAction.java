/*
 * Holds broadcast action names; AddFriendTask sends CONTACT_ADD_COMPLETE after a friend is added.
 */
package com.mu.im;

public class BroadCastAction {
	
	//好友添加完毕
	public static final String CONTACT_ADD_COMPLETE = "contact_add_complete";
	
	//更新好友管理列表
	public static final String CONTACTS_UPDATE = "contacts_update";

}
