/*
 * Keeps a map from user id to profile info in memory. It is loaded once from LocalStorage at
 * construction and written back whole whenever a new id is added. Entries are only added, never
 * replaced or removed, so the first profile stored for an id is the one getProfile returns from
 * then on.
 */
package com.mu.im.custom;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UserProfileCache {
	
	private static final String USER_INFO_MAPS_CACHE = "user_info_maps_cache";
	
	private Map<String, YWProfileInfo> userInfoMaps;
	
	private LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);
	
	public UserProfileCache() {
		init();
	}
	
	@SuppressWarnings("unchecked")
	public void init() {
		// The TypeToken carries the generic map type so stored data comes back as a HashMap of
		// profiles; if nothing is stored, an empty map is used.
		Type type = new TypeToken<HashMap<String, YWProfileInfo>>(){}.getType();
		userInfoMaps = (Map<String, YWProfileInfo>) localStorage.get(USER_INFO_MAPS_CACHE, type);
		if(userInfoMaps==null) {
			userInfoMaps = new HashMap<String, YWProfileInfo>();
		}
	}
	
	public YWProfileInfo getProfile(String uid) {
		return userInfoMaps.get(uid);
	}
	
	public boolean checkOut(String uid) {
		return !userInfoMaps.containsKey(uid);
	}
	
	/**
	 * Returns true only when uid was absent and profileInfo has just been stored and persisted;
	 * for a known uid it returns false and ignores profileInfo.
	 */
	public boolean isUpdate(String uid, YWProfileInfo profileInfo) {
		boolean result = false;
		if(userInfoMaps.containsKey(uid)) {
		}else {
			result = true;
			userInfoMaps.put(uid, profileInfo);
			localStorage.put(USER_INFO_MAPS_CACHE, userInfoMaps);
		}
		return result;
	}
}
