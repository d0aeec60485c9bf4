// Stand-in for the IM SDK's YWAPI (com.alibaba.mobileim): the entry point; one kit per account, kept for the process.
package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.mobileim.channel.IMChannel;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {

    private static final Map<String, YWIMKit> kits = new HashMap<>();

    public static void init(Application application, String appKey) {
        IMChannel.setApplication(application);
    }

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        String key = appKey + "/" + userId;
        YWIMKit kit = kits.get(key);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            kits.put(key, kit);
        }
        return kit;
    }

    /**
     * The account logs in on another device: its kit here, if logged in, is logged out and its connection
     * listeners hear onDisconnect(YWLoginCode.LOGON_FAIL_KICKOFF, ...) on the main thread.
     */
    public static void loginOnOtherDevice(String userId, String appKey) {
        getIMKitInstance(userId, appKey).getIMCore().kickoff();
    }
}
