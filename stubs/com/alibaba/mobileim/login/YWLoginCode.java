// Stand-in for the IM SDK's YWLoginCode (com.alibaba.mobileim.login): login and disconnect codes.
package com.alibaba.mobileim.login;

public class YWLoginCode {
    public static final int LOGON_FAIL_INVALIDUSER = 1;
    public static final int LOGON_FAIL_KICKOFF = 2;
}
