package com.mu.future;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mu.future.activity.AppStageActivity;
import com.mu.future.activity.LoginActivity;
import com.mu.future.activity.SplashActivity;
import com.mu.im.IMConfig;
import com.mu.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the app as Android would under Robolectric, against the stand-in backend on 127.0.0.1: the
 * server setting {@code mu.server} points every JSON-RPC URL of the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start(0);
		System.setProperty("mu.server", server.url());
	}

	@After
	public void stopBackend() {
		// the setting stays on this machine, so a call still under way goes nowhere else
		server.stop();
		endProcess();
	}

	/**
	 * Each test stands for a run of the app in a new process: the statics that a process would lose
	 * (beans, IM kits and the app's conversation fragment) are dropped, so no listener of an earlier run fires.
	 */
	private static void endProcess() {
		try {
			clear(Class.forName("com.fm.commons.logic.BeanFactory"), "beans");
			clear(Class.forName("com.alibaba.mobileim.YWAPI"), "kits");
			clear(Class.forName("com.alibaba.mobileim.aop.AdviceBinder"), "advices");
			set(Class.forName("com.mu.im.activity.ConversationFragment"), "instance");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		((Map<?, ?>) field.get(null)).clear();
	}

	private static void set(Class<?> owner, String name) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper, with its clock, while background tasks finish, until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				Thread.sleep(5);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app starts an activity of the given class and brings it up as Android would. */
	protected <T extends Activity> T waitForStart(Class<T> cls) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** From the app's start: the splash, the login screen, then the main stage of that user. */
	protected AppStageActivity login(String phone, String password) {
		sendLogin(phone, password);
		AppStageActivity stage = waitForStart(AppStageActivity.class);
		waitFor(() -> IMConfig.getYwimKit().getIMCore().getLoginUserId() != null);
		return stage;
	}

	/** From the app's start: the splash, then the login screen, where the user's phone and password are sent. */
	protected void sendLogin(String phone, String password) {
		Robolectric.buildActivity(SplashActivity.class).setup();
		enter(waitForStart(LoginActivity.class), phone, password);
	}

	/** Logs out through the mine tab's exit button and logs in another user. */
	protected AppStageActivity relogin(AppStageActivity stage, String phone) {
		click(stage, R.id.homeUserBtn);
		click(stage, R.id.exitBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		enter(waitForStart(LoginActivity.class), phone, "abc123");
		return waitForStart(AppStageActivity.class);
	}

	private static void enter(LoginActivity login, String phone, String password) {
		type(login, R.id.phoneNumberTxt, phone);
		type(login, R.id.passwordTxt, password);
		login.findViewById(R.id.login_button).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/**
	 * The latest toast, passing over the contacts tab's "联系人已更新", which the IM part shows whenever
	 * the friend list reloads in the background.
	 */
	protected static String toast() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = shown.size() - 1; i >= 0; i--) {
			String text = ReflectionHelpers.getField(shadowOf(shown.get(i)), "text");
			if (!"联系人已更新".equals(text)) {
				return text;
			}
		}
		return null;
	}
}
