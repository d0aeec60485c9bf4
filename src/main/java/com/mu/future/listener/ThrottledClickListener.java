/*
 * Passes a click on to onThrottledClick only when the same view's previous click was more than
 * intervalMillis earlier, tracking times per view in a WeakHashMap.
 */
package com.mu.future.listener;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * OnClickListener增强类
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
	
	private final long intervalMillis;

	private Map<View, Long> lastClickTimes;
	
	public ThrottledClickListener(long intervalMillis) {
		super();
		this.intervalMillis = intervalMillis;
		this.lastClickTimes = new WeakHashMap<View, Long>();
	}

	@Override
	public void onClick(View v) {
		Long previousClickTimestamp = lastClickTimes.get(v);
		long currentTimestamp = SystemClock.uptimeMillis();
		
		// Suppressed clicks also reset the time, so with 500 ms, taps at 0, 300 and 700 fire only
		// at 0.
		lastClickTimes.put(v, currentTimestamp);
		if(previousClickTimestamp == null
				|| (currentTimestamp - previousClickTimestamp) > intervalMillis) {
			onThrottledClick(v);
		}
	}
	
	public abstract void onThrottledClick(View v);

}
