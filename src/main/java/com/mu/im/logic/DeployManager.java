/*
 * loginIm sets up the IM kit and attaches the shared connection listener to its core once. It then
 * optionally starts a friend-list reload and logs in. logoutIm logs out of the current kit.
 * Kick-off disconnects go out to every listener added through addKickoffListener.
 */
package com.mu.im.logic;

import com.alibaba.mobileim.IYWConnectionListener;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginCode;
import com.fm.commons.http.ContextHolder;
import com.mu.im.IMConfig;
import com.mu.im.action.LoadFriendListTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IM登录、退出以及被踢下线的通知
 */
public class DeployManager {

	/**
	 * Copy-on-write, so a listener can be added while a kick-off notification is looping over the
	 * list.
	 */
	private List<IMKickoffListener> kickoffListeners = new CopyOnWriteArrayList<IMKickoffListener>();
	/**
	 * Cores that already carry connectionListener, so a repeated login on the same core does not
	 * register it twice.
	 */
	private Set<YWIMCore> listenedCores = new HashSet<YWIMCore>();

	private IYWConnectionListener connectionListener = new IYWConnectionListener() {
		@Override
		public void onDisconnect(int code, String info) {
			// Only the kick-off code is reported; other disconnects and the reconnect events are
			// ignored.
			if (code == YWLoginCode.LOGON_FAIL_KICKOFF) {
				for (IMKickoffListener listener : kickoffListeners) {
					listener.onKickoff();
				}
			}
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onReConnected() {
		}
	};

	public void addKickoffListener(IMKickoffListener listener) {
		kickoffListeners.add(listener);
	}

	/**
	 * @param imAccount IM账号（"mu"+uuid）
	 * @param userId    框架的用户id
	 * @param isReloadFriends 是否从服务器重新获取好友列表
	 */
	public void loginIm(String imAccount, String userId, boolean isReloadFriends, IMCallback callback) {
		IMConfig.initIMKit(imAccount, userId);
		YWIMKit kit = IMConfig.getYwimKit();
		YWIMCore core = kit.getIMCore();
		if (listenedCores.add(core)) {
			core.addConnectionListener(connectionListener);
		}
		if (isReloadFriends) {
			// The task is only constructed here, and no reference to it is kept; this happens
			// before the login call below.
			new LoadFriendListTask(ContextHolder.get());
		}
		kit.getLoginService().login(YWLoginParam.createLoginParam(imAccount, userId), forward(callback));
	}

	public void logoutIm(IMCallback callback) {
		YWIMKit kit = IMConfig.getYwimKit();
		if (kit == null) {
			// With no kit there is no session to end, so the callback gets success at once.
			callback.onSuccess();
			return;
		}
		kit.getLoginService().logout(forward(callback));
	}

	// The SDK calls back on the main thread, so the callback is handed on as it comes.
	private static IWxCallback forward(final IMCallback callback) {
		return new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				callback.onSuccess(result);
			}

			@Override
			public void onProgress(int progress) {
				callback.onProgress(progress);
			}

			@Override
			public void onError(int code, String info) {
				callback.onError(code, info);
			}
		};
	}
}
