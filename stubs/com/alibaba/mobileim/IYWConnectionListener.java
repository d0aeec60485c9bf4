// Stand-in for the IM SDK's IYWConnectionListener (com.alibaba.mobileim): the connection's state; onDisconnect with
// YWLoginCode.LOGON_FAIL_KICKOFF when the account logged in elsewhere.
package com.alibaba.mobileim;

public interface IYWConnectionListener {
    void onReConnecting();

    void onReConnected();

    void onDisconnect(int code, String info);
}
