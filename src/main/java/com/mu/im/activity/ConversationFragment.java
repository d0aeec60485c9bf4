/*
 * Lazily created process-wide holder. getFragment asks the IM kit for its conversation fragment on
 * every call, so the kit must be set; getPrepareFragment returns the single placeholder made in
 * the constructor.
 */
package com.mu.im.activity;

import android.support.v4.app.Fragment;

import com.mu.im.IMConfig;

/**
 * 默认的消息的Fragment
 */
public class ConversationFragment {

	private ConversationPrepareFragment prepareFragment;

	private ConversationFragment() {
		prepareFragment = new ConversationPrepareFragment();
	}

	public Fragment getFragment() {
		return IMConfig.getYwimKit().getConversationFragment();
	}

	public Fragment getPrepareFragment() {
		return this.prepareFragment;
	}

	public static ConversationFragment getInstance() {
		if (instance == null) {
			instance = new ConversationFragment();
		}
		return instance;
	}

	private static ConversationFragment instance;

}
