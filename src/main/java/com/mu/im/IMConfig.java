/*
 * Sets up and holds the process-wide IM state. init runs with the Application; initIMKit runs
 * after login to fill the shared User and create the YWIMKit that getYwimKit returns. initIMKit
 * relies on init having created the User first. toImAccount and toUUID convert between framework
 * ids and IM ids by adding or stripping a two-character prefix.
 */
package com.mu.im;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.wxlib.util.SysUtil;
import com.fm.commons.http.ContextHolder;
import com.fm.commons.thread.UIThread;
import com.mu.im.custom.CustomDeploy;
import com.mu.im.domain.User;
import com.mu.im.logic.LocalModule;
import com.mu.im.logic.RequestConfig;

public class IMConfig {

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static User user;
    private static YWIMKit ywimKit;

    public static void init(Application application){
        SysUtil.setApplication(application);
        // In the TCMS service process setup stops here, so user and the other modules stay
        // uninitialised in that process.
        if (SysUtil.isTCMSServiceProcess(application)) {
            return;
        }
        //初始化IM API
        YWAPI.init(application, APP_KEY);

        //初始化im请求
        RequestConfig.setFriendsRequestByModeInEncrypt(RequestConfig.LOCAL, false);

        //定制化设置
        CustomDeploy.initCustom();

        //创建内存中的User实体
        user = new User();

        //初始化异步
        UIThread.init();

        //初始化上下文
        ContextHolder.set(application);

        //初始化本地SD以及存储各种资源的路径
        LocalModule.init();
    }

    //登录后初始化IM KIT API
    public static void initIMKit(String uid,String userId){
        // uid is expected to carry the two-character IM prefix: for "mu42" the host id becomes
        // "42".
        user.setHostId(uid.substring(2));
        // userId is parsed as a number and rounded, so "42.0" gives 42; a non-numeric string
        // throws NumberFormatException.
        double id = Double.valueOf(userId);
        user.setHostUserId(Math.round(id));
        ywimKit = YWAPI.getIMKitInstance(uid, APP_KEY);
        ywimKit.setEnableNotification(true);
    }

    public static YWIMKit getYwimKit(){
        return ywimKit;
    }

    public static User getUser(){
        return user;
    }

    public static String getAppKey(){
        return APP_KEY;
    }

    //将框架的userid映射为IM的userid
    public static String toImAccount(String userId){
        return "mu"+userId;
    }

    //将IM的userid映射为框架的userid
    public static String toUUID(String imUserId){
        // Strips the first two characters whatever they are, reversing toImAccount: "mu42" gives
        // "42".
        return imUserId.substring(2);
    }

}
