// Stand-in for the IM SDK's YWLoginParam (com.alibaba.mobileim): who logs in.
package com.alibaba.mobileim;

public class YWLoginParam {

    private final String userId;

    private YWLoginParam(String userId) {
        this.userId = userId;
    }

    /** The stand-in keeps no IM passwords: the password is not checked. */
    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId);
    }

    public String getUserId() {
        return userId;
    }
}
