/*
 * Finds the contact named by the intent's userId extra in three steps, each later source
 * overwriting the earlier one. It starts with the IM account itself as the nickname, then tries
 * the profile cache, then the contacts cache. The avatar loads asynchronously and falls back to a
 * default drawable when no icon was found. The back button only finishes the activity.
 */
package com.mu.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.sdk.android.R;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.util.AsynImageLoader;
import com.mu.im.IMConfig;
import com.mu.im.custom.UserProfileCache;
import com.mu.im.domain.Friend;
import com.mu.im.logic.ContactManager;

/**
 * 单聊的联系人设置页：显示联系人的头像和昵称（好友缓存中没有时用资料缓存，再没有就显示IM账号）
 */
public class ContactSettingActivity extends AbsActivity {

	private static final String EXTRA_USER_ID = "userId";

	/**
	 * Only userId is put into the intent; it is the IM account that onCreate looks up.
	 */
	public static Intent getContactSettingActivityIntent(Context context, String appKey, String userId) {
		Intent intent = new Intent(context, ContactSettingActivity.class);
		intent.putExtra(EXTRA_USER_ID, userId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mu_custom_contact_setting_activity);

		String userId = getIntent().getStringExtra(EXTRA_USER_ID);
		String nickName = userId;
		String icon = null;
		// Friend ids carry no IM prefix, so the account is converted before it is compared with
		// the contacts cache.
		String friendId = IMConfig.toUUID(userId);
		YWProfileInfo profile = BeanFactory.getBean(UserProfileCache.class).getProfile(userId);
		if (profile != null) {
			nickName = profile.nick;
			icon = profile.icon;
		}
		// A friend in the contacts cache takes precedence over the profile cache.
		for (Friend friend : BeanFactory.getBean(ContactManager.class).getContacts()) {
			// The loop does not stop at a match, so with duplicate ids the last matching friend
			// wins.
			if (friendId.equals(friend.getFriendId())) {
				nickName = friend.getNickName();
				icon = friend.getIcon();
			}
		}
		((TextView) findViewById(R.id.contact_nickName)).setText(nickName);
		BeanFactory.getBean(AsynImageLoader.class).showImageAsyn((ImageView) findViewById(R.id.contact_icon),
				icon, R.drawable.avatar_appeal_customer);
		findViewById(R.id.btn_contact_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
