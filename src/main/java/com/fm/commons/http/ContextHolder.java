/*
 * Holds one process-wide Context in a static field; get returns null until set has been called.
 */
package com.fm.commons.http;

import android.content.Context;

public class ContextHolder {

    /**
     * 获得Context
     */
    public static Context get() {
        return host;
    }
    
    /**
     * 设置Context
     * @param context
     */
    public static void set(Context context) {
        host = context;
    }
    
    private static Context host;
}
