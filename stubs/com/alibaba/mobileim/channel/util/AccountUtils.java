// Stand-in for the IM SDK's AccountUtils (com.alibaba.mobileim.channel.util).
package com.alibaba.mobileim.channel.util;

public class AccountUtils {

    /** The stand-in serves one site only, so its P2P conversation ids are the bare user ids. */
    public static String getShortUserID(String longUserId) {
        return longUserId;
    }
}
