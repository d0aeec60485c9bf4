/*
 * Checks that AsyncTaskUtils.execute gives each task its params as an array of the task's declared
 * param type, whether it is given no value, a single value or an Object[]. Each task returns what
 * it received, and the test reads that back through get with a five-second limit.
 */
package com.fm.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskUtilsTest {

	private static class VoidTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			// Returns the runtime class of the params array, so the test sees which array type
			// arrived.
			return params.getClass();
		}
	}

	private static class StringTask extends AsyncTask<String, Void, Object[]> {
		@Override
		protected Object[] doInBackground(String... params) {
			return params;
		}
	}

	@Test
	public void tasksGetParamsOfTheirDeclaredType() throws Exception {
		// a Void task run without params must not get an Object[] (its bridge casts to Void[])
		assertEquals(Void[].class, result(AsyncTaskUtils.execute(new VoidTask())));
		// a single String and an Object[] both arrive as String[]
		assertArrayEquals(new String[] { "a" }, (String[]) result(AsyncTaskUtils.execute(new StringTask(), "a")));
		assertArrayEquals(new String[] { "a", "b" },
				(String[]) result(AsyncTaskUtils.execute(new StringTask(), new Object[] { "a", "b" })));
	}

	private static Object result(AsyncTask<?, ?, ?> task) throws Exception {
		return task.get(5, TimeUnit.SECONDS);
	}
}
