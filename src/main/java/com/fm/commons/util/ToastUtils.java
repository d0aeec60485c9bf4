package com.fm.commons.util;

import android.content.Context;
import android.widget.Toast;

/**
 * @功能描述: 显示短/长 Toast
 */
public class ToastUtils {

    /** 消息为 null 时不显示 */
    public static void showShortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        if (msg != null) {
            Toast.makeText(context, msg, duration).show();
        }
    }
}
