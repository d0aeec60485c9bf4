/*
 * Polls the heartbeat endpoint in a loop. scheduleHeartbeat posts a runnable to the UI thread
 * after 10000 ms, and that runnable starts an AsyncTask that calls checkHeartbeat in the
 * background. Status 1 schedules the next poll, 0 broadcasts the heartoff action, and any other
 * value ends the loop silently. Each call to scheduleHeartbeat starts its own loop.
 */
package com.mu.future.logic;

import android.content.Intent;
import android.os.AsyncTask;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.http.JsonRpcClient;
import com.fm.commons.thread.UIThread;
import com.fm.commons.util.AsyncTaskUtils;

public class HeartbeatService {

	private JsonRpcClient client = new JsonRpcClient("https://rpc.service.example/mu/heartbeat", AppConfig.debugMode);

	public void scheduleHeartbeat() {
		UIThread.postDelayed(heartbeatRunnable, 10000L);
	}

	private Runnable heartbeatRunnable = new Runnable() {

		@Override
		public void run() {
			AsyncTaskUtils.execute(new HeartbeatTask());
		}
	};

	private class HeartbeatTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return fetchHeartbeatStatus(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleHeartbeatResult(result);
		}

		protected Integer fetchHeartbeatStatus(Void... params) {
			int status;
			try {
				// If the reply is null, intValue throws and the catch turns that into 0, so a null
				// reply and a failed call both lead to the heartoff broadcast.
				status = client.invoke("checkHeartbeat", new Object[0], Integer.class).intValue();
			} catch (Exception e) {
				e.printStackTrace();
				status = 0;
			}
			return status;
		}

		protected void handleHeartbeatResult(Integer status) {
			super.onPostExecute(status);
			if (status == 0) {
				Intent intent = new Intent();
				intent.setAction("com.mu.mufuture.heartoff");
				ContextHolder.get().sendBroadcast(intent);
			} else if (status == 1) {
				scheduleHeartbeat();
			}
		}
	}
}
