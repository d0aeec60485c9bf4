/*
 * Adds a friend on a background thread and reports the outcome. Constructing the task starts it:
 * load creates BaseTask, whose constructor hands itself to AsyncTaskUtils.execute. The worker
 * calls ContactManager.addFriend. On the UI thread an Integer or Double result is read as a status
 * code; any other result is parsed as Friend JSON, which leads to a cache update and a
 * CONTACT_ADD_COMPLETE broadcast.
 */
package com.mu.im.action;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.util.AsyncTaskUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mu.im.BroadCastAction;
import com.mu.im.domain.Friend;
import com.mu.im.logic.ContactManager;

import java.lang.reflect.Type;

/**
 * 添加好友
 */
public class AddFriendTask extends AbsActionSupport {
	
	private Friend friend;
	private Gson gson;

	public AddFriendTask(Context context, Friend friend) {
		super(context);
		this.friend = friend;
		gson = new Gson();
		load();
	}
	
	private void load() {
		new BaseTask();
	}

	private class BaseTask extends AsyncTask<Void, Void, Object> {
		
		private ContactManager contactManager;
		
		public BaseTask() {
			// contactManager must be set before execute, since doInBackground uses it.
			contactManager = BeanFactory.getBean(ContactManager.class);
			AsyncTaskUtils.execute(this);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("");
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object result = null;
			try {
				//发送网络请求
				result = contactManager.addFriend(friend);
			} catch (Exception e) {
				// Any failure in the request leaves result null, which onPostExecute reports as an
				// error.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
            dismissProgress();
			if(result == null) {
				// the request failed or brought nothing back
				showNotice("添加好友异常, code = null");
				return;
			}
			String data = String.valueOf(result);
			if(result instanceof Integer || result instanceof Double){
				String message;
				// A Double code such as 900.0 becomes the string "900.0", is parsed back and
				// truncated to 900 before the switch.
				switch ((int)Double.valueOf(data).doubleValue()) {
				case 900:
					message = "你们已经是好友,code = 900";
					break;

				case 0:
					message = "添加成功, code = 0";
					break;

				case 1:
					message = "添加失败, code = 1";
					break;
					
				case 901:
					message = "你要添加的好友不存在, code = 901";
					break;

				default:
					message = "添加好友异常, code = null";
					break;
				}
				showNotice(message);
			}else{
				Type type = new TypeToken<Friend>(){}.getType();
				Friend f = gson.fromJson(data, type);
				if(f!=null){
					// The cache receives the friend given to the constructor; the parsed f serves
					// only as the success check.
					contactManager.saveContactsCache(friend);
					showNotice("添加好友成功");
					Intent intent = new Intent();
					intent.setAction(BroadCastAction.CONTACT_ADD_COMPLETE);
					getContext().sendBroadcast(intent);
				}
			}	
		}
	}

}
