/*
 * Collects storage paths, server addresses and shared session state for the IM module. Each
 * request address joins a base host with a service path, so LOCAL_REQUEST and EXTRANET_REQUEST
 * differ only in host.
 */
package com.mu.im;

import android.os.Environment;

public class Constant {

    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Ends with a slash so that file names can be appended directly.
     */
    public static final String STORE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/munion_im/images/";
    public static final String NAMESPACE = "munion_im";

    private static final String IM_BASE_URL = "http://192.168.199.233:16000/im";
    private static final String IM_EXTRANET_URL = "http://203.0.113.1:16000/im";

    private static final String MU_BASE_URL = "http://192.168.199.233:5600/mu";

    //im服务器请求地址
    public static final String LOCAL_REQUEST = IM_BASE_URL +"/remote/friendService";				//本地请求
    public static final String EXTRANET_REQUEST = IM_EXTRANET_URL + "/remote/friendService";	//外网请求

    public static final String INIT_SESSION = MU_BASE_URL + "/remote/initSession";

    /**
     * Mutable, shared across the process, and left unset by this class.
     */
    public static String SESSION_ID;

    public static final String IM_MESSAGE = "gm";

}
