/*
 * Drives the app's start jobs end to end under Robolectric against a stub backend: the enforced
 * upgrade download and install hand-off, a session lost through the heartbeat, logging in again,
 * an IM kick-off, opened push notifications and the downloader demo's failure path. Most tests
 * start an activity or send a broadcast, let the main looper run, then read from Robolectric's
 * shadows what the app started, showed or loaded. waitForIntent and offline are shared steps: the
 * first drains started activities until one matches, and the second delivers a Kill intent and
 * checks that the resulting dialog ends the stage. When a test restarts the backend it replaces
 * the server field, so later steps use the new instance.
 */
package com.mu.future;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.mobileim.YWAPI;
import com.android.downloader.DemoActivity;
import com.android.downloader.dialog.DownLoaderDialog;
import com.mu.future.activity.AppStageActivity;
import com.mu.future.activity.SplashActivity;
import com.mu.future.web.JPushWebView;
import com.mu.im.IMConfig;
import com.mu.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Predicate;

/** The app's start jobs S2–S6 (S1 is in AppStartTest). */
public class StartJobsTest extends AppTestBase {

	/**
	 * Each check drains every activity start recorded so far and keeps the last match, so starts
	 * that don't match are consumed and can't be read later; the one-element array lets the lambda
	 * hand its result out.
	 */
	private Intent waitForIntent(Predicate<Intent> match) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (match.test(next)) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * A missing Kill extra counts as false, so only intents that carry it as true match.
	 */
	private static boolean kill(Intent i) {
		return i.getBooleanExtra("Kill", false);
	}

	/** The offline dialog AppStageActivity shows for a Kill intent (singleTask: it comes through onNewIntent); "好" ends the stage. */
	private static void offline(AppStageActivity stage, Intent kill) {
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(stage, kill);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的账号在其他客户端登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.findViewById(android.R.id.button1).performClick();
		// Idling runs whatever the click posted to the main looper before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(stage.isFinishing());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void enforcedUpgradeDownloadsTheServersApkAndHandsItToTheInstaller() throws Exception {
		// Raising the lowest allowed version above the app's own makes the splash treat the
		// upgrade as enforced.
		server.state.settings.lowestVersion = 2; // the app is version 1
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Blocks until the splash hands the downloaded apk to a viewer.
		Intent install = waitForIntent(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		shadowOf(Looper.getMainLooper()).idle();
		splash.pause().resume(); // back from the installer: the apk is neither fetched nor handed over again
		shadowOf(Looper.getMainLooper()).idle();
		// Null proves that resuming started nothing after the install intent was drained.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://com.mu.future.fileprovider", install.getData().toString().replaceFirst("/[^/]+/mu-upgrade.apk$", ""));
		File apk = new File(Environment.getExternalStorageDirectory(), "FileDownloader/mu-upgrade.apk");
		// The downloaded file must match the stub backend's apk byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/mu-upgrade.apk")), Files.readAllBytes(apk.toPath()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DownLoaderDialog);
		// The progress dialog still exists but is hidden once the download is done, and its texts
		// keep the final state.
		assertFalse(dialog.isShowing());
		assertEquals("mu-upgrade.apk", text(dialog, com.android.downloader.R.id.tvFileName));
		assertEquals("0.0M/0.0M", text(dialog, com.android.downloader.R.id.tvdownloadProgress));
		assertEquals("100.0%", text(dialog, com.android.downloader.R.id.tvPercent));
	}

	@Test
	public void heartbeatLostToALoginElsewhereSendsTheUserOffline() {
		AppStageActivity stage = login("13800000001", "abc123");
		server.loginElsewhere("13800000001", "another-phone");
		// Advancing the main looper's clock by ten seconds lets scheduled heartbeat work run and
		// notice the takeover.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		offline(stage, waitForIntent(StartJobsTest::kill));
	}

	@Test
	public void heartoffLogsInAgainOrReportsNoNetwork() {
		login("13800000001", "abc123");
		int port = server.port();
		server.stop();
		server = BackendServer.start(port); // a server that has forgotten the session
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The app has to log in again by itself, which the fresh server sees as the user coming
		// online.
		waitFor(() -> server.online("13800000001"));

		server.stop();
		// With the server stopped, the heartoff broadcast can't reach it, so the app reports no
		// network by toast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.mu.mufuture.heartoff"));
		waitFor(() -> "无网络连接，请检查网络设置".equals(toast()));
		// Restarting on the same port leaves the server field holding a running instance again.
		server = BackendServer.start(port);
	}

	@Test
	public void imKickoffShowsTheOfflineDialog() {
		AppStageActivity stage = login("13800000003", "abc123");
		// Simulates the IM service reporting the account logged in on another device, keyed by the
		// user's uuid mapped to an IM account.
		YWAPI.loginOnOtherDevice(IMConfig.toImAccount(server.user("13800000003").uuid), IMConfig.getAppKey());
		offline(stage, waitForIntent(StartJobsTest::kill));
	}

	@Test
	public void openedPushShowsItsWebPageButNoOtherScheme() {
		Application app = RuntimeEnvironment.getApplication();
		String page = server.url() + "/mu/article/1";
		// Both URLs arrive the same way as JSON in the push extra, but only the backend's http
		// page may load.
		for (String url : new String[] { page, "file:///sdcard/page.html" }) {
			app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
					.putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + url + "\"}"));
			JPushWebView view = waitForStart(JPushWebView.class);
			// The WebView is the first child of the layout the activity set as its content.
			ViewGroup layout = (ViewGroup) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
			WebView web = (WebView) layout.getChildAt(0);
			// A null last-loaded URL shows that the file URL was never loaded.
			assertEquals(url.equals(page) ? page : null, shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void demoDownloadReportsItsFailureByToast() {
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		// no network here: the demo's fixed host on the internet is not tried
		ConnectivityManager cm = (ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(demo, com.android.downloader.R.id.button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统更新", shadowOf(dialog).getTitle().toString());
		// Confirming the update dialog starts the download, which fails while offline.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载失败,请检查网络".equals(toast()));
		Dialog progress = ShadowDialog.getLatestDialog();
		// Back on the progress dialog must dismiss it.
		progress.onBackPressed();
		assertFalse(progress.isShowing());
	}
}
