/*
 * Drives the mine tab and the account screens through Robolectric, starting from a real login, and
 * checks the screen, the started intents, LocalStorage keys and the backend server's user record
 * after each job. Most tests begin with mine(), which logs in and opens the tab, then click
 * through to a screen and assert on its views, toasts and the server state. Failing calls are
 * reached either by stopping the server or by changing its user, and the tests then check that the
 * app kept its session and state. The phone-change tests work the two fragment pages that
 * phonePages finds, pressing through them with step().
 */
package com.mu.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.mu.future.activity.AppStageActivity;
import com.mu.future.activity.GuidanceActivity;
import com.mu.future.activity.LoginActivity;
import com.mu.future.activity.MineBankInfoActivity;
import com.mu.future.activity.MineBankInfoPasswordActivity;
import com.mu.future.activity.MineBankInfoPhoneActivity;
import com.mu.future.activity.MineBasicInfoActivity;
import com.mu.future.activity.MineCertInfoActivity;
import com.mu.future.activity.MineModifyPhoneByIdActivity;
import com.mu.future.activity.OnLineServiceActivity;
import com.mu.future.activity.SplashActivity;
import com.mu.im.IMConfig;
import com.mu.stub.backend.BackendServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The mine tab and the account jobs A1–A7, A12, from the app's start. */
public class MineJobsTest extends AppTestBase {

	/** Logs in, switches to the mine tab and waits for its header from getUser. */
	private AppStageActivity mine(String phone) {
		// Every caller logs in with abc123, and the phone picks which of the server's users logs
		// in.
		AppStageActivity stage = login(phone, "abc123");
		((RadioButton) stage.findViewById(R.id.homeUserBtn)).performClick();
		// The name, level and maturity asserts come right after this returns, so the header must
		// be filled before the stage is handed back.
		waitFor(() -> text(stage, R.id.text_mine_user_level).startsWith("Lv"));
		return stage;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This is the same read as the Activity overload, for a fragment page or list row where the
	 * root is a View.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static LocalStorage storage() {
		// The tests read keys the app writes on login, verification and logout, such as userid and
		// verified.
		return BeanFactory.getBean(LocalStorage.class);
	}

	/** The next activity the app starts. */
	private static Intent nextStarted() {
		// Robolectric takes each intent off the queue as it is read, so a second call gives the
		// next one and null once none is left; tests use null to show that no screen opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * In these confirmations the negative button is the one that carries out the action: after it,
	 * the cancel and logout tests expect the change to have happened.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void a1HeaderAndLinks() {
		// User 1 is the one with level 3, maturity 2 and, from the wait below, verified 2.
		AppStageActivity stage = mine("13800000001");
		assertEquals("张三", text(stage, R.id.text_mine_user_name));
		assertEquals("Lv3", text(stage, R.id.text_mine_user_level));
		assertEquals("成熟度：2", text(stage, R.id.text_mine_user_mature));
		click(stage, R.id.accountBasicInfoLayout);
		Intent basic = nextStarted();
		assertEquals(MineBasicInfoActivity.class.getName(), basic.getComponent().getClassName());
		assertEquals("张三", basic.getStringExtra("nick"));
		// Default 0 against the expected 1 shows that the gender extra was actually set.
		assertEquals(1, basic.getIntExtra("gender", 0));
		assertEquals("北京市朝阳区", basic.getStringExtra("address"));
		click(stage, R.id.bankInfoLayout);
		assertEquals(MineBankInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The certification row opens its screen only for a verified user (see a1a4), so the click
		// waits until verified 2 is stored.
		waitFor(() -> storage().getInt("verified", 0) == 2);
		click(stage, R.id.accountCertificationInfoLayout);
		assertEquals(MineCertInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(stage, R.id.onlineServiceLayout);
		assertEquals(OnLineServiceActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(stage, R.id.guidanceLayout);
		assertEquals(GuidanceActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The recommend row opens a dialog, not an activity, so the check is on the latest dialog
		// and its QR image view.
		click(stage, R.id.recommendLayout);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img_qr_code));
	}

	/**
	 * Pausing and then resuming drives the stage's onResume, which is where the header is read
	 * again once the edit screen is gone.
	 */
	private static void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	@Test
	public void a2EditBasicInfoShowsInTheHeader() {
		AppStageActivity stage = mine("13800000003");
		click(stage, R.id.accountBasicInfoLayout);
		MineBasicInfoActivity basic = waitForStart(MineBasicInfoActivity.class);
		type(basic, R.id.text_mine_user_nick, "王五");
		click(basic, R.id.radio_gender_female);
		type(basic, R.id.text_mine_user_address, "杭州市西湖区");
		click(basic, R.id.btn_commit);
		// The save is asynchronous, and the toast marks the server's answer, so the server's user
		// is read only after it.
		waitFor(() -> "保存成功".equals(toast()));
		BackendServer.User u = server.user("13800000003");
		assertEquals("王五", u.nick);
		// sex 2 matches the female radio picked above.
		assertEquals(2, u.sex);
		assertEquals("杭州市西湖区", u.address);
		basic.finish();
		// finish alone does not move the stage through its lifecycle here, so resume is called for
		// the new nick to show.
		resume(stage);
		waitFor(() -> text(stage, R.id.text_mine_user_name).equals("王五"));
	}

	@Test
	public void a2SetGenderIsLockedAndNickIsRequired() {
		// User 2 already has a gender, so the radios come locked with female checked.
		AppStageActivity stage = mine("13800000002");
		click(stage, R.id.accountBasicInfoLayout);
		MineBasicInfoActivity basic = waitForStart(MineBasicInfoActivity.class);
		assertEquals("李四", text(basic, R.id.text_mine_user_nick));
		assertFalse(basic.findViewById(R.id.radio_gender_male).isEnabled());
		assertTrue(((RadioButton) basic.findViewById(R.id.radio_gender_female)).isChecked());
		// An empty nick is refused before any call, so the toast is read without waiting.
		type(basic, R.id.text_mine_user_nick, "");
		click(basic, R.id.btn_commit);
		assertEquals("请填写昵称", toast());
		type(basic, R.id.text_mine_user_nick, "小李");
		// An empty address is allowed and is stored on the server as an empty string.
		type(basic, R.id.text_mine_user_address, "");
		click(basic, R.id.btn_commit);
		waitFor(() -> "保存成功".equals(toast()));
		assertEquals("小李", server.user("13800000002").nick);
		assertEquals(2, server.user("13800000002").sex);
		assertEquals("", server.user("13800000002").address);
	}

	@Test
	public void a3CancelTheAccount() {
		AppStageActivity stage = mine("13800000003");
		click(stage, R.id.accountBasicInfoLayout);
		MineBasicInfoActivity basic = waitForStart(MineBasicInfoActivity.class);
		click(basic, R.id.btn_mine_cancellation);
		// Confirming sends the cancellation; on success the app clears userid and opens the login
		// screen.
		confirm();
		LoginActivity login = waitForStart(LoginActivity.class);
		assertEquals("注销成功", toast());
		assertTrue(server.user("13800000003").cancelled);
		assertEquals("", storage().getString("userid", ""));
		// The cancelled account's old password must now be refused by the server at login.
		type(login, R.id.phoneNumberTxt, "13800000003");
		type(login, R.id.passwordTxt, "abc123");
		click(login, R.id.login_button);
		waitFor(() -> "账号状态异常".equals(toast()));
	}

	@Test
	public void a3RefusedOrFailedLogoffKeepsTheAccount() {
		// A spending record for user 3 makes the server refuse the logoff with its own message.
		server.addEncash("13800000003", 10, 1, 1);
		AppStageActivity stage = mine("13800000003");
		click(stage, R.id.accountBasicInfoLayout);
		MineBasicInfoActivity basic = waitForStart(MineBasicInfoActivity.class);
		click(basic, R.id.btn_mine_cancellation);
		confirm();
		waitFor(() -> "您已有消费记录，无法注销".equals(toast()));
		// With the server stopped, the second try fails on the network and gives the generic error
		// toast.
		server.stop();
		click(basic, R.id.btn_mine_cancellation);
		confirm();
		waitFor(() -> "出异常，请重试！".equals(toast()));
		assertFalse(server.user("13800000003").cancelled);
		// userid 3 stays stored and no login screen starts, so neither failure logs the user out.
		assertEquals("3", storage().getString("userid", ""));
		assertNull(nextStarted());
	}

	@Test
	public void a4CertificationInfoMasked() {
		AppStageActivity stage = mine("13800000001");
		// The certification screen reads data stored once verification is known, hence the wait
		// for verified 2.
		waitFor(() -> storage().getInt("verified", 0) == 2);
		click(stage, R.id.accountCertificationInfoLayout);
		MineCertInfoActivity info = waitForStart(MineCertInfoActivity.class);
		assertEquals("1", text(info, R.id.text_user_id));
		assertEquals("张三", text(info, R.id.text_user_name));
		// The ID keeps two leading and two trailing digits around 14 stars (18 characters), the
		// card keeps its last four after 15 stars, and the phone its last four after 7.
		assertEquals("11**************11", text(info, R.id.text_user_idcard));
		assertEquals("1990-03-07", text(info, R.id.text_user_birth));
		assertEquals("中国工商银行", text(info, R.id.text_user_bank_name));
		assertEquals("***************6781", text(info, R.id.text_user_credit_card));
		assertEquals("*******0001", text(info, R.id.text_user_bank_phone));
	}

	@Test
	public void a4MaskingOfA16DigitCardAndOfMissingBankData() {
		BackendServer.User u = server.user("13800000002");
		// Giving user 2 a cert value and bank data on the server lets its bank fields be masked.
		u.cert = "NORMAL_BANK_INFO";
		u.bankCardNo = "6217001234567899";
		u.bankName = "中国建设银行";
		u.bankPhone = "13912345678";
		AppStageActivity stage = mine("13800000002");
		waitFor(() -> storage().getInt("verified", 0) == 2);
		click(stage, R.id.accountCertificationInfoLayout);
		MineCertInfoActivity info = waitForStart(MineCertInfoActivity.class);
		assertEquals("31**************22", text(info, R.id.text_user_idcard));
		// The 16-digit card still gets 15 stars, 15 + 4 = 19 characters, so the star run does not
		// follow the card's length.
		assertEquals("***************7899", text(info, R.id.text_user_credit_card));
		assertEquals("*******5678", text(info, R.id.text_user_bank_phone));
		// Identity only: no bank data to mask.
		storage().remove(java.util.Arrays.asList("card_number", "bank_phone"));
		// A new instance is built because the one already shown read storage when it was created.
		info = Robolectric.buildActivity(MineCertInfoActivity.class).setup().get();
		assertEquals("31**************22", text(info, R.id.text_user_idcard));
		assertEquals("", text(info, R.id.text_user_credit_card));
		assertEquals("加载部分实名信息失败\n需要重新认证缺失的信息", toast());
	}

	@Test
	public void a1a4NewUserHeaderAndNoCertificationInfo() {
		// Changing the server's user before login shows that the header takes nick and level from
		// the server.
		server.user("13800000003").nick = "王五";
		server.user("13800000003").level = 2;
		AppStageActivity stage = mine("13800000003");
		assertEquals("王五", text(stage, R.id.text_mine_user_name));
		assertEquals("Lv2", text(stage, R.id.text_mine_user_level));
		assertEquals("成熟度：0", text(stage, R.id.text_mine_user_mature));
		// Default -1 tells apart a verified value not yet written from an unverified 0.
		waitFor(() -> storage().getInt("verified", -1) == 0);
		click(stage, R.id.accountCertificationInfoLayout);
		assertEquals("未进行实名认证", toast());
		// With verified 0 the row only toasts and starts nothing.
		assertNull(nextStarted());
	}

	/**
	 * Both the password job and the phone job start from the bank info screen of the given user.
	 */
	private MineBankInfoActivity bankInfo(String phone) {
		AppStageActivity stage = mine(phone);
		click(stage, R.id.bankInfoLayout);
		return waitForStart(MineBankInfoActivity.class);
	}

	/**
	 * Fills old, new and confirm in that order; the captcha field is left to the caller.
	 */
	private void fillPassword(Activity a, String old, String pw, String confirm) {
		type(a, R.id.text_old_password, old);
		type(a, R.id.text_new_password, pw);
		type(a, R.id.text_password_confirm, confirm);
	}

	@Test
	public void a5ChangeThePasswordWithSms() {
		click(bankInfo("13800000002"), R.id.updatePasswoedTxt);
		MineBankInfoPasswordActivity a = waitForStart(MineBankInfoPasswordActivity.class);
		fillPassword(a, "abc123", "Newpass1", "Newpass1");
		click(a, R.id.btn_require_captcha);
		// smsCode stays null until the app has asked for a type 2 code, so the wait shows the
		// request reached the server.
		waitFor(() -> server.smsCode("13800000002", "2") != null);
		type(a, R.id.text_password_captcha, server.smsCode("13800000002", "2"));
		click(a, R.id.btn_commit);
		// A changed password ends the session: login opens, userid is cleared, and the new
		// password then logs in as user 2.
		waitForStart(LoginActivity.class);
		assertEquals("修改成功，请重新登录", toast());
		assertEquals("Newpass1", server.user("13800000002").password);
		assertEquals("", storage().getString("userid", ""));
		login("13800000002", "Newpass1");
		assertEquals("2", storage().getString("userid", ""));
	}

	@Test
	public void a5PasswordChecksAndServerRefusals() {
		click(bankInfo("13800000003"), R.id.updatePasswoedTxt);
		MineBankInfoPasswordActivity a = waitForStart(MineBankInfoPasswordActivity.class);
		TextView old = a.findViewById(R.id.text_old_password), pw = a.findViewById(R.id.text_new_password),
				confirm = a.findViewById(R.id.text_password_confirm), captcha = a.findViewById(R.id.text_password_captcha);
		// Each local check sets an error on its own field and makes no call, so the errors are
		// read right after the click.
		click(a, R.id.btn_require_captcha);
		assertEquals("密码不能为空", old.getError().toString());
		fillPassword(a, "abc123", "123456", "123456");
		click(a, R.id.btn_require_captcha);
		// 123456 starts with a digit, so the letter-first 6–12 rule rejects it even though its
		// length fits.
		assertEquals("请尝试6-12位字母开头的密码（可包含数字和_!@#）", pw.getError().toString());
		fillPassword(a, "abc123", "Newpass1", "Newpass2");
		click(a, R.id.btn_commit);
		// The mismatch of the two new passwords is checked on commit, not on the captcha request.
		assertEquals("两次密码输入不一致", confirm.getError().toString());
		fillPassword(a, "abc123", "Newpass1", "Newpass1");
		click(a, R.id.btn_commit);
		assertEquals("验证码不能为空", captcha.getError().toString());
		// None of the refusals above sent an SMS.
		assertNull(server.smsCode("13800000003", "2"));
		click(a, R.id.btn_require_captcha);
		waitFor(() -> server.smsCode("13800000003", "2") != null);
		type(a, R.id.text_password_captcha, "x");
		click(a, R.id.btn_commit);
		waitFor(() -> "验证码不正确".equals(toast()));
		fillPassword(a, "wrong1", "Newpass1", "Newpass1");
		// With the right code but a wrong old password, the server refuses on the password and
		// keeps abc123.
		type(a, R.id.text_password_captcha, server.smsCode("13800000003", "2"));
		click(a, R.id.btn_commit);
		waitFor(() -> "原密码错误".equals(toast()));
		assertEquals("abc123", server.user("13800000003").password);
		// a failed call gives the button back for another try
		server.stop();
		click(a, R.id.btn_commit);
		// The commit button is disabled while a call runs, so waiting for it to be enabled again
		// shows the failed call released it.
		waitFor(() -> a.findViewById(R.id.btn_commit).isEnabled());
	}

	/** The two pages of the phone screen: the old number's and the new one's. */
	private View[] phonePages(MineBankInfoPhoneActivity a) {
		// The old number's page comes filled with the bound phone and the new one's comes empty,
		// which picks each slot, so fragment order does not matter.
		View[] pages = new View[2];
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			pages[text(f.getView(), R.id.reset_user_phone_number).isEmpty() ? 1 : 0] = f.getView();
		return pages;
	}

	/**
	 * Sets the page's captcha and presses its next button.
	 */
	private void step(View page, String captcha) {
		((TextView) page.findViewById(R.id.bank_captcha)).setText(captcha);
		page.findViewById(R.id.btn_next_step).performClick();
	}

	@Test
	public void a6ChangeTheBoundPhone() {
		click(bankInfo("13800000002"), R.id.updatePhoneNumberTxt);
		waitForStart(MineBankInfoPhoneActivity.class);
		// the screen is recreated (e.g. turned) and restores its two pages
		MineBankInfoPhoneActivity a = Robolectric.buildActivity(MineBankInfoPhoneActivity.class).setup().recreate().get();
		View[] p = phonePages(a);
		assertEquals("13800000002", text(p[0], R.id.reset_user_phone_number));
		// Type 3 codes go to the old phone and type 4 codes to the new one.
		p[0].findViewById(R.id.btn_require_captcha).performClick();
		waitFor(() -> server.smsCode("13800000002", "3") != null);
		step(p[0], server.smsCode("13800000002", "3"));
		// A right old-phone code moves the pager to the new number's page.
		assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.mine_user_view_pager)).getCurrentItem());
		((TextView) p[1].findViewById(R.id.reset_user_phone_number)).setText("13900000002");
		p[1].findViewById(R.id.btn_require_captcha).performClick();
		waitFor(() -> server.smsCode("13900000002", "4") != null);
		step(p[1], server.smsCode("13900000002", "4"));
		waitFor(() -> "修改成功".equals(toast()));
		// After the change the server finds the user by the new number and finds no user under the
		// old one.
		assertEquals("13900000002", server.user("13900000002").phone);
		assertNull(server.user("13800000002"));
	}

	@Test
	public void a6PhoneChecksAndServerRefusals() {
		click(bankInfo("13800000003"), R.id.updatePhoneNumberTxt);
		MineBankInfoPhoneActivity a = waitForStart(MineBankInfoPhoneActivity.class);
		View[] p = phonePages(a);
		TextView newPhone = p[1].findViewById(R.id.reset_user_phone_number);
		// An empty captcha is refused on the old page without a call.
		step(p[0], "");
		assertEquals("验证码不能为空", ((TextView) p[0].findViewById(R.id.bank_captcha)).getError().toString());
		// Idling three seconds lets whatever the last press scheduled run out before the next
		// press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A made-up old code passes this page; the server rejects it only at the final step, with
		// the old-code error.
		step(p[0], "123456");
		newPhone.setText("12345");
		p[1].findViewById(R.id.btn_require_captcha).performClick();
		// Five digits is not a phone number, so no captcha is asked for.
		assertEquals("请检查手机号是否填写正确", newPhone.getError().toString());
		// This is user 1's number, so once both codes are right the server refuses it as already
		// in use.
		newPhone.setText("13800000001");
		p[1].findViewById(R.id.btn_require_captcha).performClick();
		waitFor(() -> server.smsCode("13800000001", "4") != null);
		step(p[1], server.smsCode("13800000001", "4"));
		waitFor(() -> "原手机号验证码不正确".equals(toast()));
		p[0].findViewById(R.id.btn_require_captcha).performClick();
		waitFor(() -> server.smsCode("13800000003", "3") != null);
		// Back returns from the new page to the old one, where the real old code is entered.
		a.findViewById(R.id.backBtn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		step(p[0], server.smsCode("13800000003", "3"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		step(p[1], server.smsCode("13800000001", "4"));
		waitFor(() -> "新手机号已被使用".equals(toast()));
		// The refusal leaves user 3's phone unchanged.
		assertEquals("13800000003", server.user("13800000003").phone);
	}

	@Test
	public void a7LogOut() {
		AppStageActivity stage = mine("13800000002");
		// The IM login must be in place first, so that its removal by logout can be seen.
		waitFor(() -> IMConfig.getYwimKit().getLoginService().getLoginUserId() != null);
		click(stage, R.id.exitBtn);
		confirm();
		waitForStart(LoginActivity.class);
		assertEquals("", storage().getString("userid", ""));
		assertEquals("", storage().getString("login_password", ""));
		assertNull(IMConfig.getYwimKit().getLoginService().getLoginUserId());
		// The splash no longer logs in by itself.
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitForStart(LoginActivity.class);
		// After five idle seconds nothing has followed the login screen, so the splash did not
		// move on to the stage.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(nextStarted());
	}

	@Test
	public void a12ModifyPhoneByIdShowsItsLayout() {
		// Login gives the screen a session; the test only checks that its toolbar inflated.
		login("13800000001", "abc123");
		MineModifyPhoneByIdActivity a = Robolectric.buildActivity(MineModifyPhoneByIdActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.my_toolbar));
	}
}
