/*
 * Checks that UIThread, after init, runs a plain posted runnable and delayed runnables on the main
 * looper. Posting a delayed runnable that equals one still pending drops the pending one, and
 * cancel removes a pending runnable that is equal to the one passed. Countdown is equal to another
 * Countdown by its key alone.
 */
package com.fm.commons.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIThreadTest {

	private final List<String> ran = new ArrayList<String>();

	/** equal by key and casting in equals, as AppApplication.CaptchaCountdown does */
	private class Countdown implements Runnable {
		final String key;
		final int n;

		Countdown(String key, int n) {
			this.key = key;
			this.n = n;
		}

		@Override
		public void run() {
			ran.add(key + n);
		}

		@Override
		public boolean equals(Object o) {
			// The count n takes no part in equality, so signUp 1 and signUp 2 are equal.
			return key.equals(((Countdown) o).key);
		}

		@Override
		public int hashCode() {
			return key.hashCode();
		}
	}

	@Test
	public void aPostedCountdownReplacesAnEqualPendingOne() {
		UIThread.init();
		UIThread.post(new Runnable() {
			@Override
			public void run() {
				ran.add("notice");
			}
		});
		UIThread.postDelayed(new Countdown("signUp", 1), 1000);
		UIThread.postDelayed(new Countdown("updatePw", 1), 1000);
		UIThread.postDelayed(new Countdown("signUp", 2), 1000L);
		Countdown other = new Countdown("excg", 1);
		UIThread.postDelayed(other, 1000);
		UIThread.cancel(new Countdown("excg", 2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// signUp1 never runs, and signUp2 runs after updatePw1 because it was posted later; excg
		// is cancelled through a different object with the same key; the two idle seconds cover
		// every 1000 ms delay.
		assertEquals(List.of("notice", "updatePw1", "signUp2"), ran);
	}
}
