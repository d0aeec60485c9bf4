/*
 * Covers the main stage and the screens opened from its home and mine tabs under Robolectric. Each
 * test logs a seed user in, clicks views by id and follows the intents the app starts. It checks
 * LocalStorage through pref, the server's user record, toasts and view state. Timed behaviour is
 * moved forward by idling the main looper. The sign-in calendar is read through cells whose ids
 * are built from the weekday of the month's first day, and two shadows let TabHost run its own
 * code for the news tabs.
 */
package com.mu.future;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mu.future.activity.AppStageActivity;
import com.mu.future.activity.EncashActivity;
import com.mu.future.activity.GiftActivity;
import com.mu.future.activity.GuidanceActivity;
import com.mu.future.activity.MineBankInfoActivity;
import com.mu.future.activity.NewsActivity;
import com.mu.future.activity.NewsDetailActivity;
import com.mu.future.activity.OnLineServiceActivity;
import com.mu.future.activity.SignInActivity;
import com.mu.future.activity.TransduceActivity;
import com.mu.future.activity.TransduceRecordActivity;
import com.mu.future.activity.UserCashActivity;
import com.mu.future.activity.UserCertPreActivity;
import com.mu.future.activity.UserMScoreActivity;
import com.mu.future.activity.UserScoreActivity;
import com.mu.future.activity.UserWScoreActivity;
import com.mu.future.domain.ArticleEntity;
import com.mu.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The main stage, its home tab and the screens the home tab opens (jobs M1-M10). */
public class HomeJobsTest extends AppTestBase {

	/**
	 * The storage key is the text of the given string resource; null means nothing is stored under
	 * it.
	 */
	static String pref(int key) {
		return BeanFactory.getBean(LocalStorage.class).getString(RuntimeEnvironment.getApplication().getString(key), null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The simple class name of the next activity the app started (null if none). */
	static String started() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Takes the intent off the queue, so each call returns the next one; the name is what
		// follows the last dot, so com.mu.future.activity.GiftActivity gives GiftActivity.
		return i == null ? null : i.getComponent().getClassName().replaceFirst(".*\\.", "");
	}

	@Test
	public void m1TabsSwitchThePagesAndTheVerificationStatusIsRefreshed() {
		AppStageActivity stage = login("13800000001", "abc123");
		ViewPager pager = (ViewPager) stage.findViewById(R.id.pager_app_home);
		// Tabs and expected pages pair by index: conversation 1, contacts 2, mine 3, home 0; home
		// comes last so the pager goes back from another page.
		int[] tabs = { R.id.conversationRadionBtn, R.id.contactRadionBtn, R.id.homeUserBtn, R.id.homeRadionBtn };
		int[] pages = { 1, 2, 3, 0 };
		for (int i = 0; i < tabs.length; i++) {
			click(stage, tabs[i]);
			assertEquals(pages[i], pager.getCurrentItem());
		}
		// The wait gives the refresh after login time to store level 2, after which the bank name
		// and birth date are checked from storage.
		waitFor(() -> "2".equals(pref(R.string.preferences_verified)));
		assertEquals("中国工商银行", pref(R.string.preferences_bank_name));
		assertEquals("1990-03-07", pref(R.string.preferences_birth_date));
	}

	@Test
	public void m2HomeShowsTheBalancesAndEachButtonOpensItsScreen() {
		AppStageActivity stage = login("13800000002", "abc123");
		waitFor(() -> "100.00".equals(text(stage, R.id.text_home_score)));
		assertEquals("20.00", text(stage, R.id.text_home_wscore));
		assertEquals("0.00", text(stage, R.id.text_home_mscore));
		assertEquals("100.00", text(stage, R.id.text_home_cash));
		// The home tab shows two decimals, while the stored bank score is the plain double text
		// "100.0".
		assertEquals("100.0", pref(R.string.preferences_bank_score));
		int[] buttons = { R.id.siginBtn, R.id.homeScoreBtn, R.id.homeWScoreBtn, R.id.homeMScoreBtn, R.id.homeCerBtn,
				R.id.homeTransduceBtn, R.id.homeEncashBtn, R.id.homeGiftBtn, R.id.homeNewsBtn, R.id.homeAccountBtn };
		Class<?>[] screens = { SignInActivity.class, UserScoreActivity.class, UserWScoreActivity.class, UserMScoreActivity.class,
				UserCertPreActivity.class, TransduceActivity.class, EncashActivity.class, GiftActivity.class, NewsActivity.class,
				MineBankInfoActivity.class };
		// Drains the intents the login queued, so each click's screen is the next one started; the
		// loop body is empty.
		while (started() != null) // what the login started
			;
		for (int i = 0; i < buttons.length; i++) {
			click(stage, buttons[i]);
			assertEquals(screens[i].getSimpleName(), started());
		}
		ViewPager carousel = (ViewPager) stage.findViewById(R.id.pager_home_carousel);
		assertEquals(3, carousel.getAdapter().getCount());
		assertEquals(0, carousel.getCurrentItem());
		// Four seconds of looper time move the carousel from page 0 to page 1.
		idle(4);
		assertEquals(1, carousel.getCurrentItem());
	}

	@Test
	public void m3TheCashButtonOpensTheCashScreenOnlyWhileTheFeatureIsOpen() {
		AppStageActivity stage = login("13800000001", "abc123");
		click(stage, R.id.homeCashBtn);
		waitForStart(UserCashActivity.class);
		// The server's wFunOpen is read again on this click, so turning it off makes the next
		// click show the not-yet-open toast.
		server.state.settings.wFunOpen = false;
		click(stage, R.id.homeCashBtn);
		waitFor(() -> "功能暂未开放,敬请期待".equals(toast()));

		server.state.settings.wFunOpen = true;
		// A second stage is built, its button is clicked, and it is destroyed at once.
		ActivityController<AppStageActivity> left = Robolectric.buildActivity(AppStageActivity.class, stage.getIntent()).setup();
		click(left.get(), R.id.homeCashBtn);
		left.pause().stop().destroy(); // the screen is left before the check's reply comes
		long end = System.currentTimeMillis() + 1000;
		// A one-second wait that keeps idling the looper, so a reply arriving late would still be
		// delivered; no screen may start from it.
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(started());
	}

	@Test
	public void m4TheQrCodeDialogShowsTheUsersPhoneReadableBack() throws Exception {
		AppStageActivity stage = login("13800000002", "abc123");
		click(stage, R.id.homeQRBtn);
		ImageView img = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img_qr_code);
		// The QR bitmap's pixels go to ZXing's reader through a luminance source and a hybrid
		// binarizer; the decoded text must be the user's phone.
		Bitmap bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
		assertEquals(server.user("13800000002").phone, read);
	}

	@Test
	public void m5SignInDrawsThisMonthsHistoryAndSignsInToday() {
		LocalDate today = LocalDate.now();
		BackendServer.User u = server.user("13800000002");
		List<Integer> history = new ArrayList<>();
		// History is every third day before today, so on the 10th it is days 1, 4 and 7; today
		// stays unsigned for the click below.
		for (int d = 1; d < today.getDayOfMonth(); d += 3) {
			history.add(d);
			u.signIns.add(today.withDayOfMonth(d).toString());
		}
		// another user's month was loaded before in this process; this user's is fetched all the same
		AppStageActivity first = login("13800000001", "abc123");
		click(first, R.id.siginBtn);
		waitForStart(SignInActivity.class);
		// Once the records are stored, the first user's month has loaded.
		waitFor(() -> pref(R.string.preferences_signin_records) != null);
		AppStageActivity stage = relogin(first, "13800000002");
		click(stage, R.id.siginBtn);
		SignInActivity s = waitForStart(SignInActivity.class);
		waitFor(() -> pref(R.string.preferences_signin_records) != null);
		// Every day of the month shows its number, and only the history days carry the blue
		// circle.
		for (int d = 1; d <= today.lengthOfMonth(); d++) {
			assertEquals(String.valueOf(d), ((TextView) cell(s, "textView", d)).getText().toString());
			assertEquals(history.contains(d), marked(s, d));
		}
		double score = u.score;
		cell(s, "textView", today.getDayOfMonth()).performClick();
		waitFor(() -> "签到成功".equals(toast()));
		assertTrue(marked(s, today.getDayOfMonth()));
		assertTrue(u.signIns.contains(today.toString()));
		// Clicking today's cell signs in: the cell gets the circle, the server records the date,
		// and the score rises by 5.
		assertEquals(score + 5, u.score, 0);
	}

	@Test
	public void m6GiftsAreClaimedOnceAndEachResultIsToasted() {
		BackendServer.User u = server.user("13800000001");
		// Moves the birthday to today's month and day; the wait below makes sure the app has
		// stored it before the gift screen opens.
		u.birthday = LocalDate.now().withYear(1992).toString();
		AppStageActivity stage = login("13800000001", "abc123");
		waitFor(() -> u.birthday.equals(pref(R.string.preferences_birth_date)));
		click(stage, R.id.homeGiftBtn);
		GiftActivity g = waitForStart(GiftActivity.class);
		double score = u.score;
		click(g, R.id.img_gift3);
		waitFor(() -> "领取成功".equals(toast()));
		click(g, R.id.img_gift7);
		// its toast comes before the next click, whose answer it could otherwise overtake
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
				.filter(t -> "领取成功".equals(ReflectionHelpers.getField(shadowOf(t), "text"))).count() == 2);
		// Two successful claims of 100 each add 200 to the score.
		assertEquals(score + 100 + 100, u.score, 0);
		idle(3);
		click(g, R.id.img_gift7);
		// The repeat claim of gift 7 is refused, and the server still holds only the two rewards.
		waitFor(() -> "您已经领取过该奖励了".equals(toast()));
		assertEquals(2, u.rewards.size());
	}

	@Test
	public void m7AnOpenLevelTransducesALockedOneToastsAndTheHistoryLists() {
		LocalDate today = LocalDate.now();
		BackendServer.User u = server.user("13800000001");
		for (int d = 1; d <= today.getDayOfMonth(); d++)
			u.signIns.add(today.withDayOfMonth(d).toString());
		// Every day so far is signed, and the test expects one open level per full week, up to
		// four: on the 20th, 20 / 7 gives 2.
		int open = Math.min(4, today.getDayOfMonth() / 7);
		AppStageActivity stage = login("13800000001", "abc123");
		click(stage, R.id.siginBtn);
		waitForStart(SignInActivity.class);
		// The stored maximum equals today's day, because every day up to today is signed.
		waitFor(() -> String.valueOf(today.getDayOfMonth()).equals(pref(R.string.preferences_max_signin_days)));
		click(stage, R.id.homeTransduceBtn);
		TransduceActivity t = waitForStart(TransduceActivity.class);
		int[] levels = { R.id.transduce_first_class, R.id.transduce_second_class, R.id.transduce_third_class, R.id.transduce_fourth_class };
		click(t, R.id.btn_transduce_records);
		TransduceRecordActivity r = waitForStart(TransduceRecordActivity.class);
		// Before any transduction the records screen shows its empty state.
		waitFor(() -> r.findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE);
		if (open > 0) {
			click(t, levels[open - 1]);
			waitFor(() -> "置换成功".equals(toast()));
			// Level k costs 100k score and gives 120k W points: from 1000 and 200, level 2 leaves
			// 800 score and 440 W points.
			assertEquals(1000 - 100 * open, u.score, 0);
			assertEquals(200 + 120 * open, u.wscore, 0);
			click(t, R.id.btn_transduce_records);
			TransduceRecordActivity again = waitForStart(TransduceRecordActivity.class);
			waitFor(() -> ((ListView) again.findViewById(R.id.transduce_list)).getCount() == 1);
		}
		if (open < 4) {
			// The first locked level is refused with the sign-in-days toast, checked at once with
			// no wait.
			click(t, levels[open]);
			assertEquals("签到天数未达要求", toast());
		}
	}

	/** Lets TabHost run its own code: Robolectric's stock shadow puts the tab indicators outside the TabWidget. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * An empty shadow for TabSpec, so its own code runs as well, alongside RealTabHost.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void m8NewsHasEightTabsEachListingItsArticlesAndAnArticleOpens() {
		AppStageActivity stage = login("13800000003", "abc123");
		click(stage, R.id.homeNewsBtn);
		NewsActivity n = waitForStart(NewsActivity.class);
		FragmentTabHost host = (FragmentTabHost) n.findViewById(android.R.id.tabhost);
		String[] labels = { "官方动态", "企业风采", "业务解读", "常见问题", "区域新闻", "新品体验", "大众创业", "社会公益" };
		// Eight tabs with these labels in order; the first tab lists two articles, and the fourth
		// lists one.
		assertEquals(8, host.getTabWidget().getTabCount());
		for (int i = 0; i < 8; i++)
			assertEquals(labels[i], ((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsText)).getText().toString());
		assertEquals(asList("签到规则调整", "平台升级公告"), titles(n));
		// Clicking the fourth tab's indicator view switches the list to that tab's articles.
		host.getTabWidget().getChildTabViewAt(3).performClick();
		assertEquals(asList("如何售珍珠"), titles(n));
		ListView list = (ListView) n.findViewById(R.id.news_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.news_detail).performClick();
		NewsDetailActivity d = waitForStart(NewsDetailActivity.class);
		// The detail button in the first row opens the article's page, loaded from the backend
		// server's article path.
		assertEquals(server.url() + "/mu/article/4", shadowOf((WebView) d.findViewById(R.id.news_webview)).getLastLoadedUrl());
	}

	@Test
	public void m9TheGuideShowsItsNineteenFixedPages() {
		AppStageActivity stage = login("13800000003", "abc123");
		click(stage, R.id.homeUserBtn);
		click(stage, R.id.guidanceLayout);
		GuidanceActivity g = waitForStart(GuidanceActivity.class);
		ViewPager pager = (ViewPager) g.findViewById(R.id.viewPager);
		assertEquals(19, pager.getAdapter().getCount());
		for (int i = 0; i < 19; i++) {
			// instantiateItem builds each page; page i must come from the resource named
			// guidance_(i + 1), with the ids consecutive from the first.
			ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, i);
			int id = shadowOf(page.getDrawable()).getCreatedFromResId();
			assertEquals(2130838046 + i, id);
			assertEquals("guidance_" + (i + 1), g.getResources().getResourceEntryName(id));
		}
	}

	@Test
	public void m10OnlineServiceLoadsItsPageInTheWebView() {
		AppStageActivity stage = login("13800000003", "abc123");
		click(stage, R.id.homeUserBtn);
		click(stage, R.id.onlineServiceLayout);
		OnLineServiceActivity o = waitForStart(OnLineServiceActivity.class);
		WebView web = (WebView) o.findViewById(R.id.service_webview);
		// JavaScript is on, and the service page is the URL loaded into the web view.
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("http://v1.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID",
				shadowOf(web).getLastLoadedUrl());
	}

	// ---- helpers ----

	static void idle(int seconds) {
		// Advances the main looper's clock by whole seconds, running whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The calendar view of a day found by its layout name (textViewN / imageViewN, N = first weekday + day). */
	static View cell(Activity a, String name, int day) {
		// getDayOfWeek numbers Monday 1 to Sunday 7, and % 7 turns Sunday into 0; a month starting
		// on a Wednesday gives first = 3, so day 1 is textView4.
		int first = LocalDate.now().withDayOfMonth(1).getDayOfWeek().getValue() % 7;
		return a.findViewById(a.getResources().getIdentifier(name + (first + day), "id", a.getPackageName()));
	}

	static boolean marked(Activity a, int day) {
		Drawable bg = cell(a, "imageView", day).getBackground();
		// A day counts as marked only when its image view's background was made from
		// sign_in_blue_circle; a null background is unmarked.
		return bg != null && shadowOf(bg).getCreatedFromResId() == R.drawable.sign_in_blue_circle;
	}

	/** The titles of the current news tab's list, once its first page has come. */
	List<String> titles(Activity a) {
		// Idling first lets a pending tab switch run; the wait then holds until the tab's first
		// page of articles is in the adapter.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.news_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			t.add(((ArticleEntity) list.getAdapter().getItem(i)).getTitle());
		return t;
	}
}
