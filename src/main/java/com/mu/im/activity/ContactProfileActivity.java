/*
 * Shows one friend's profile, with a masked phone number, nickname and asynchronously loaded
 * avatar; the friend arrives in the launching intent as a serialized Friend under "friend".
 * onCreate fetches the image loader and contact manager from BeanFactory and binds each view.
 * checkState then picks which buttons to show, depending on whether the profile is the current
 * user's own or an existing friend's. Tapping add starts an AddFriendTask, and a
 * "contact_add_complete" broadcast, registered for the activity's lifetime, then hides the add
 * button. Send message opens the IM kit's chat screen for this friend.
 */
package com.mu.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.R;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.util.AsynImageLoader;
import com.fm.commons.util.ToastUtils;
import com.mu.im.IMConfig;
import com.mu.im.action.AddFriendTask;
import com.mu.im.domain.Friend;
import com.mu.im.logic.ContactManager;

public class ContactProfileActivity extends AbsActivity {

	private TextView accountText;
	private TextView nickNameText;
	private ImageView iconImage;

	private Button btnAddFriend;
	private Button btnSendMessage;

	private Friend friend;

	private BroadcastReceiver addFriendReceiver;

	private ContactManager contactManager;
	private AsynImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mu_custom_contact_profile_activity);

		// 进行对象Bean的初始化
		imageLoader = BeanFactory.getBean(AsynImageLoader.class);
		contactManager = BeanFactory.getBean(ContactManager.class);

		// This must come before the init calls below, since they all read friend.
		friend = (Friend) this.getIntent().getSerializableExtra("friend");

		initUserIdText();

		initUserNickName();

		initUserIcon();

		initBackButton();

		initAddFriendBtn();

		initSendMessage();

		initAddFriendReceiver();

		// Runs last because it sets visibility on the buttons that initAddFriendBtn and
		// initSendMessage look up.
		checkState();
	}

	/**
	 * 检查状态
	 */
	private void checkState() {
		// True only when the launching intent's messageType extra is exactly "FindOnServer"; only
		// then are the notices below shown.
		boolean findOnServer = this.getIntent().getStringExtra("messageType").equals("FindOnServer");
		boolean hasFriend = contactManager.checkIfHasFriend(friend);
		
		// On the user's own profile, neither adding nor messaging applies.
		if (IMConfig.getUser().getHostId().equals(friend.getFriendId())) {
			btnAddFriend.setVisibility(View.GONE);
			btnSendMessage.setVisibility(View.GONE);
			if (findOnServer) {
				showNotice("这是您自己");
			}
		} else {
			if (hasFriend) {
				btnAddFriend.setVisibility(View.GONE);
				btnSendMessage.setVisibility(View.VISIBLE);
				
				if (findOnServer) {
					String phoneNumber = friend.getPhoneNumber();
					// Keeps the last four characters behind an asterisk: "12345678901" (length 11)
					// gives substring(7, 11) = "8901", shown as "*8901".
					String mobile = "*"+phoneNumber.substring((phoneNumber.length()-4), (phoneNumber.length()));
					showNotice("用户手机尾号为：" + mobile + " 已经是您的好友了");
				}
			} else {
				// Not yet a friend, so both actions are offered.
				btnAddFriend.setVisibility(View.VISIBLE);
				btnSendMessage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 初始化用户ID
	 */
	private void initUserIdText() {
		accountText = (TextView) findViewById(R.id.contact_userId);
		StringBuilder stringBuilder = new StringBuilder(friend.getPhoneNumber());
		// Masks indices 3 to 6, so an 11-character "12345678901" is shown as "123****8901".
		stringBuilder.replace(3, 7, "****");
		accountText.setText(stringBuilder.toString());
	}

	/**
	 * 初始化显示的用户昵称
	 */
	private void initUserNickName() {
		nickNameText = (TextView) findViewById(R.id.contact_nickName);
		nickNameText.setText(friend.getNickName());
	}

	/**
	 * 初始化显示的用户头像
	 */
	private void initUserIcon() {
		iconImage = (ImageView) findViewById(R.id.contact_icon);
		String iconUrl = friend.getIcon();
		imageLoader.showImageAsyn(iconImage, iconUrl,
				R.drawable.avatar_appeal_customer);
	}

	private void initAddFriendBtn() {
		btnAddFriend = (Button) findViewById(R.id.btn_contact_add_action);
		btnAddFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFriendAction();
			}
		});
	}

	private void initSendMessage() {
		btnSendMessage = (Button) findViewById(R.id.btn_contact_send_message);
		btnSendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// as on the contacts tab: opening a chat needs the IM kit
				if (IMConfig.getYwimKit() == null) {
					ToastUtils.showLongToast(ContactProfileActivity.this, "账号异常，请在通畅的网络环境下重新登录");
					return;
				}
				// Converts the friend id to the IM account form and combines it with the app key
				// to get the chat intent, which is started only if the kit returns one.
				String userId = IMConfig.toImAccount(friend.getFriendId());
				String appKey = IMConfig.getAppKey();
				Intent intent = IMConfig.getYwimKit().getChattingActivityIntent(
						userId, appKey);
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 进行界面返回操作
	 */
	private void initBackButton() {
		ImageButton btn = (ImageButton) findViewById(R.id.btn_profile_back);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void addFriendAction() {
			// The task is built from this activity and the friend being viewed, and is not kept
			// afterwards.
			new AddFriendTask(ContactProfileActivity.this, friend);
	}

	private void initAddFriendReceiver() {
		addFriendReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 添加好友完成后隐藏添加按钮
				btnAddFriend.setVisibility(View.GONE);
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("contact_add_complete");
		registerReceiver(addFriendReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering means the receiver is unregistered at most once;
		// unregistering one that is no longer registered throws.
		if (addFriendReceiver != null) {
			unregisterReceiver(addFriendReceiver);
			addFriendReceiver = null;
		}
	}

}
