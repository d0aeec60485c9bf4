/*
 * Checks two input helpers against Robolectric's clock and text classes: ThrottledClickListener
 * drops clicks that come within its interval of the previous click, and DecimalInputFilter caps
 * integer and fraction digits, returning null to accept an edit, an empty string to reject an
 * insertion, or the removed text to undo a deletion.
 */
package com.mu.future.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.SystemClock;
import android.text.InputType;
import android.text.SpannableString;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputRulesTest {

	@Test
	public void throttledClickDropsClicksWithinTheIntervalOfTheLastOne() {
		final List<Long> fired = new ArrayList<Long>();
		ThrottledClickListener listener = new ThrottledClickListener(500) {
			@Override
			public void onThrottledClick(View v) {
				fired.add(SystemClock.uptimeMillis());
			}
		};
		View view = new View(RuntimeEnvironment.getApplication());
		long start = SystemClock.uptimeMillis();
		listener.onClick(view);
		// Robolectric's SystemClock.sleep advances its controlled clock instead of blocking, so
		// the uptimes are exact.
		SystemClock.sleep(400);
		listener.onClick(view);
		SystemClock.sleep(400);
		listener.onClick(view);
		SystemClock.sleep(501);
		listener.onClick(view);
		// Clicks land at 0, 400, 800 and 1301 ms: the one at 800 is dropped although it is 800 ms
		// after the last fired click, so the interval runs from the previous click, and 1301 is
		// 501 ms after 800, so it fires.
		assertEquals(2, fired.size());
		assertEquals(start, (long) fired.get(0));
		assertEquals(start + 1301, (long) fired.get(1));
	}

	@Test
	public void decimalFilterKeepsDigitLimitsAndLeavesTheFieldUnchangedOnABadEdit() {
		DecimalInputFilter filter = new DecimalInputFilter(5, 2);
		// Five integer digits are allowed, so "1234" plus "7" is accepted.
		assertNull(filter.filter("7", 0, 1, new SpannableString("1234"), 4, 4));
		assertNull(filter.filter(".5", 0, 2, new SpannableString(""), 0, 0));
		// A sixth integer digit or a third fraction digit is rejected with an empty replacement.
		assertEquals("", filter.filter("6", 0, 1, new SpannableString("12345"), 5, 5).toString());
		assertEquals("", filter.filter("4", 0, 1, new SpannableString("1.23"), 4, 4).toString());
		// A digit after a lone zero would make a leading zero, so it is rejected.
		assertEquals("", filter.filter("1", 0, 1, new SpannableString("0"), 1, 1).toString());
		// deleting the "1" of "102" would leave "02": the removed span comes back
		assertEquals("1", filter.filter("", 0, 0, new SpannableString("102"), 0, 1).toString());
		// the keyboard offers a decimal point with custom limits too
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, filter.getInputType());
	}
}
