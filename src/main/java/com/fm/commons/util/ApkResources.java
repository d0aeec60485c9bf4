package com.fm.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fm.commons.http.ContextHolder;

import java.util.UUID;

/**
 * @功能描述: 本应用的设备 UUID、版本号和字符串资源
 */
public class ApkResources {

    private static final String PREFS = "apk_resources";
    private static final String KEY_UUID = "device_uuid";

    private static UUID deviceUuid;

    /** 首次运行时生成设备 UUID 并保存，以后沿用 */
    public static synchronized void generateUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, id).commit();
        }
        deviceUuid = UUID.fromString(id);
    }

    public static synchronized UUID getDeviceUuid() {
        if (deviceUuid == null) {
            generateUUID(ContextHolder.get());
        }
        return deviceUuid;
    }

    public static int getVersionCode() {
        Context context = ContextHolder.get();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getString(int resId) {
        return ContextHolder.get().getString(resId);
    }
}
