package com.fm.commons.util;

/**
 * @功能描述: 运行时设置（如 channel、channel_sub、server），取自系统属性 "mu." + key；未设置时为 null
 */
public class LocalConfig {

    public static String get(String key) {
        return System.getProperty("mu." + key);
    }
}
