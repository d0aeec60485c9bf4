/*
 * Contacts tab: a pull-to-refresh list of the user's friends with a side letter index, plus
 * buttons that open search and add-contact screens. The inflated view is cached in root and reused
 * when the fragment's view is recreated, so the view setup runs once per instance.
 * refreshContactsComplete fills the list on first attach, on each pull-down and on each
 * "contacts_update" broadcast. The receiver for that broadcast lives from onCreate to onDestroy.
 * Tapping a contact opens the IM kit's chat screen for it.
 */
package com.mu.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;
import com.alibaba.mobileim.fundamental.widget.LetterListView;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.sdk.android.R;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.thread.UIThread;
import com.fm.commons.util.ApkResources;
import com.fm.commons.util.ToastUtils;
import com.mu.im.IMConfig;
import com.mu.im.adapter.ContactAdapter;
import com.mu.im.domain.Friend;
import com.mu.im.logic.ContactManager;
import com.mu.im.util.IMNotificationUtils;

/**
 * 进行消息联系人Fragment
 */
public class ContactsFragment extends Fragment {

	/**
	 * Cached inflated layout; non-null means the views, adapter and listeners below are already
	 * set up.
	 */
	private View root;
	private PullToRefreshDummyHeadListView refreshListView;
	private ContactAdapter adapter;
	private LetterListView letterListView;
	private DummyHeadListView listView;
	private TextView overlayText;

	private ContactManager contactManager;

	private BroadcastReceiver contactsUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contactManager = BeanFactory.getBean(ContactManager.class);
		// Matched one-to-one with the unregister in onDestroy, also when the pager re-adds this
		// instance with its cached root.
		initContactsUpdateReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the cached root is detached from its previous
		// container before it is returned again.
		if (root != null) {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
			return root;
		}

		// 所有的过渡动画都为空
		getActivity().getWindow().setWindowAnimations(0);
		root = inflater.inflate(R.layout.mu_custom_contacts_fragment, container,
				false);
		// Looks up every view inside root, so root must be assigned first.
		initData();

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Initial load of the list; adapter and refreshListView were set up in onCreateView, which
		// runs before this.
		refreshContactsComplete();
	}

	private void initData() {
		initOverlayText();
		initRefreshListView();
		initLetterListView();
		initSearchButton();
		initAddContactButton();
	}

	/**
	 * 初始化刷新列表
	 */
	private void initRefreshListView() {
		refreshListView = (PullToRefreshDummyHeadListView) root
				.findViewById(R.id.contacts_listview);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		refreshListView.setShowIndicator(false);
		refreshListView.setDisableScrollingWhileRefreshing(false);
		refreshListView.setPullLabel(this.getStringById(R.string.str_label_syns_contacts));
		refreshListView.setRefreshingLabel(this.getStringById(R.string.str_label_progress_syns_contacts));
		refreshListView.setReleaseLabel(this.getStringById(R.string.str_label_release_syns_contacts));

		refreshListView.resetHeadLayout();
		refreshListView.setEnabled(true);
		listView = refreshListView.getRefreshableView();
		adapter = new ContactAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without the IM kit no chat intent can be built, so the user is told to log in
				// again and nothing opens.
				if (IMConfig.getYwimKit() == null){
					ToastUtils.showLongToast(ContactsFragment.this.getActivity(), "账号异常，请在通畅的网络环境下重新登录");
					return;
				}
				// A null item for the tapped position is ignored.
				Friend contact = (Friend) adapter.getItem(position);
				if (contact != null) {
					String userId = IMConfig.toImAccount(contact.getFriendId());
					String appKey = IMConfig.getAppKey();
					Intent intent = IMConfig.getYwimKit()
							.getChattingActivityIntent(userId, appKey);
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
		});

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						refreshContactsComplete();
					}

					// Left empty because the mode set above only allows pulling down.
					@Override
					public void onPullUpToRefresh() {
					}
				});

	}

	/**
	 * 初始化Letter列表
	 */
	private void initLetterListView() {
		letterListView = (LetterListView) root.findViewById(R.id.contacts_letter);
		letterListView.setVisibility(View.VISIBLE);
		letterListView.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// An empty string is skipped, which also keeps charAt(0) below from failing.
				if (!s.equals("")) {
					overlayText.setVisibility(View.VISIBLE);
					overlayText.setText(s);
					
					// Hides the overlay 1500 ms after each letter change; every change posts its
					// own hide.
					UIThread.postDelayed(new Runnable() {
						@Override
						public void run() {
							overlayText.setVisibility(View.GONE);
							overlayText.setText(null);
						}
					}, 1500);

					// Maps the letter to a list position; anything at or below -1 means no section
					// was found, so the list stays where it is.
					int index = adapter.getPositionForSection(s.charAt(0));
					if (index > -1) {
						listView.setSelection(index);
					}
				}
			}
		});
	}

	/**
	 * 提示信息
	 */
	private void initOverlayText() {
		overlayText = (TextView) root.findViewById(R.id.contacts_overlay);
		overlayText.setVisibility(View.GONE);
	}

	/**
	 * 初始化查找用户
	 */
	private void initSearchButton() {
		ImageButton searchUser = (ImageButton) root
				.findViewById(R.id.btn_search_contact);
		searchUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchContactActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * 添加新的联系人
	 */
	private void initAddContactButton() {
		ImageButton addContact = (ImageButton) root.findViewById(R.id.btn_add_contact);
		addContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FindContactActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * 联系人信息更新
	 */
	private void initContactsUpdateReceiver() {
		contactsUpdate = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshContactsComplete();
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("contacts_update");
		// Uses the host activity as the registration context, so the fragment must already be
		// attached, which holds in onCreate.
		getActivity().registerReceiver(contactsUpdate, filter);
	}

	/**
	 * 刷新联系人列表
	 */
	private void refreshContactsComplete() {
		// After 1000 ms, reloads the adapter from the contact manager, ends any running
		// pull-to-refresh animation and shows a toast. Each call posts its own reload, so a pull
		// and a broadcast close together both reload.
		UIThread.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.setItems(contactManager.getContacts());
				refreshListView.onRefreshComplete(false, false);
				IMNotificationUtils.showToastMsg(R.string.str_label_contacts_updated);
			}
		}, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared after unregistering so the activity unregisters it at most once.
		if (contactsUpdate != null) {
			getActivity().unregisterReceiver(contactsUpdate);
			contactsUpdate = null;
		}
	}
	
	private String getStringById(int resId){
		return ApkResources.getString(resId);
	}
}
