/*
 * Talks to the friends service through a new JsonRpcClient for each call. It keeps the logged-in
 * user's contacts in memory and in LocalStorage under CONTACTS_CACHE plus the hostId. getContacts
 * reloads from storage only when that key changes. Both saveContactsCache methods replace the
 * in-memory list, write it back and broadcast CONTACTS_UPDATE.
 */
package com.mu.im.logic;

import android.content.Intent;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.http.JsonRpcClient;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mu.im.BroadCastAction;
import com.mu.im.IMConfig;
import com.mu.im.domain.Friend;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友管理：好友服务的请求（按手机号查找、添加好友、好友列表）和本地好友缓存。
 * 缓存按当前登录用户存在LocalStorage中，变化时发送BroadCastAction.CONTACTS_UPDATE广播。
 */
public class ContactManager {

	private static final String CONTACTS_CACHE = "munion_im_contacts_cache_";

	/**
	 * Gson type token for List<Friend>, used both to read the cache and to turn the untyped RPC
	 * result into friends.
	 */
	private static final Type FRIEND_LIST = new TypeToken<List<Friend>>(){}.getType();

	private LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);
	private Gson gson = new Gson();

	/**
	 * The key the contacts list was loaded for; a different key means another user is logged in
	 * and forces a reload.
	 */
	private String cacheKey;
	private List<Friend> contacts;

	private JsonRpcClient getClient() {
		// Built per request, because the application resets the mode after IMConfig.init.
		return new JsonRpcClient(RequestConfig.getFriendsRequestUrl(), RequestConfig.isEncrypt());
	}

	private String getHostId() {
		return IMConfig.getUser().getHostId();
	}

	/**
	 * 根据手机号查找用户，返回带IM前缀的用户id，没有找到时为""
	 */
	public String searchContact(String phoneNumber) throws Exception {
		String result = getClient().invoke("findByPhone", new Object[]{phoneNumber}, String.class);
		return result == null ? "" : result;
	}

	/**
	 * 添加好友：返回服务器的状态码，添加成功（0）时返回该好友的JSON
	 */
	public Object addFriend(Friend friend) throws Exception {
		// A non-numeric result or any code other than 0 is returned unchanged, so callers have to
		// check the type of the return value.
		Object result = getClient().invoke("addFriend", new Object[]{getHostId(), friend.getFriendId()}, Object.class);
		if (result instanceof Number && ((Number) result).intValue() == 0) {
			return gson.toJson(friend);
		}
		return result;
	}

	/**
	 * 从服务器获取好友列表，请求失败时为null
	 */
	public List<Friend> getFriendList() throws Exception {
		Object result = getClient().invoke("getFriendList", new Object[]{getHostId()}, Object.class);
		if (!(result instanceof List)) {
			return null;
		}
		// The result arrives as generic maps and lists, so it is written back to JSON and read
		// again as List<Friend>.
		return gson.fromJson(gson.toJson(result), FRIEND_LIST);
	}

	public List<Friend> getContacts() {
		String key = CONTACTS_CACHE + getHostId();
		if (!key.equals(cacheKey)) {
			// A missing cache entry, read as null, becomes an empty list, so getContacts never
			// returns null.
			contacts = (List<Friend>) localStorage.get(key, FRIEND_LIST);
			if (contacts == null) {
				contacts = new ArrayList<Friend>();
			}
			cacheKey = key;
		}
		// Returns the cached list object itself; the save methods replace it rather than change it
		// in place.
		return contacts;
	}

	public boolean checkIfHasFriend(Friend friend) {
		for (Friend f : getContacts()) {
			if (f.getFriendId().equals(friend.getFriendId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 添加一个好友到缓存，已有的同一好友被替换
	 */
	public void saveContactsCache(Friend friend) {
		// Works on a copy, so a list a caller already got from getContacts is left as it was.
		List<Friend> list = new ArrayList<Friend>(getContacts());
		for (int i = 0; i < list.size(); i++) {
			// Only the first entry with the same id is removed, and the new friend is added at the
			// end.
			if (list.get(i).getFriendId().equals(friend.getFriendId())) {
				list.remove(i);
				break;
			}
		}
		list.add(friend);
		saveContactsCache(list);
	}

	/**
	 * 用服务器的好友列表替换缓存
	 */
	public void saveContactsCache(List<Friend> list) {
		String key = CONTACTS_CACHE + getHostId();
		// Copied so that later changes to the caller's list do not reach the cache.
		contacts = new ArrayList<Friend>(list);
		cacheKey = key;
		localStorage.put(key, contacts);
		// Sent after storage is written, so a receiver calling getContacts gets the new list.
		ContextHolder.get().sendBroadcast(new Intent(BroadCastAction.CONTACTS_UPDATE));
	}
}
