/*
 * Checks the rules and failure paths behind the IM jobs: a failed IM login, the phone checks and
 * answers of the server search, each result of adding a friend, the search history's rules, and
 * when notifications and unread counts appear. Between steps the tests change the backend server,
 * editing users' friends and cancelled flags or stopping it, and read the app's answers from
 * toasts, dialogs and lists.
 */
package com.mu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.ui.WxChattingActvity;
import com.mu.future.R;
import com.mu.future.activity.AppStageActivity;
import com.mu.im.activity.ContactProfileActivity;
import com.mu.im.activity.FindContactActivity;
import com.mu.im.activity.SearchContactActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The rules and error paths the IM jobs rest on. */
public class ImRulesTest extends ImTestBase {

	@Test
	public void aFailedImLoginLeavesThePlaceholder() {
		String phone = "13900000001";
		user(phone, "钱一", ZS);
		// Uses sendLogin rather than login, so the account can be cancelled after the stage is
		// started but while the IM login is still pending.
		sendLogin(phone, PW);
		waitFor(() -> started(AppStageActivity.class));
		server.user(phone).cancelled = true; // the IM server no longer knows the account
		AppStageActivity stage = waitForStart(AppStageActivity.class);
		tab(stage, R.id.conversationRadionBtn, 1);
		// Nothing signals a login that never comes, so 1.5 s of wall time is let pass before
		// checking that the placeholder stays and no IM account is logged in.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals("会话列表加载中|", texts(page(stage, 1)));
		assertNull(IMConfig.getYwimKit().getIMCore().getLoginUserId());
	}

	@Test
	public void findOnServerChecksTheNumberThenTellsNotFoundSelfAndFriend() {
		AppStageActivity stage = login(ZS, PW);
		View page = tab(stage, R.id.contactRadionBtn, 2);
		FindContactActivity find = waitForStartOf(page, R.id.btn_add_contact, FindContactActivity.class);
		EditText edit = (EditText) find.findViewById(R.id.search_edit);
		// Each pair is an input and its toast. A letter is rejected before the length is checked,
		// and both 10 and 12 digits give the length message.
		for (String[] c : new String[][] {{"1380000000a", "手机号只能包含数字"}, {"1380000000", "请输入11位手机号"}, {"138000000011", "请输入11位手机号"}}) {
			edit.setText(c[0]);
			edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals(c[1], toast());
		}
		edit.setText("13999999999");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A well-formed but unknown number gets an alert dialog, not a toast.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "没有找到该联系人".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ContactProfileActivity self = findOnServer(page, ZS);
		assertEquals("这是您自己", toast());
		// On one's own profile both buttons are hidden, and texts() gives "" for hidden views.
		assertEquals("", texts(self.findViewById(R.id.btn_contact_add_action)) + texts(self.findViewById(R.id.btn_contact_send_message)));
		waitFor(() -> contactList(page).getCount() == 1);
		ContactProfileActivity friend = findOnServer(page, LS);
		// The toast names LS by the last four digits of 13800000002.
		assertEquals("用户手机尾号为：*0002 已经是您的好友了", toast());
		// For a friend only the send button shows.
		assertEquals("发消息|", texts(friend.findViewById(R.id.btn_contact_add_action)) + texts(friend.findViewById(R.id.btn_contact_send_message)));
	}

	@Test
	public void addFriendTellsEachResultOfTheServer() {
		String phone = "13900000002";
		user(phone, "孙二");
		AppStageActivity stage = login(ZS, PW);
		View page = tab(stage, R.id.contactRadionBtn, 2);
		ContactProfileActivity profile = findOnServer(page, phone);
		View add = profile.findViewById(R.id.btn_contact_add_action);
		server.user(phone).friends.add(server.user(ZS).id); // made friends meanwhile
		server.user(ZS).friends.add(server.user(phone).id);
		// The server has meanwhile recorded the friendship on both sides, so the add answers with
		// code 900.
		add.performClick();
		waitFor(() -> "你们已经是好友,code = 900".equals(toast()));
		// The following steps make the server fail in turn: a cancelled target gives 901, a
		// cancelled requester gives code 1, and a stopped server gives no code at all, shown as
		// "null".
		server.user(phone).cancelled = true;
		add.performClick();
		waitFor(() -> "你要添加的好友不存在, code = 901".equals(toast()));
		server.user(ZS).cancelled = true;
		add.performClick();
		waitFor(() -> "添加失败, code = 1".equals(toast()));
		server.stop();
		add.performClick();
		waitFor(() -> ShadowToast.showedToast("添加好友异常, code = null"));
		// The add button stays visible after every failure.
		assertEquals(View.VISIBLE, add.getVisibility());
	}

	@Test
	public void searchHistoryKeepsNoEmptyOrRepeatedInputAndClears() {
		AppStageActivity stage = login(ZS, PW);
		View page = tab(stage, R.id.contactRadionBtn, 2);
		SearchContactActivity search = waitForStartOf(page, R.id.btn_search_contact, SearchContactActivity.class);
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		ListView history = (ListView) search.findViewById(R.id.history_listview);
		// The empty input is not saved, and the second 李 is neither added again nor moved.
		for (String s : new String[] {"", "李", "张", "李"}) {
			edit.setText(s);
			edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		assertEquals(Arrays.asList("李|", "张|"), rows(history));
		edit.setText("");
		// Position 1 is 张, and tapping it puts that text into the search field.
		history.performItemClick(null, 1, 1);
		assertEquals("张", edit.getText().toString());
		search.findViewById(R.id.clear_history).performClick();
		assertEquals(Collections.emptyList(), rows(history));
		// Clearing the history also empties it for a search activity opened afterwards.
		SearchContactActivity again = waitForStartOf(page, R.id.btn_search_contact, SearchContactActivity.class);
		assertEquals(Collections.emptyList(), rows((ListView) again.findViewById(R.id.history_listview)));
	}

	@Test
	public void noNotificationNorUnreadWhileTheChatIsOpen() {
		String a = "13900000003", b = "13900000004";
		user(a, "冯三");
		user(b, "陈四", a);
		login(b, PW);
		waitFor(() -> IMConfig.getYwimKit().getIMCore().getLoginUserId() != null);
		send(im(a), im(b), "一");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		nm.cancelAll();
		// The chat is built from the intent saved in the first notification, the same one a tap on
		// it would send, and setup takes the chat to the resumed state. The earlier cancelAll
		// makes the counts below start from zero.
		ActivityController<WxChattingActvity> chat = Robolectric.buildActivity(WxChattingActvity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		send(im(a), im(b), "二");
		// While that chat is resumed, a new message gives no notification and no unread count on
		// b's conversation with a.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(0, conversations(b).getConversation(im(a)).getUnreadCount());
		assertEquals(Arrays.asList("一|", "二|"), rows(find(chat.get().getWindow().getDecorView(), ListView.class)));
		// Once the chat is paused, the next message notifies and counts as unread again.
		chat.pause();
		send(im(a), im(b), "三");
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals(1, conversations(b).getConversation(im(a)).getUnreadCount());
	}
}
