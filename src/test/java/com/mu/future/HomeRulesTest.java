/*
 * Robolectric tests that log in to AppStageActivity and drive the home tab's screens against the
 * `server` fixture from AppTestBase, which supplies `login`, `click`, `toast`, `waitFor` and
 * `waitForStart`. A typical test changes a server user's fields, opens or revisits a screen, and
 * then checks view text, stored preferences and toast messages. The main looper is advanced with
 * `idle(n)` for timed behaviour, and `waitFor` polls where the app answers asynchronously. Screens
 * share the AppApplication flags `ifFetchBalance` and `ifFetchSignRec`, which decide whether a
 * screen reuses stored values or fetches them again, so several tests set or read those flags
 * between steps.
 */
package com.mu.future;

import static com.mu.future.HomeJobsTest.cell;
import static com.mu.future.HomeJobsTest.idle;
import static com.mu.future.HomeJobsTest.marked;
import static com.mu.future.HomeJobsTest.pref;
import static com.mu.future.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabWidget;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.mu.future.activity.AppStageActivity;
import com.mu.future.activity.GiftActivity;
import com.mu.future.activity.NewsActivity;
import com.mu.future.activity.SignInActivity;
import com.mu.future.activity.TransduceActivity;
import com.mu.future.activity.TransduceRecordActivity;
import com.mu.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;

/** The rules and error paths the main stage and the home tab's screens rest on. */
public class HomeRulesTest extends AppTestBase {

	/**
	 * Pauses and resumes the stage through the instrumentation, then runs the looper once so the
	 * resume work completes. Tests call it to see whether a return to the home tab fetches fresh
	 * balances or shows the kept ones.
	 */
	static void revisit(AppStageActivity stage) {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(stage);
		in.callActivityOnResume(stage);
		idle(0);
	}

	@Test
	public void stagePagesDoNotSwipeAndBackExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
		AppStageActivity stage = login("13800000003", "abc123");
		ViewPager pager = (ViewPager) stage.findViewById(R.id.pager_app_home);
		long t = SystemClock.uptimeMillis();
		// A down at x=300, then moves 20px further left every 10 ms down to x=20, then an up. That
		// 280px drag would turn the page on a pager that allows swiping.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int x = 280; x >= 20; x -= 20)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, 200, 0));
		idle(1);
		assertEquals(0, pager.getCurrentItem());

		AppApplication.getInstance().ifFetchBalance = false;
		stage.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		// Three seconds pass the two-second window, so the next press counts as a first press
		// again and shows the same toast.
		idle(3);
		SecurityManager old = System.getSecurityManager();
		// This manager allows every permission but throws on `checkExit`. System.exit therefore
		// becomes a catchable exception whose message carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowToast.reset();
			stage.onBackPressed();
			assertEquals("再按一次退出程序", toast());
			assertFalse(AppApplication.getInstance().ifFetchBalance);
			stage.onBackPressed();
			// Reached only when the second quick press did not call System.exit.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restoring the old manager lets later tests and the JVM exit normally.
			System.setSecurityManager(old);
		}
		assertTrue(AppApplication.getInstance().ifFetchBalance);
	}

	@Test
	public void theVerificationLevelFollowsTheServersStatus() {
		AppStageActivity stage = login("13800000002", "abc123");
		// This account's server status gives verified "1" and a stored real name but no bank name.
		// Relogging as another account turns the stored level to "0".
		waitFor(() -> "1".equals(pref(R.string.preferences_verified)));
		assertEquals("李四", pref(R.string.preferences_real_name));
		assertNull(pref(R.string.preferences_bank_name));
		relogin(stage, "13800000003");
		waitFor(() -> "0".equals(pref(R.string.preferences_verified)));
	}

	@Test
	public void homeBalancesAreKeptBetweenVisitsUntilAScreenAsksForFreshOnes() {
		BackendServer.User u = server.user("13800000001");
		AppStageActivity stage = login("13800000001", "abc123");
		waitFor(() -> "1000.00".equals(text(stage, R.id.text_home_score)));
		// The score changes on the server after the first fetch. The plain revisit below still
		// shows "1000.00", so a resume alone does not refetch.
		u.score = 1234.5;
		revisit(stage);
		assertEquals("1000.00", text(stage, R.id.text_home_score));
		assertEquals("3000.00", text(stage, R.id.text_home_cash));
		click(stage, R.id.siginBtn);
		waitForStart(SignInActivity.class);
		// Opening the sign-in screen sets `ifFetchBalance`. The next revisit then fetches and
		// shows the score with two decimals, "1234.50", while the preference keeps the raw double
		// text "1234.5".
		waitFor(() -> AppApplication.getInstance().ifFetchBalance);
		revisit(stage);
		waitFor(() -> "1234.50".equals(text(stage, R.id.text_home_score)));
		assertEquals("1234.5", pref(R.string.preferences_bank_score));

		// a new home tab starts from the stored balances, also when its fetch fails; that fetch is tried again
		assertEquals("1234.50", text(Robolectric.buildActivity(AppStageActivity.class, stage.getIntent()).setup().get(), R.id.text_home_score));
		AppApplication.getInstance().ifFetchBalance = true;
		// Loopback port 1 has no listener, so the new stage's balance fetch fails and it still
		// shows the stored "1234.50".
		System.setProperty("mu.server", "http://127.0.0.1:1");
		AppStageActivity again = Robolectric.buildActivity(AppStageActivity.class, stage.getIntent()).setup().get();
		waitFor(() -> "1234.50".equals(text(again, R.id.text_home_score)));
		System.setProperty("mu.server", server.url());
		u.score = 1500;
		// The flag is still true after the failed fetch, so this resume fetches again and shows
		// the server's new 1500.
		revisit(again);
		waitFor(() -> "1500.00".equals(text(again, R.id.text_home_score)));
	}

	@Test
	public void signInOnlyTodayOnceAndTheStoredRecordServesThisMonthUntilTheNextFetch() {
		LocalDate today = LocalDate.now();
		// `other` is day 1, or day 2 when today is the 1st, so it is always a different day of the
		// current month.
		int dom = today.getDayOfMonth(), other = dom == 1 ? 2 : 1;
		BackendServer.User u = server.user("13800000002");
		AppStageActivity stage = login("13800000002", "abc123");
		click(stage, R.id.siginBtn);
		SignInActivity s = waitForStart(SignInActivity.class);
		waitFor(() -> "0".equals(pref(R.string.preferences_signin_records)));
		// Tapping another day is refused on the screen itself, which is why the toast is asserted
		// without waiting.
		cell(s, "textView", other).performClick();
		assertEquals("请在当日签到", toast());
		cell(s, "textView", dom).performClick();
		waitFor(() -> "签到成功".equals(toast()));
		idle(3);
		cell(s, "textView", dom).performClick();
		waitFor(() -> "今日已签到".equals(toast()));
		// The server holds exactly one sign-in for today although the day was tapped twice.
		assertEquals(1, Collections.frequency(u.signIns, today.toString()));

		click(stage, R.id.siginBtn);
		waitForStart(SignInActivity.class);
		// Once this open has fetched the records, `ifFetchSignRec` turns false, and later opens
		// use the stored records.
		waitFor(() -> !AppApplication.getInstance().ifFetchSignRec);
		// This server-side sign-in comes after the fetch, so the next open, which reads stored
		// records, leaves `other` unmarked.
		u.signIns.add(today.withDayOfMonth(other).toString());
		click(stage, R.id.siginBtn);
		SignInActivity stored = waitForStart(SignInActivity.class);
		assertTrue(marked(stored, dom));
		assertFalse(marked(stored, other));
		// Writes getMonth()+1 modulo 12, which never equals getMonth(). For example March
		// (getMonth 2) stores "3" and December (11) stores "0". The stored records then no longer
		// count as this month's, and the next open shows today unmarked.
		BeanFactory.getBean(LocalStorage.class).put("last_sign_month", String.valueOf((new Date().getMonth() + 1) % 12));
		click(stage, R.id.siginBtn);
		assertFalse(marked(waitForStart(SignInActivity.class), dom));
	}

	@Test
	public void giftsRefuseOtherDaysMissingRightsAndUncertifiedUsers() {
		BackendServer.User u = server.user("13800000002");
		// Yesterday's month and day in an earlier year make a birthday that has already passed
		// this year.
		u.birthday = LocalDate.now().minusDays(1).withYear(1992).toString();
		AppStageActivity stage = login("13800000002", "abc123");
		waitFor(() -> u.birthday.equals(pref(R.string.preferences_birth_date)));
		click(stage, R.id.homeGiftBtn);
		GiftActivity g = waitForStart(GiftActivity.class);
		// The third gift is refused on the screen without a call, while the sixth is refused by
		// the server. No reward is recorded in either case.
		click(g, R.id.img_gift3);
		assertEquals("未到奖励的领取时间", toast());
		click(g, R.id.img_gift6);
		waitFor(() -> "您没有领取权限".equals(toast()));
		assertTrue(u.rewards.isEmpty());

		click(relogin(stage, "13800000003"), R.id.homeGiftBtn);
		click(waitForStart(GiftActivity.class), R.id.img_gift3);
		// For an uncertified account the certification check comes first, before the date check
		// that refused the same gift above.
		assertEquals("请先进行实名认证", toast());
	}

	@Test
	public void transduceRefusesLowScoresAndRepeatsAndItsHistoryPages() {
		LocalDate today = LocalDate.now();
		BackendServer.User u = server.user("13800000003");
		// One sign-in for each day of the month up to today, so the sign-in screen stores a
		// maximum sign-in days value.
		for (int d = 1; d <= today.getDayOfMonth(); d++)
			u.signIns.add(today.withDayOfMonth(d).toString());
		// Twelve records let the history list show a first page of 10 and a second page of 2.
		for (int i = 1; i <= 12; i++) {
			BackendServer.Transduce t = new BackendServer.Transduce();
			t.id = 100 + i;
			t.userId = u.id;
			t.createdTime = String.format("2026-01-%02d 10:00:00", i);
			t.profitType = "W分";
			t.score = 100;
			t.lastWScore = 120;
			server.state.transduces.add(t);
		}
		AppStageActivity stage = login("13800000003", "abc123");
		click(stage, R.id.siginBtn);
		waitForStart(SignInActivity.class);
		waitFor(() -> pref(R.string.preferences_max_signin_days) != null);
		click(stage, R.id.homeTransduceBtn);
		TransduceActivity t = waitForStart(TransduceActivity.class);
		// The low-score and repeat checks run only from the 7th day of the month, when at least
		// seven sign-ins exist.
		if (today.getDayOfMonth() >= 7) {
			click(t, R.id.transduce_first_class);
			waitFor(() -> "积分不足".equals(toast()));
			u.score = 1000;
			// The entry is the level, a colon and the year-month prefix of today's ISO date, such
			// as "1:" followed by the first seven characters. With it the server refuses a repeat
			// even though the score is now enough.
			u.transduced.add("1:" + today.toString().substring(0, 7));
			idle(3);
			click(t, R.id.transduce_first_class);
			waitFor(() -> "该等级您已经置换过，不能重复置换".equals(toast()));
			// The refusal leaves the server score untouched.
			assertEquals(1000, u.score, 0);
		}
		click(t, R.id.btn_transduce_records);
		TransduceRecordActivity r = waitForStart(TransduceRecordActivity.class);
		ListView list = (ListView) r.findViewById(R.id.transduce_list);
		waitFor(() -> list.getCount() == 10);
		list.setSelection(9);
		for (int i = 0; i < 2; i++) // the bottom is reported twice before the next page comes
			shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
		waitFor(() -> list.getCount() == 12);
		// Selecting the last row and idling shows that no third page is requested after the short
		// second page.
		list.setSelection(11);
		idle(1);
		assertEquals(12, list.getCount());
	}

	@Test
	@Config(shadows = { HomeJobsTest.RealTabHost.class, HomeJobsTest.RealTabSpec.class })
	public void aNewsTabLoadsItsNextPageAtTheBottomUntilTheLast() {
		// Twelve articles go into category 5, which the fifth tab (index 4) lists.
		for (int i = 1; i <= 12; i++)
			server.addArticle(5, "区域新闻" + i, "区域");
		AppStageActivity stage = login("13800000003", "abc123");
		click(stage, R.id.homeNewsBtn);
		NewsActivity n = waitForStart(NewsActivity.class);
		TabWidget tabs = ((FragmentTabHost) n.findViewById(android.R.id.tabhost)).getTabWidget();
		tabs.getChildTabViewAt(4).performClick();
		idle(0);
		ListView list = (ListView) n.findViewById(R.id.news_list);
		waitFor(() -> list.getCount() == 10);
		// The first pass loads the second page of 2. The second pass, at the new bottom, must
		// leave the count at 12 because the last page has already come.
		for (int expected : new int[] { 12, 12 }) {
			list.setSelection(list.getCount() - 1);
			idle(0);
			for (int i = 0; i < 2; i++) // idle at the bottom twice before the next page comes
				shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> list.getCount() == expected);
		}
		idle(1);
		assertEquals(12, list.getCount());
		// another tab and back: the new list starts again from the first page
		tabs.getChildTabViewAt(0).performClick();
		tabs.getChildTabViewAt(4).performClick();
		idle(0);
		ListView again = (ListView) n.findViewById(R.id.news_list);
		waitFor(() -> again.getCount() == 10);
	}
}
