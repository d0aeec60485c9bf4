// Stand-in for the IM SDK's IMPrefsTools (com.alibaba.mobileim.utility): the SDK's preferences.
package com.alibaba.mobileim.utility;

import android.content.Context;

public class IMPrefsTools {

    public static String getStringPrefs(Context context, String key, String defValue) {
        return context.getSharedPreferences("ywPrefs", Context.MODE_PRIVATE).getString(key, defValue);
    }
}
