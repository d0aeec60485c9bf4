/*
 * Fetches the friend list in the background as soon as the task is constructed, then stores it in
 * the ContactManager contact cache on the UI thread. A failed request yields null, and the cache
 * is then left as it was.
 */
package com.mu.im.action;

import android.content.Context;
import android.os.AsyncTask;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.util.AsyncTaskUtils;
import com.mu.im.domain.Friend;
import com.mu.im.logic.ContactManager;

import java.util.List;

/**
 * 请求好友列表数据
 */
public class LoadFriendListTask extends AbsActionSupport {

	public LoadFriendListTask(Context context){
		super(context);
		load();
	}

	private void load() {
		new BaseTask();
	}

	private class BaseTask extends AsyncTask<Void, Void, List<Friend>> {


		private ContactManager contactManager;
		
		public BaseTask(){
			contactManager=  BeanFactory.getBean(ContactManager.class);
			// Execution starts from the constructor, so contactManager is assigned first.
			AsyncTaskUtils.execute(this);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Friend> doInBackground(Void... params) {
			
			List<Friend> ret = null;
			try {
				//发送网络请求
				ret = contactManager.getFriendList();	
				// The pause runs only after a successful fetch; an exception from getFriendList
				// skips it.
				Thread.sleep(250);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(List<Friend> result) {
			super.onPostExecute(result);
			if(result!=null)
				contactManager.saveContactsCache(result);
		}
	}


}
