package com.mu.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.conversation.YWConversationService;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.mu.future.AppTestBase;
import com.mu.future.R;
import com.mu.future.activity.AppStageActivity;
import com.mu.im.activity.ContactProfileActivity;
import com.mu.im.activity.FindContactActivity;
import com.mu.stub.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the IM pages: the main stage's tabs, texts on screen, list rows, other accounts' kits. */
public abstract class ImTestBase extends AppTestBase {

	static final String ZS = "13800000001", LS = "13800000002", PW = "abc123";

	/** The view of the main stage's page index, null while it has none. */
	static View page(AppStageActivity stage, int index) {
		ViewPager pager = (ViewPager) stage.findViewById(R.id.pager_app_home);
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** Switches the main stage to a tab and gives its page once it has a view. */
	View tab(AppStageActivity stage, int button, int index) {
		stage.findViewById(button).performClick();
		waitFor(() -> page(stage, index) != null);
		return page(stage, index);
	}

	/** Taps a button of a page and brings up the activity it starts. */
	<T extends Activity> T waitForStartOf(View page, int button, Class<T> cls) {
		page.findViewById(button).performClick();
		return waitForStart(cls);
	}

	/** From the contacts page: find a user by phone on the server, up to the profile. */
	ContactProfileActivity findOnServer(View contacts, String phone) {
		FindContactActivity find = waitForStartOf(contacts, R.id.btn_add_contact, FindContactActivity.class);
		EditText edit = (EditText) find.findViewById(R.id.search_edit);
		edit.setText(phone);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return waitForStart(ContactProfileActivity.class);
	}

	/** Logs in as login() does, but the main stage lays out its pages while the servers hold the IM login's answer. */
	AppStageActivity loginStageFirst(String phone) {
		sendLogin(phone, PW);
		waitFor(() -> started(AppStageActivity.class));
		AppStageActivity stage;
		synchronized (server) {
			stage = waitForStart(AppStageActivity.class);
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(page(stage, 2));
			assertNull(IMConfig.getYwimKit().getIMCore().getLoginUserId());
		}
		waitFor(() -> IMConfig.getYwimKit().getIMCore().getLoginUserId() != null);
		return stage;
	}

	/** A fresh user with a nick, friends with the given users. */
	BackendServer.User user(String phone, String nick, String... friends) {
		BackendServer.User u = server.addUser(phone, PW);
		u.nick = nick;
		for (String f : friends) {
			server.user(f).friends.add(u.id);
			u.friends.add(server.user(f).id);
		}
		return u;
	}

	String im(String phone) {
		return IMConfig.toImAccount(server.user(phone).uuid);
	}

	/** Sends text from one IM account to another, as that account's kit in this process (another device) does. */
	static void send(String fromIm, String toIm, String text) {
		YWConversationService from = YWAPI.getIMKitInstance(fromIm, IMConfig.getAppKey()).getConversationService();
		from.sendMessage(from.getConversation(toIm), text);
	}

	/** The conversation service of a phone's IM account in this process (an account on another device). */
	YWConversationService conversations(String phone) {
		return YWAPI.getIMKitInstance(im(phone), IMConfig.getAppKey()).getConversationService();
	}

	static ListView contactList(View contacts) {
		return ((PullToRefreshDummyHeadListView) contacts.findViewById(R.id.contacts_listview)).getRefreshableView();
	}

	/** The shown texts of a view, each followed by "|". */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		} else if (v instanceof TextView) {
			s.append(((TextView) v).getText()).append('|');
		}
		return s.toString();
	}

	/** Each row of a list as texts(row). */
	static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** Taps the first row whose texts contain s. */
	static void tapRow(AdapterView<?> list, String s) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(s)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + s + " in " + rows);
	}

	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	boolean started(Class<?> cls) {
		android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(cls.getName());
	}
}
