/*
 * Builds the channel label from the "channel" and "channel_sub" entries that LocalConfig reads
 * once, when the class loads.
 */
package com.mu.future;

import com.fm.commons.util.LocalConfig;

public class ChannelConfig {
	public static final String CHANNEL = LocalConfig
			.get("channel");

	public static final String CHANNEL_SUB = LocalConfig
			.get("channel_sub");

	/**
	 * Returns "dev" when no channel is set, the channel alone when there is no sub-channel, and
	 * both joined by '_' otherwise, e.g. "a" and "b" give "a_b".
	 */
	public static String getFullChannel() {
		String fullChannel = "dev";
		
		if (CHANNEL == null) {
			return fullChannel;
		}
		
		fullChannel = CHANNEL;
		
		if (CHANNEL_SUB != null) {
			fullChannel = CHANNEL + '_' + CHANNEL_SUB;
		}
		
		return fullChannel;
	}
}
