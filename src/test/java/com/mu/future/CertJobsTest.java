/*
 * Drives the certification screens end to end under Robolectric. Each test logs a seed user in
 * through AppTestBase, waits until the stored verified level matches that user, opens the
 * certification menu from home, then opens the identity, camera or bank-card screen. Input is
 * typed into the views, and SMS codes are read from the backend server. Results are checked in
 * toasts, in the server's user record and in LocalStorage. The camera tests set the back camera's
 * preview sizes through ShadowCamera and fire the preview surface's callbacks by hand; one test
 * installs a camera shadow whose preview display fails.
 */
package com.mu.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.mu.future.activity.AppStageActivity;
import com.mu.future.activity.CameraActivity;
import com.mu.future.activity.UserCertBankActivity;
import com.mu.future.activity.UserCertInfoActivity;
import com.mu.future.activity.UserCertPreActivity;
import com.mu.future.view.IDScanRectView;
import com.mu.stub.backend.BackendServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The certification jobs A8–A11: menu, identity, the ID-card scanner, bank card. */
public class CertJobsTest extends AppTestBase {

	/**
	 * Fetched on each call: AppTestBase empties BeanFactory's bean map after every test, so a kept
	 * reference would belong to an ended run.
	 */
	private static LocalStorage storage() {
		return BeanFactory.getBean(LocalStorage.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in, waits for the verification state and opens the certification menu from home. */
	private UserCertPreActivity certMenu(String phone, int verified) {
		// Each call logs in afresh, so a8 can open the menu three times as three different users.
		AppStageActivity stage = login(phone, "abc123");
		// The -1 default keeps an unset value from passing a wait for 0; the menu is opened only
		// after the level it depends on has been stored.
		waitFor(() -> storage().getInt("verified", -1) == verified);
		click(stage, R.id.homeCerBtn);
		return waitForStart(UserCertPreActivity.class);
	}

	/**
	 * Reaches the identity screen only through a level-0 user, because certMenu waits for 0 here.
	 */
	private UserCertInfoActivity identityScreen(String phone) {
		click(certMenu(phone, 0), R.id.firstCert);
		return waitForStart(UserCertInfoActivity.class);
	}

	/**
	 * Pausing and then resuming the menu runs its onResume again, which is how the tests see it
	 * take up the level stored by the screen that just finished.
	 */
	private static void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	@Test
	public void a8MenuStatesByVerification() {
		// Level 0 enables only the identity button; level 1 enables both and ticks the first;
		// level 2 disables the first and ticks the second. A tick is the label followed by three
		// spaces and a check mark.
		UserCertPreActivity pre = certMenu("13800000003", 0);
		Button first = pre.findViewById(R.id.firstCert), second = pre.findViewById(R.id.secondCert);
		assertTrue(first.isEnabled());
		assertFalse(second.isEnabled());
		pre = certMenu("13800000002", 1);
		first = pre.findViewById(R.id.firstCert);
		second = pre.findViewById(R.id.secondCert);
		assertTrue(first.isEnabled() && second.isEnabled());
		assertEquals(pre.getString(R.string.firstCertStr) + "   ✓", first.getText().toString());
		pre = certMenu("13800000001", 2);
		first = pre.findViewById(R.id.firstCert);
		second = pre.findViewById(R.id.secondCert);
		assertFalse(first.isEnabled());
		assertTrue(second.isEnabled());
		assertEquals(pre.getString(R.string.secondCertStr) + "   ✓", second.getText().toString());
	}

	private void fillIdentity(UserCertInfoActivity a, String name, String id, String birth) {
		type(a, R.id.text_cert_name, name);
		type(a, R.id.text_cert_id, id);
		type(a, R.id.text_cert_birthdate, birth);
	}

	@Test
	public void a9IdentityVerification() {
		UserCertPreActivity pre = certMenu("13800000003", 0);
		click(pre, R.id.firstCert);
		UserCertInfoActivity a = waitForStart(UserCertInfoActivity.class);
		assertEquals("13800000003", text(a, R.id.text_cert_phone));
		// Digits 7 to 14 of the ID number are 19900307, the same date as the birth date typed
		// beside it.
		fillIdentity(a, "王五", "11010119900307123X", "1990-03-07");
		click(a, R.id.btn_require_captcha);
		// Polls until the server has issued a code for this phone under "8", then types that code.
		waitFor(() -> server.smsCode("13800000003", "8") != null);
		type(a, R.id.text_cert_captcha, server.smsCode("13800000003", "8"));
		click(a, R.id.btn_commit);
		// The success toast comes from the server's reply, so the test waits for it rather than
		// checking at once.
		waitFor(() -> "认证成功".equals(toast()));
		// On success the screen finishes; the server record, LocalStorage and the resumed menu
		// then all show level 1.
		assertTrue(a.isFinishing());
		BackendServer.User u = server.user("13800000003");
		assertEquals("NORMAL_BASIC_INFO", u.cert);
		assertEquals("11010119900307123X", u.idCard);
		assertEquals("1990-03-07", u.birthday);
		assertEquals(1, storage().getInt("verified", 0));
		assertEquals("王五", storage().getString("real_name", ""));
		assertEquals("11010119900307123X", storage().getString("id_number", ""));
		resume(pre);
		assertTrue(pre.findViewById(R.id.secondCert).isEnabled());
	}

	@Test
	public void a9IdentityRefusals() {
		UserCertInfoActivity a = identityScreen("13800000003");
		click(a, R.id.btn_require_captcha);
		// With the form empty the code request is refused on the spot: the toast is checked with
		// no wait, and the server has issued no code.
		assertEquals("请先扫描身份证", toast());
		assertNull(server.smsCode("13800000003", "8"));
		// The 2015 birth date is accepted for the code request; it is refused only at commit, and
		// after the code check.
		fillIdentity(a, "王五", "110101201503071234", "2015-03-07");
		click(a, R.id.btn_require_captcha);
		waitFor(() -> server.smsCode("13800000003", "8") != null);
		type(a, R.id.text_cert_captcha, "000000x");
		// The commit order is shown by the refusals that follow: a wrong code first, then with the
		// right code the age, then the ID already certified.
		click(a, R.id.btn_commit);
		waitFor(() -> "您输入的验证码有误".equals(toast()));
		type(a, R.id.text_cert_captcha, server.smsCode("13800000003", "8"));
		click(a, R.id.btn_commit);
		waitFor(() -> "您还未成年，不能进行认证".equals(toast()));
		// The code issued earlier is reused here; only the ID changes.
		type(a, R.id.text_cert_id, "110101199003070011");
		click(a, R.id.btn_commit);
		waitFor(() -> "您的身份证已被认证".equals(toast()));
		// None of the refusals changed the server record or the stored level.
		assertEquals("NONE", server.user("13800000003").cert);
		assertEquals(0, storage().getInt("verified", -1));
	}

	/** Brings the camera screen's surface up as Android would and returns its hint. */
	private String surfaceUp(CameraActivity cam) {
		// Each registered callback is told that the surface was created, and then the holder
		// reports a 1280x720 change, the order Android uses; the hint is read straight after.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) cam.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(0, 1280, 720);
		return text(cam, R.id.hint_text);
	}

	private static void surfaceDown(CameraActivity cam) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) cam.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// The callbacks are copied to an array first, so the loop does not walk the holder's live
		// list while they run.
		for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
			cb.surfaceDestroyed(holder);
	}

	/** The device's back camera, with these preview sizes besides Robolectric's 320x240 and 640x480. */
	private static Camera.Parameters camera(int... sizes) {
		// Clears the camera info left by earlier calls; the sizes come as width, height pairs, so
		// camera(960, 540, 1024, 576) adds two sizes.
		ShadowCamera.clearCameraInfo();
		// The tests read the preview size and focus mode the app picked back from this same
		// parameters object.
		Camera.Parameters p = Camera.open(0).getParameters();
		for (int i = 0; i < sizes.length; i += 2)
			shadowOf(p).addSupportedPreviewSize(sizes[i], sizes[i + 1]);
		return p;
	}

	@Test
	public void a10ScannerRefusedByItsLicence() {
		// 1280x720 is offered, so the app takes it with autofocus, adds the scan frame and then
		// shows the library's licence refusal as the hint.
		Camera.Parameters device = camera(1280, 720);
		UserCertInfoActivity a = identityScreen("13800000003");
		// CAMERA is granted before the click, so the scan button goes straight to the camera
		// screen; a10PermissionAndPreviewSizeRules clicks without it.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(a, R.id.btn_scan);
		CameraActivity cam = waitForStart(CameraActivity.class);
		assertEquals("抱歉，SDK未授权或授权到期", surfaceUp(cam));
		assertEquals(1280, device.getPreviewSize().width);
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, device.getFocusMode());
		// The scan frame is the root layout's third child.
		assertTrue(((android.view.ViewGroup) cam.findViewById(R.id.root)).getChildAt(2) instanceof IDScanRectView);
		surfaceDown(cam);
		// Closing the surface without a scan leaves the identity form's name empty.
		assertEquals("", text(a, R.id.text_cert_name));
	}

	@Test
	public void a10PermissionAndPreviewSizeRules() {
		UserCertInfoActivity a = identityScreen("13800000003");
		click(a, R.id.btn_scan);
		// Without the permission the click asks for CAMERA; the denial is then passed back by hand
		// under request code 1.
		assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("摄像头权限将用于实名认证时对您的身份证进行识别,请在权限对话框选择允许",
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		// None of 1280x720, 1024x576, 960x540: the library is not even started.
		Camera.Parameters device = camera();
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// Robolectric's default sizes 320x240 and 640x480 on their own are turned down as
		// unsupported.
		assertEquals("摄像头分辨率不支持！", surfaceUp(cam));
		surfaceDown(cam);
		// The larger of 960x540 and 1024x576; the licence check then refuses.
		device = camera(960, 540, 1024, 576);
		cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
		assertEquals("抱歉，SDK未授权或授权到期", surfaceUp(cam));
		// Neither default size is taken over 1024x576 either.
		assertEquals(1024, device.getPreviewSize().width);
		surfaceDown(cam);
	}

	/** A device camera that cannot show its preview on the screen's surface. */
	@Implements(Camera.class)
	public static class NoDisplayCamera extends ShadowCamera {
		/**
		 * Set to the last shadow whose setPreviewDisplay ran, so the test can ask whether that
		 * camera was released.
		 */
		static NoDisplayCamera last;

		@Implementation
		protected void setPreviewDisplay(SurfaceHolder holder) {
			last = this;
			// Camera.setPreviewDisplay declares IOException, but this shadow method declares none,
			// so raise throws it unchecked.
			CertJobsTest.<RuntimeException>raise(new IOException("no display"));
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> void raise(Throwable t) throws E {
		// The cast to E is unchecked and erased, so t leaves as it is; the caller names
		// RuntimeException as E only to satisfy the compiler.
		throw (E) t;
	}

	@Test
	@Config(shadows = NoDisplayCamera.class)
	public void a10CameraWithoutPreviewDisplayIsLetGo() {
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
		String hint = text(cam, R.id.hint_text);
		// When the preview cannot be shown, the hint stays as it was laid out and the camera is
		// released.
		assertEquals(hint, surfaceUp(cam));
		assertTrue(NoDisplayCamera.last.isReleased());
		surfaceDown(cam);
	}

	private static void touchAndType(Activity a, int id, String text) {
		// A down event at 0,0 reaches the field before its text is set.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		type(a, id, text);
	}

	@Test
	public void a11BankCardVerification() {
		UserCertPreActivity pre = certMenu("13800000002", 1);
		click(pre, R.id.secondCert);
		UserCertBankActivity a = waitForStart(UserCertBankActivity.class);
		// The stored real name is shown, and the ID number is masked except for its first two and
		// last two digits.
		assertEquals("李四", text(a, R.id.text_cert_name));
		assertEquals("31**************22", text(a, R.id.text_cert_id));
		// Commit starts disabled; the agreement button is clicked before commit.
		assertFalse(a.findViewById(R.id.btn_commit).isEnabled());
		touchAndType(a, R.id.text_cert_bank_number, "6217001234567893");
		touchAndType(a, R.id.text_cert_phone, "13912345678");
		click(a, R.id.argreeBtn);
		click(a, R.id.btn_commit);
		waitFor(() -> "认证成功".equals(toast()));
		BackendServer.User u = server.user("13800000002");
		assertEquals("NORMAL_BANK_INFO", u.cert);
		assertEquals("6217001234567893", u.bankCardNo);
		assertEquals("13912345678", u.bankPhone);
		// The bank name was never typed; it is the one the server recorded.
		assertEquals("中国建设银行", u.bankName);
		assertEquals(2, storage().getInt("verified", 0));
		assertEquals("6217001234567893", storage().getString("card_number", ""));
		// Back on the menu, level 2 turns the identity button off.
		resume(pre);
		assertFalse(pre.findViewById(R.id.firstCert).isEnabled());
	}

	@Test
	public void a11CardAndPhoneChecks() {
		click(certMenu("13800000001", 2), R.id.secondCert);
		UserCertBankActivity a = waitForStart(UserCertBankActivity.class);
		TextView card = a.findViewById(R.id.text_cert_bank_number), phone = a.findViewById(R.id.text_cert_phone);
		// A level-2 user's stored card and phone are shown masked except for the last four digits:
		// 15 stars for the 19-digit card and 7 stars for the 11-digit phone.
		assertEquals("***************6781", card.getText().toString());
		assertEquals("*******0001", phone.getText().toString());
		// Each case is an input and the field error it must raise: empty, 14 digits, and 16 digits
		// that differ from the card accepted in a11BankCardVerification only in the last digit.
		String[][] cases = {{"", "请填写银行卡号"}, {"62170012345678", "银行卡号位数不正确"}, {"6217001234567894", "银行卡号填写错误"}};
		click(a, R.id.argreeBtn);
		for (String[] c : cases) {
			touchAndType(a, R.id.text_cert_bank_number, c[0]);
			click(a, R.id.btn_commit);
			assertEquals(c[1], card.getError().toString());
		}
		click(a, R.id.argreeBtn);
		click(a, R.id.argreeBtn);
		// After two more clicks on the agreement the commit button is disabled; the performClick
		// below still runs its listener, because View.performClick does not check whether the view
		// is enabled.
		assertFalse(a.findViewById(R.id.btn_commit).isEnabled());
		// A valid 19-digit card with a 10-digit phone gives the phone-length error.
		touchAndType(a, R.id.text_cert_bank_number, "6228480000111122222");
		touchAndType(a, R.id.text_cert_phone, "1391234567");
		a.findViewById(R.id.btn_commit).performClick();
		assertEquals("手机号位数不正确", phone.getError().toString());
		// Every refusal left the server's card number unchanged.
		assertEquals("6222021000123456781", server.user("13800000001").bankCardNo);
	}

	@Test
	public void a11SecondCardInAMonthWarnsAndCostsWPoints() {
		BackendServer.User u = server.user("13800000001");
		// A bank date of now, in the server's date format, makes this the second card within a
		// month.
		u.bankDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// With 15 W points, one change costing 10 succeeds and leaves 5, too few for the second
		// change below.
		u.wscore = 15;
		click(certMenu("13800000001", 2), R.id.secondCert);
		UserCertBankActivity a = waitForStart(UserCertBankActivity.class);
		click(a, R.id.argreeBtn);
		touchAndType(a, R.id.text_cert_phone, "13912345678");
		click(a, R.id.btn_commit);
		// Cancel on the warning dialog sends nothing: after a second of looper time the bank phone
		// is unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("13800000001", u.bankPhone);
		click(a, R.id.btn_commit);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		waitFor(() -> "认证成功".equals(toast()));
		assertEquals("13912345678", u.bankPhone);
		// Only the phone was typed, so the card stays the stored one.
		assertEquals("6222021000123456781", u.bankCardNo);
		assertEquals(5, u.wscore, 0);
		assertEquals("6222021000123456781", storage().getString("card_number", ""));
		// A fresh screen for a new card; with 5 points left the 10-point change is refused with
		// the short-of-W-points toast, and the card stays.
		a = Robolectric.buildActivity(UserCertBankActivity.class).setup().get();
		click(a, R.id.argreeBtn);
		touchAndType(a, R.id.text_cert_bank_number, "6217009999888875");
		click(a, R.id.btn_commit);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		waitFor(() -> "W分不足".equals(toast()));
		assertEquals("6222021000123456781", u.bankCardNo);
	}
}
