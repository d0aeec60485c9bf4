package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's Android client (cn.jpush.android.api.JPushInterface). There is no push server here, so
 * nothing is ever pushed: a notification being opened is the broadcast ACTION_NOTIFICATION_OPENED carrying the
 * push's custom fields as a JSON string under EXTRA_EXTRA, sent within the app.
 */
public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** The real client connects to its push server here; there is none to connect to. */
    public static void init(Context context) {
    }

    /** The real client counts the activity's use here (for its statistics); nothing is counted. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
