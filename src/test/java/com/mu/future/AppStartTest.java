package com.mu.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.util.ApkResources;
import com.mu.future.activity.AppStageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

	@Test
	public void appStartsAndASeedUserReachesTheMainStage() {
		assertSame(RuntimeEnvironment.getApplication(), ContextHolder.get());
		AppStageActivity stage = login("13800000001", "abc123");
		assertEquals("13800000001", server.user("13800000001").phone);
		// the device id made at the start is the one the server saw logging in
		assertEquals(ApkResources.getDeviceUuid().toString(), server.user("13800000001").lastLoginDeviceId);
	}
}
