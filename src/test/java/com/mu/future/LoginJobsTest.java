/*
 * Robolectric tests of the login flow against the `server` fixture from AppTestBase: logging in,
 * the splash auto-login, the forgot-password chooser, registration, the SMS code countdown, and
 * the phone and ID-card password resets. Each test reaches the login screen through
 * SplashActivity. It types into fields, taps buttons, and checks field errors, toasts, the started
 * activity, the server's user records and the `local_storage` values. `requestCode` reads the code
 * the server recorded for a phone and SMS type. `passwordSet` and `onlyNewPasswordLogsIn` complete
 * a reset and prove its effect. The SMS countdown runs on the main looper, so tests call `idle`
 * and `countdownEnds` before another code can be requested on the same key.
 */
package com.mu.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.ApkResources;
import com.mu.future.activity.AgreementActivity;
import com.mu.future.activity.AppStageActivity;
import com.mu.future.activity.IdForgetPasswordActivity;
import com.mu.future.activity.LoginActivity;
import com.mu.future.activity.LoginRegisterActivity;
import com.mu.future.activity.PhoneForgetPasswordActivity;
import com.mu.future.activity.SplashActivity;
import com.mu.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs L1–L6: log in, the forgot-password chooser, register, the SMS code button, the two password resets. */
public class LoginJobsTest extends AppTestBase {

	// ---- L1 log in ----

	@Test
	public void logInStoresTheUserAndItsBalancesAndOpensTheMainStage() {
		// Fractional balances and a non-zero mature value check that stored numbers parse back
		// exactly.
		BackendServer.User extra = server.addUser("15900000021", "Pass_77");
		extra.score = 12.5;
		extra.cash = 7.25;
		extra.mature = 4;
		for (String phone : new String[] { "13800000001", "15900000021" }) {
			// The stored values are cleared each round so the splash shows the login screen rather
			// than logging in with the previous account.
			RuntimeEnvironment.getApplication().getSharedPreferences("local_storage", 0).edit().clear().commit();
			LoginActivity login = loginScreen();
			type(login, R.id.phoneNumberTxt, phone);
			type(login, R.id.passwordTxt, server.user(phone).password);
			click(login, R.id.login_button);
			// The progress dialog is already showing right after the tap. It is dismissed by the
			// time the stage has started.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog && progress.isShowing());
			AppStageActivity stage = waitForStart(AppStageActivity.class);
			assertFalse(progress.isShowing());
			BackendServer.User u = server.user(phone);
			assertTrue(stage.getIntent().getBooleanExtra("isReloadFriends", false));
			assertEquals(ApkResources.getDeviceUuid().toString(), u.lastLoginDeviceId);
			assertTrue(server.online(phone));
			// Balances are stored as text and parsed as doubles. `bank_mature` is the one value
			// stored as an int.
			assertEquals(String.valueOf(u.id), stored("userid"));
			assertEquals(phone, stored("phone"));
			assertEquals(u.score, Double.parseDouble(stored("bank_score")), 0);
			assertEquals(u.wscore, Double.parseDouble(stored("bank_wscore")), 0);
			assertEquals(u.cash, Double.parseDouble(stored("bank_cash")), 0);
			assertEquals(u.mature, storage().getInt("bank_mature", -1));
			assertEquals(u.password, stored("login_password"));
		}
	}

	@Test
	public void storedCredentialsLogInFromTheSplashAndStaleOnesReturnToTheLoginScreen() {
		login("13800000002", "abc123");
		server.user("13800000002").score = 321;
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppStageActivity stage = waitForStart(AppStageActivity.class);
		// A splash login carries isReloadFriends false, while a login from the login screen
		// carries true. Its fresh balance is stored as Double text, "321.0".
		assertFalse(stage.getIntent().getBooleanExtra("isReloadFriends", true));
		assertEquals("321.0", stored("bank_score"));

		// With the server password changed, the stored credentials fail. The splash finishes,
		// opens the login screen and shows the server's error.
		server.user("13800000002").password = "changed1";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForStart(LoginActivity.class);
		assertTrue(splash.isFinishing());
		assertEquals("用户名或密码错误", toast());

		// Even with no server answer at all, the splash still ends on the login screen.
		server.stop(); // no answer to the upgrade check either
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitForStart(LoginActivity.class);
	}

	@Test
	public void loginFieldChecksAndEachServerErrorCodeShowTheirMessage() {
		LoginActivity login = loginScreen();
		TextView phone = login.findViewById(R.id.phoneNumberTxt), pwd = login.findViewById(R.id.passwordTxt);
		String[][] fields = { { "", "abc123", "手机号不能为空" }, { "1380000000", "abc123", "您输的手机号码有误" },
				{ "13800000001", "", "密码不能为空" } };
		for (String[] f : fields) {
			// Errors are cleared each round so an error left by the previous row cannot satisfy
			// the check.
			phone.setError(null);
			pwd.setError(null);
			phone.setText(f[0]);
			pwd.setText(f[1]);
			click(login, R.id.login_button);
			// The error belongs to the password field only in the row with an empty password. The
			// other rows point at the phone field.
			TextView bad = f[1].isEmpty() ? pwd : phone;
			assertEquals(f[2], String.valueOf(bad.getError()));
			assertTrue(bad.hasFocus());
			// A field error stops the login before any request, so no progress dialog appears.
			assertNull(ShadowDialog.getLatestDialog());
		}
		server.user("13800000003").cancelled = true;
		String[][] attempts = { { "13800000001", "wrong1", "用户名或密码错误" }, { "13911112222", "abc123", "该手机号还没有注册" },
				{ "13800000003", "abc123", "账号状态异常" } };
		for (String[] a : attempts) {
			loginFails(login, a[0], a[1], a[2]);
		}
		// With the earlier wrong attempt this makes five wrong passwords for the account. After
		// that even the right password is refused with the daily limit message.
		for (int i = 0; i < 4; i++) {
			loginFails(login, "13800000001", "wrong" + i, "用户名或密码错误");
		}
		loginFails(login, "13800000001", "abc123", "您今日重试密码已超限，请明日再试");
		assertFalse(server.online("13800000001"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- L2 forgot-password chooser ----

	@Test
	public void forgetPasswordDialogOpensEachResetScreen() {
		LoginActivity login = loginScreen();
		Object[][] choices = { { R.id.reset_password_by_phone, PhoneForgetPasswordActivity.class },
				{ R.id.reset_password_by_id, IdForgetPasswordActivity.class } };
		// Each row pairs a dialog button with the screen it must open. The dialog closes on the
		// tap.
		for (Object[] c : choices) {
			click(login, R.id.resetPasswordBtn);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById((Integer) c[0]).performClick();
			assertFalse(dialog.isShowing());
			waitForStart((Class<? extends Activity>) c[1]);
		}
	}

	// ---- L3 register ----

	@Test
	public void registerWithTheSmsCodeThenTheNewAccountLogsIn() {
		LoginActivity login = loginScreen();
		String[][] accounts = { { "13900000031", "abc1234" }, { "15900000032", "Zz_9!x" } };
		for (String[] a : accounts) {
			LoginRegisterActivity reg = registerScreen(login);
			Button commit = reg.findViewById(R.id.btn_commit);
			// Submit stays disabled until the agreement box is tapped.
			assertFalse(commit.isEnabled());
			click(reg, R.id.argreeBtn);
			assertTrue(commit.isEnabled());
			click(reg, R.id.agreeText);
			waitForStart(AgreementActivity.class);
			fillRegistration(reg, a[0], a[1], a[1]);
			// SMS type "1" is the sign-up code.
			String code = requestCode(reg, a[0], "1");
			type(reg, R.id.text_regis_captcha, code);
			click(reg, R.id.btn_commit);
			waitFor(reg::isFinishing);
			assertEquals("注册成功", toast());
			assertEquals(a[1], server.user(a[0]).password);
			// The countdown must run out before the next account, because `requestCode` needs the
			// code button enabled.
			countdownEnds();
		}
		for (String[] a : accounts) {
			type(login, R.id.phoneNumberTxt, a[0]);
			type(login, R.id.passwordTxt, a[1]);
			click(login, R.id.login_button);
			waitForStart(AppStageActivity.class);
			assertTrue(server.online(a[0]));
		}
	}

	@Test
	public void registerChecksEachFieldKeepsSubmitUsableAndShowsTheServerCodes() {
		LoginActivity login = loginScreen();
		LoginRegisterActivity reg = registerScreen(login);
		click(reg, R.id.argreeBtn);
		// Each row holds phone, password, repeat, the message for the code button and the message
		// for submit. A 10-digit phone, an empty password, mismatched passwords and a digit-first
		// password are each refused on the screen.
		String[][] bad = { { "1390000004", "abc1234", "abc1234", "请检查手机号", "请检查手机号" },
				{ "13900000041", "", "", "请输入密码", "请填写密码" },
				{ "13900000041", "abc1234", "abc1235", "两次密码输入不一致", "密码输入不一致" },
				{ "13900000041", "1abcdef", "1abcdef", "请尝试字母开头的密码，长度6-12位", "请尝试字母开头的密码，长度6-12位" } };
		for (String[] b : bad) {
			fillRegistration(reg, b[0], b[1], b[2]);
			click(reg, R.id.btn_require_captcha);
			assertEquals(b[3], toast());
			assertTrue(reg.findViewById(R.id.btn_require_captcha).isEnabled());
			assertTrue(reg.findViewById(R.id.btn_commit).isEnabled());
			click(reg, R.id.btn_commit);
			assertEquals(b[4], toast());
		}
		// None of the refused rows reached the server, so no code exists for that phone.
		assertNull(server.smsCode("13900000041", "1"));
		fillRegistration(reg, "13800000001", "abc1234", "abc1234");
		// An already registered phone still receives a code. Submitting without typing it is
		// refused locally, and submitting with it is refused by the server.
		String code = requestCode(reg, "13800000001", "1");
		click(reg, R.id.btn_commit);
		assertEquals("请输入验证码", toast());
		type(reg, R.id.text_regis_captcha, code);
		registerFails(reg, "该用户已被注册");
		fillRegistration(reg, "13900000041", "abc1234", "abc1234");
		// The code was sent to the other phone, so the server calls it wrong for this one.
		type(reg, R.id.text_regis_captcha, code);
		registerFails(reg, "您输入的验证码有误");
		assertNull(server.user("13900000041"));
		server.stop();
		registerFails(reg, "出异常，请重试！");
	}

	// ---- L4 SMS code button ----

	@Test
	public void smsCountdownRunsPerKeyAndIsKeptWhenTheScreenIsLeftAndReopened() {
		// The counter is read from the application by key, which lets the count go on after the
		// register screen is closed.
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		LoginActivity login = loginScreen();
		LoginRegisterActivity reg = registerScreen(login);
		fillRegistration(reg, "13900000051", "abc1234", "abc1234");
		Button button = reg.findViewById(R.id.btn_require_captcha);
		button.performClick();
		assertEquals("获取验证码\n(120s)", button.getText().toString());
		assertFalse(button.isEnabled());
		waitFor(() -> server.smsCode("13900000051", "1") != null);
		idle(10);
		int left = app.getCaptchaCounter("signUp");
		// After 10 seconds at most 111 remain, since one tick may lag behind the looper time, as
		// the 29–30 and 9–10 checks below also allow.
		assertTrue(left <= 111);
		assertEquals("获取验证码\n(" + left + "s)", button.getText().toString());
		reg.onBackPressed();
		idle(30);
		int away = left - app.getCaptchaCounter("signUp");
		assertTrue(away == 29 || away == 30);

		LoginRegisterActivity again = registerScreen(login);
		Button resumed = again.findViewById(R.id.btn_require_captcha);
		assertFalse(resumed.isEnabled());
		// The reopened screen shows one less than the application's counter.
		assertEquals("获取验证码\n(" + (app.getCaptchaCounter("signUp") - 1) + "s)", resumed.getText().toString());
		int before = app.getCaptchaCounter("signUp");
		idle(10);
		int ticks = before - app.getCaptchaCounter("signUp");
		assertTrue(ticks == 9 || ticks == 10);

		// The phone reset counts under its own key, so its button is enabled while the sign-up
		// count still runs.
		PhoneForgetPasswordActivity reset = openReset(login, R.id.reset_password_by_phone, PhoneForgetPasswordActivity.class);
		Button other = reset.findViewById(R.id.btn_require_captcha);
		assertTrue(other.isEnabled());
		type(reset, R.id.reset_user_phone_number, "13800000002");
		assertTrue(requestCode(reset, "13800000002", "5").matches("\\d{6}"));
		assertFalse(other.isEnabled());
		// Idling to within two seconds of the sign-up end keeps that button disabled. Five more
		// seconds enable it again and reset its counter to 120, while the reset key's count goes
		// on.
		idle(app.getCaptchaCounter("signUp") - 2);
		assertFalse(resumed.isEnabled());
		idle(5);
		assertTrue(resumed.isEnabled());
		assertEquals("获取验证码", resumed.getText().toString());
		assertEquals(120, app.getCaptchaCounter("signUp"));
		assertFalse(other.isEnabled());
		assertTrue(app.getCaptchaCounter("phoneResetPw") < 120);
	}

	// ---- L5 reset by phone ----

	@Test
	public void resetByPhoneSetsTheNewPasswordAndTheOldOneNoLongerLogsIn() {
		LoginActivity login = loginScreen();
		String[][] resets = { { "13800000003", "newPw_1" }, { "13800000002", "Other99" } };
		for (String[] r : resets) {
			// A controller is built in both rounds but used only for the second account, which
			// opens the reset screen directly.
			ActivityController<PhoneForgetPasswordActivity> turned = Robolectric.buildActivity(PhoneForgetPasswordActivity.class);
			PhoneForgetPasswordActivity reset = r == resets[0] ? openReset(login, R.id.reset_password_by_phone, PhoneForgetPasswordActivity.class)
					: turned.setup().get();
			type(reset, R.id.reset_user_phone_number, r[0]);
			String code = requestCode(reset, r[0], "5");
			if (r == resets[1]) {
				// turned while the code is on its way: the pages are made again, the new first page asks no code
				reset = turned.recreate().get();
			}
			// SMS type "5" is used for the phone reset code.
			type(reset, R.id.bank_captcha, code);
			click(reset, R.id.btn_next_step);
			passwordSet(reset, r[0], r[1]);
			// The countdown is run out so the second round can request a code.
			countdownEnds();
		}
		for (String[] r : resets) {
			onlyNewPasswordLogsIn(login, r[0], r[1]);
		}
	}

	@Test
	public void resetByPhoneChecksTheFieldsAndShowsAWrongCodeOrUnknownPhone() {
		LoginActivity login = loginScreen();
		PhoneForgetPasswordActivity reset = openReset(login, R.id.reset_password_by_phone, PhoneForgetPasswordActivity.class);
		ViewPager pager = reset.findViewById(R.id.mine_user_view_pager);
		// A 10-digit number that starts with 2 is refused before any code is sent. Next is refused
		// without a code, and the pager stays on page 0.
		type(reset, R.id.reset_user_phone_number, "2380000000");
		click(reset, R.id.btn_require_captcha);
		assertEquals("手机号填写不正确", toast());
		click(reset, R.id.btn_next_step);
		assertEquals("请填写验证码", toast());
		assertEquals(0, pager.getCurrentItem());

		type(reset, R.id.reset_user_phone_number, "13800000001");
		String code = requestCode(reset, "13800000001", "5");
		// Picks whichever of two fixed codes differs from the one sent, so the code is surely
		// wrong.
		type(reset, R.id.bank_captcha, code.equals("000000") ? "111111" : "000000");
		click(reset, R.id.btn_next_step);
		// Rows hold password, repeat and expected error. The first field gets the error when it is
		// empty or has the wrong format, and the repeat field gets it otherwise.
		String[][] bad = { { "", "", "密码不能为空" }, { "123456", "123456", "密码填写不正确" }, { "abc1234", "", "密码不能为空" },
				{ "abc1234", "abc12345", "密码填写不一致" } };
		for (String[] b : bad) {
			newPassword(reset, b[0], b[1]);
			TextView field = reset.findViewById(b[2].equals("密码填写不正确") || b[0].isEmpty() ? R.id.text_new_password : R.id.text_new_password_again);
			assertEquals(b[2], String.valueOf(field.getError()));
			((TextView) reset.findViewById(R.id.text_new_password)).setError(null);
			field.setError(null);
		}
		newPassword(reset, "abc1234", "abc1234");
		// A wrong code is caught only by the server at commit. The password stays as it was and
		// commit stays usable.
		waitFor(() -> "验证码错误".equals(toast()));
		assertEquals("abc123", server.user("13800000001").password);
		assertTrue(reset.findViewById(R.id.btn_commit).isEnabled());

		countdownEnds();
		pager.setCurrentItem(0);
		// After the countdown ends and the pager returns to page 0, an unregistered phone still
		// gets a code, and the server refuses it at commit.
		type(reset, R.id.reset_user_phone_number, "13912345678");
		type(reset, R.id.bank_captcha, requestCode(reset, "13912345678", "5"));
		click(reset, R.id.btn_next_step);
		newPassword(reset, "abc1234", "abc1234");
		waitFor(() -> "该手机号未注册".equals(toast()));
		assertFalse(reset.isFinishing());
	}

	// ---- L6 reset by ID card ----

	@Test
	public void resetByIdCardValidatesTheIdThenSetsTheNewPassword() {
		LoginActivity login = loginScreen();
		String[][] resets = { { "13800000001", "Card_01" }, { "13800000002", "card02x" } };
		for (String[] r : resets) {
			// the second screen is turned first, as on a rotation: its pages are made again
			IdForgetPasswordActivity reset = r == resets[0] ? openReset(login, R.id.reset_password_by_id, IdForgetPasswordActivity.class)
					: Robolectric.buildActivity(IdForgetPasswordActivity.class).setup().recreate().get();
			ViewPager pager = reset.findViewById(R.id.mine_user_view_pager);
			type(reset, R.id.reset_user_id_card, server.user(r[0]).idCard);
			click(reset, R.id.btn_next_step);
			waitFor(() -> pager.getCurrentItem() == 1);
			assertEquals("认证成功", toast());
			passwordSet(reset, r[0], r[1]);
			onlyNewPasswordLogsIn(login, r[0], r[1]);
		}
	}

	@Test
	public void resetByIdCardRefusesAnEmptyOrUncertifiedIdAndReportsAFailedCall() {
		LoginActivity login = loginScreen();
		IdForgetPasswordActivity reset = openReset(login, R.id.reset_password_by_id, IdForgetPasswordActivity.class);
		ViewPager pager = reset.findViewById(R.id.mine_user_view_pager);
		TextView id = reset.findViewById(R.id.reset_user_id_card);
		click(reset, R.id.btn_next_step);
		// An empty ID is caught as a field error before any request.
		assertEquals("请填写身份证号", String.valueOf(id.getError()));
		String[][] bad = { { "110101199001010000", "您还未进行实名认证" }, { "310101199512120022", "出异常，请重试！" } };
		for (String[] b : bad) {
			// The server is stopped only for the second row, so its failure shows the generic
			// error instead of the certification one.
			if (b[1].startsWith("出异常")) {
				server.stop();
			}
			id.setText(b[0]);
			click(reset, R.id.btn_next_step);
			waitFor(() -> b[1].equals(toast()));
			// After each refusal the pager stays on page 0 and next stays enabled for another try.
			assertEquals(0, pager.getCurrentItem());
			assertTrue(reset.findViewById(R.id.btn_next_step).isEnabled());
		}
	}

	// ---- helpers ----

	private LoginActivity loginScreen() {
		// The splash lands on the login screen here because no working credentials are stored when
		// these tests call it.
		Robolectric.buildActivity(SplashActivity.class).setup();
		return waitForStart(LoginActivity.class);
	}

	private LoginRegisterActivity registerScreen(LoginActivity login) {
		click(login, R.id.registerBtn);
		return waitForStart(LoginRegisterActivity.class);
	}

	private <T extends Activity> T openReset(LoginActivity login, int choice, Class<T> screen) {
		click(login, R.id.resetPasswordBtn);
		// The tap goes to the chooser dialog that the reset button just opened.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return waitForStart(screen);
	}

	private void loginFails(LoginActivity login, String phone, String pwd, String message) {
		type(login, R.id.phoneNumberTxt, phone);
		type(login, R.id.passwordTxt, pwd);
		// Clearing toasts first stops an earlier identical message from satisfying the wait.
		ShadowToast.reset();
		click(login, R.id.login_button);
		waitFor(() -> message.equals(toast()));
		// The progress dialog must be gone once the failure is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private void registerFails(LoginRegisterActivity reg, String message) {
		// Clearing toasts first here too makes sure the message comes from this submit; the screen
		// must stay open after it.
		ShadowToast.reset();
		click(reg, R.id.btn_commit);
		waitFor(() -> message.equals(toast()));
		assertFalse(reg.isFinishing());
	}

	private static void fillRegistration(LoginRegisterActivity reg, String phone, String pwd, String again) {
		type(reg, R.id.text_regis_phone, phone);
		type(reg, R.id.text_regis_pass, pwd);
		type(reg, R.id.text_regis_pass_again, again);
	}

	/** Taps the screen's SMS code button and returns the code the stand-in server sent. */
	private String requestCode(Activity screen, String phone, String smsType) {
		// The button must be enabled first, since during a running countdown a tap would send
		// nothing.
		assertTrue(screen.findViewById(R.id.btn_require_captcha).isEnabled());
		click(screen, R.id.btn_require_captcha);
		waitFor(() -> server.smsCode(phone, smsType) != null);
		return server.smsCode(phone, smsType);
	}

	/** The reset screen's second page sets phone's password to pwd and closes. */
	private void passwordSet(Activity reset, String phone, String pwd) {
		newPassword(reset, pwd, pwd);
		waitFor(reset::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals(pwd, server.user(phone).password);
	}

	/** The old password abc123 no longer logs phone in; pwd does. */
	private void onlyNewPasswordLogsIn(LoginActivity login, String phone, String pwd) {
		loginFails(login, phone, "abc123", "用户名或密码错误");
		type(login, R.id.passwordTxt, pwd);
		click(login, R.id.login_button);
		waitForStart(AppStageActivity.class);
	}

	private void newPassword(Activity screen, String pwd, String again) {
		ViewPager pager = screen.findViewById(R.id.mine_user_view_pager);
		// Waits for page 1 and its password field to exist, because the second page's views may
		// appear only after the pager moves.
		waitFor(() -> pager.getCurrentItem() == 1 && screen.findViewById(R.id.text_new_password) != null);
		type(screen, R.id.text_new_password, pwd);
		type(screen, R.id.text_new_password_again, again);
		click(screen, R.id.btn_commit);
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Lets the 120 s SMS countdown run out (each tick here also takes the host's frame time). */
	private static void countdownEnds() {
		// 125 seconds cover the 120-tick count plus the ticks that lag behind the looper time.
		idle(125);
	}

	private static LocalStorage storage() {
		return BeanFactory.getBean(LocalStorage.class);
	}

	/**
	 * Reads a string from the app's LocalStorage, or null when the key is absent.
	 */
	private static String stored(String key) {
		return storage().getString(key, null);
	}
}
