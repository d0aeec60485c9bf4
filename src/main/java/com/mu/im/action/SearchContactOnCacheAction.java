/*
 * Looks up a friend by nickname in the cached contacts. On the first match it opens
 * ContactProfileActivity with that friend and the "searchOnCache" message type; with no match
 * nothing happens.
 */
package com.mu.im.action;

import android.content.Context;
import android.content.Intent;

import com.fm.commons.logic.BeanFactory;
import com.mu.im.activity.ContactProfileActivity;
import com.mu.im.domain.Friend;
import com.mu.im.logic.ContactManager;

import java.util.List;

/**
 * 从好友缓存中查询好友数据
 */
public class SearchContactOnCacheAction {

	private ContactManager contactManager;
	private Context context;
	
	public SearchContactOnCacheAction(Context context){
		this.context = context;
		this.contactManager = BeanFactory.getBean(ContactManager.class);
	}
	
	public void execute(String nickName){
		List<Friend> friends = contactManager.getContacts();
		for(Friend friend : friends){
			// The comparison is exact and case-sensitive, and the break means later friends with
			// the same nickname are ignored.
			if(friend!=null && friend.getNickName().equals(nickName)){
				load(friend);
				break;
			}
		}
	}
	
	private void load(Friend friend){
		Intent intent = new Intent();
		intent.setClass(context,ContactProfileActivity.class);
		intent.putExtra("friend", friend);
		intent.putExtra("messageType", "searchOnCache");
		context.startActivity(intent);
	}
}
