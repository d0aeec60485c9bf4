// Stand-in for the IM SDK's YWIMCore and login service (com.alibaba.mobileim): one account's login state (checked with the
// backend's friendService) and connection listeners; callbacks come on the main thread.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactService;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeService;
import com.alibaba.mobileim.login.YWLoginCode;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWIMCore {

    private final String userId;
    private final String appKey;
    private final YWTribeService tribeService = new YWTribeService();
    private final List<IYWConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean loggedIn;

    YWIMCore(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    /** The account while logged in, else null. */
    public String getLoginUserId() {
        return loggedIn ? userId : null;
    }

    public String getAppKey() {
        return appKey;
    }

    public YWTribeService getTribeService() {
        return tribeService;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        listeners.add(listener);
    }

    /**
     * Logs in this kit's account once the IM server (the backend's friendService) knows it; onError(-1) when it
     * can't be asked. The stand-in keeps no IM passwords.
     */
    public void login(final YWLoginParam param, final IWxCallback cb) {
        new Thread(() -> {
            int code = userId.equals(param.getUserId()) ? 0 : YWLoginCode.LOGON_FAIL_INVALIDUSER;
            try {
                if (code == 0 && YWContactService.INSTANCE.fetch(userId) == null) {
                    code = YWLoginCode.LOGON_FAIL_INVALIDUSER;
                }
            } catch (IOException | RuntimeException e) {
                code = -1;
            }
            final int result = code;
            IMChannel.post(() -> {
                if (result != 0) {
                    cb.onError(result, "login of " + param.getUserId() + " failed");
                    return;
                }
                loggedIn = true;
                cb.onSuccess();
            });
        }, "im-login").start();
    }

    public void logout(final IWxCallback cb) {
        loggedIn = false;
        IMChannel.post(() -> cb.onSuccess());
    }

    void kickoff() {
        if (!loggedIn) {
            return;
        }
        loggedIn = false;
        IMChannel.post(() -> {
            for (IYWConnectionListener l : listeners) {
                l.onDisconnect(YWLoginCode.LOGON_FAIL_KICKOFF, "账号在其他设备登录");
            }
        });
    }
}
