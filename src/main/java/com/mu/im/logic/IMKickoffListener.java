/*
 * Implemented by whatever must react when DeployManager reports that the IM account was kicked
 * off.
 */
package com.mu.im.logic;

/**
 * 账号在其他客户端登录（被踢下线）时通知
 */
public interface IMKickoffListener {

	void onKickoff();
}
