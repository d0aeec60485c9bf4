/*
 * Runs eight end-to-end IM jobs on the app's main stage under Robolectric. Each test makes backend
 * users with user(), logs in, and switches tabs through the ImTestBase helpers. The tests expect
 * ZS to start with LS (李四) as the only friend. Screen state is checked as flat strings: texts()
 * ends each visible text with "|", and rows() does this per list row, so "L|李四|" is a section
 * letter and then a nick. Messages from other accounts come through send(), using that account's
 * kit in this process, so arrival, unread counts and notifications can be asserted without a
 * second device.
 */
package com.mu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.fm.commons.logic.BeanFactory;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.mu.future.R;
import com.mu.future.activity.AppStageActivity;
import com.mu.im.activity.ContactProfileActivity;
import com.mu.im.activity.ContactSettingActivity;
import com.mu.im.activity.FindContactActivity;
import com.mu.im.activity.SearchContactActivity;
import com.mu.im.logic.ContactManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

/** I1–I8 from the main stage after login, one test each. */
public class ImJobsTest extends ImTestBase {

	@Test
	public void i1_imLoginAfterAppLoginShowsTheConversationList() {
		AppStageActivity stage = login(ZS, PW);
		tab(stage, R.id.conversationRadionBtn, 1);
		// The conversation page shows its "我的消息" title only once the IM login has answered; before
		// that it shows the "会话列表加载中" placeholder that ImRulesTest checks.
		waitFor(() -> texts(page(stage, 1)).startsWith("我的消息|"));
		// The kit's core reports the IM account derived from ZS's uuid, which proves the IM login
		// followed the app login.
		assertEquals(im(ZS), IMConfig.getYwimKit().getIMCore().getLoginUserId());
	}

	@Test
	public void i2_contactsTabListsFriendsByLetterRefreshesAndOpensAChat() {
		// Adds 王五 as a second friend of ZS, so the list holds two letter groups, L and W.
		user("13800000004", "王五", ZS);
		AppStageActivity stage = login(ZS, PW);
		View page = tab(stage, R.id.contactRadionBtn, 2);
		ListView list = contactList(page);
		// the friend list comes from the friend service in the background; a pull shows the cache
		waitFor(() -> BeanFactory.getBean(ContactManager.class).getContacts().size() == 2);
		// The count is taken before the pull, so the wait below needs a toast newer than any shown
		// earlier.
		int toasts = ShadowToast.shownToastCount();
		View pull = page.findViewById(R.id.contacts_listview);
		// Each pair is an action and a y coordinate, with x fixed at 50. The gesture presses at y
		// 10 and drags down to 300, 290 px in all, and releases there; this is the pull that
		// starts the refresh.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
		waitFor(() -> ShadowToast.shownToastCount() > toasts && list.getCount() == 2);
		assertEquals("联系人已更新", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("L|李四|", "W|王五|"), rows(list));
		View letters = page.findViewById(R.id.contacts_letter);
		// The letter bar is treated as 27 equal slots. A y of 22.5/27 of its height lands in the
		// middle of zero-based slot 22, and the overlay is expected to name W there.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 22.5f / 27, 0));
		assertEquals("W|", texts(page.findViewById(R.id.contacts_overlay)));
		tapRow(list, "王五");
		WxChattingActvity chat = waitForStart(WxChattingActvity.class);
		// The chat's title is filled in after the activity starts, so the test waits for the nick
		// rather than asserting at once.
		waitFor(() -> "王五".equals(((TextView) chat.findViewById(R.id.title)).getText().toString()));
	}

	@Test
	public void i3_searchContactsInTheCacheKeepsHistoryAndOpensTheProfile() {
		AppStageActivity stage = login(ZS, PW);
		View page = tab(stage, R.id.contactRadionBtn, 2);
		// Waits until the cached contacts hold LS, because the search below only looks at that
		// cache.
		waitFor(() -> contactList(page).getCount() == 1);
		page.findViewById(R.id.btn_search_contact).performClick();
		SearchContactActivity search = waitForStart(SearchContactActivity.class);
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		ListView found = (ListView) search.findViewById(R.id.fetch_listview);
		ListView history = (ListView) search.findViewById(R.id.history_listview);
		// "四" matches 李四 by part of the nick. "王" finds nothing, because 王五 is no friend in this
		// test and the search does not ask the server.
		edit.setText("四");
		assertEquals(Collections.singletonList("李四|"), rows(found));
		edit.setText("王");
		assertEquals(Collections.emptyList(), rows(found));
		// Only text confirmed with the DONE action enters the history, which keeps entries in the
		// order they were confirmed.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		edit.setText("李");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("王|", "李|"), rows(history));
		tapRow(found, "李四");
		ContactProfileActivity profile = waitForStart(ContactProfileActivity.class);
		// The profile masks the middle four digits of the phone, so 13800000002 shows as
		// 138****0002.
		assertEquals("138****0002|李四|", texts(profile.findViewById(R.id.contact_userId)) + texts(profile.findViewById(R.id.contact_nickName)));
		// A fresh search activity still lists both entries, so the history outlives the activity
		// that recorded it.
		SearchContactActivity again = waitForStartOf(page, R.id.btn_search_contact, SearchContactActivity.class);
		assertEquals(Arrays.asList("王|", "李|"), rows((ListView) again.findViewById(R.id.history_listview)));
	}

	@Test
	public void i4_findAUserOnTheServerByPhoneOpensTheProfile() {
		user("13900000004", "新人");
		AppStageActivity stage = login(ZS, PW);
		View page = tab(stage, R.id.contactRadionBtn, 2);
		FindContactActivity find = waitForStartOf(page, R.id.btn_add_contact, FindContactActivity.class);
		((EditText) find.findViewById(R.id.search_edit)).setText("13900000004");
		// Typing alone, without DONE, only offers one row that echoes the number after "搜索：".
		assertEquals("搜索：|13900000004|", texts(find.findViewById(R.id.search_result)));
		find.findViewById(R.id.search_result).performClick();
		ContactProfileActivity profile = waitForStart(ContactProfileActivity.class);
		// A stranger's profile shows both the add button and the send button.
		assertEquals("139****0004|新人|添加好友|发消息|", texts(profile.findViewById(R.id.contact_userId)) + texts(profile.findViewById(R.id.contact_nickName))
				+ texts(profile.findViewById(R.id.btn_contact_add_action)) + texts(profile.findViewById(R.id.btn_contact_send_message)));
	}

	@Test
	public void i5_addAStrangerAsFriendFromTheProfileThenSendAMessage() {
		// A user with an empty nick is later listed under "#" with the phone as its name, as the
		// wait on "#|13900000005|" expects.
		user("13900000005", "");
		// The contacts page lays out before the IM login answers, so the waits below check that
		// friends still appear after a late login.
		AppStageActivity stage = loginStageFirst(ZS);
		View page = tab(stage, R.id.contactRadionBtn, 2);
		waitFor(() -> contactList(page).getCount() == 1);
		ContactProfileActivity profile = findOnServer(page, "13900000005");
		profile.findViewById(R.id.btn_contact_add_action).performClick();
		waitFor(() -> "添加好友成功".equals(toast()));
		// After a successful add, the add button is hidden, the friendship is stored on both sides
		// on the server, and the contact list gains the new row.
		assertEquals(View.GONE, profile.findViewById(R.id.btn_contact_add_action).getVisibility());
		assertTrue(server.user(ZS).friends.contains(server.user("13900000005").id));
		waitFor(() -> rows(contactList(page)).contains("#|13900000005|"));
		profile.findViewById(R.id.btn_contact_send_message).performClick();
		WxChattingActvity chat = waitForStart(WxChattingActvity.class);
		assertEquals(im("13900000005"), chat.getIntent().getStringExtra(WxChattingActvity.EXTRA_USER_ID));
	}

	@Test
	public void i6_conversationListShowsUnreadCountsMarksAllReadAndTheSystemConversation() {
		String me = "13800000005";
		// The new user's only friend is LS, so the list starts with the empty-conversations hint.
		user(me, "赵六", LS);
		AppStageActivity stage = login(me, PW);
		tab(stage, R.id.conversationRadionBtn, 1);
		waitFor(() -> texts(page(stage, 1)).startsWith("我的消息|"));
		assertTrue(texts(page(stage, 1)).contains("还没有会话哦，快去找人聊聊吧!|"));
		send(im(LS), im(me), "你好");
		send(im(LS), im(me), "在吗");
		// Messages from "gm" are listed under the name 系统消息.
		send("gm", im(me), "系统通知");
		ListView list = find(page(stage, 1), ListView.class);
		// Rows read name|last text|unread count|. The system conversation, whose message came
		// last, is expected on top.
		waitFor(() -> rows(list).equals(Arrays.asList("系统消息|系统通知|1|", "李四|在吗|2|")));
		// The right button marks everything read, so the count fields no longer show up in the
		// rows.
		page(stage, 1).findViewById(R.id.right_button).performClick();
		assertEquals(Arrays.asList("系统消息|系统通知|", "李四|在吗|"), rows(list));
		send(im(LS), im(me), "回话");
		send("gm", im(me), "新通知");
		waitFor(() -> rows(list).get(0).equals("系统消息|新通知|1|"));
		tapRow(list, "系统消息");
		assertEquals("系统消息|新通知|", rows(list).get(0));
		// Tapping the system conversation clears its unread count but starts no activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		tapRow(list, "李四");
		WxChattingActvity chat = waitForStart(WxChattingActvity.class);
		assertEquals(im(LS), chat.getIntent().getStringExtra(WxChattingActvity.EXTRA_USER_ID));
	}

	@Test
	public void i7_aChatMessageReachesTheOtherAccountsConversationListUnread() {
		String a = "13800000006", b = "13800000007";
		user(a, "孙七");
		// Makes the two users friends, so a sees b in the contacts page.
		user(b, "周八", a);
		AppStageActivity stage = login(a, PW);
		View page = tab(stage, R.id.contactRadionBtn, 2);
		waitFor(() -> contactList(page).getCount() == 1);
		tapRow(contactList(page), "周八");
		WxChattingActvity chat = waitForStart(WxChattingActvity.class);
		waitFor(() -> "周八".equals(((TextView) chat.findViewById(R.id.title)).getText().toString()));
		View root = chat.getWindow().getDecorView();
		((EditText) find(root, EditText.class)).setText("明天见");
		find(root, Button.class).performClick();
		assertEquals(Collections.singletonList("明天见|"), rows(find(root, ListView.class)));
		// The title button opens the peer's contact settings, which show the peer's nick.
		chat.findViewById(R.id.title_button).performClick();
		ContactSettingActivity settings = waitForStart(ContactSettingActivity.class);
		assertEquals("周八|", texts(settings.findViewById(R.id.contact_nickName)));
		AppStageActivity other = relogin(stage, b);
		tab(other, R.id.conversationRadionBtn, 1);
		waitFor(() -> texts(page(other, 1)).startsWith("我的消息|"));
		// Account b never opened this chat, so its list shows a's nick, the text and an unread
		// count of 1.
		waitFor(() -> rows(find(page(other, 1), ListView.class)).equals(Collections.singletonList("孙七|明天见|1|")));
	}

	@Test
	public void i8_aNewMessageNotifiesWhileItsChatIsClosedAndAKickoffShowsTheOfflineDialog() {
		String a = "13800000008", b = "13800000009";
		user(a, "吴九");
		user(b, "郑十", a);
		AppStageActivity stage = login(b, PW);
		// Waits for b's IM login, so the message below reaches a logged-in kit.
		waitFor(() -> IMConfig.getYwimKit().getIMCore().getLoginUserId() != null);
		send(im(a), im(b), "在吗");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Exactly one notification is expected, because no chat with a is open.
		assertEquals(1, all.size());
		assertTrue(all.get(0).extras.getString(Notification.EXTRA_TITLE).startsWith("我信-我的未来: "));
		assertEquals("在吗", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// In the stub this logs b's kit out and tells its connection listeners of the kickoff. The
		// app answers by starting AppStageActivity with Kill set.
		YWAPI.loginOnOtherDevice(im(b), IMConfig.getAppKey());
		waitFor(() -> started(AppStageActivity.class));
		Intent kill = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(kill.getBooleanExtra("Kill", false));
		// Robolectric only records the started intent, so the test hands it to the running stage
		// through onNewIntent, which brings up the offline dialog.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(stage, kill);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您的账号在其他客户端登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog finishes the stage.
		waitFor(stage::isFinishing);
	}
}
