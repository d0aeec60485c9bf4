// Stand-in for the IM SDK's IMSmilyCache (com.alibaba.mobileim.utility): text with its smilies as pictures; the stand-in
// has no smilies, so the text stays as it is.
package com.alibaba.mobileim.utility;

import android.content.Context;

public class IMSmilyCache {

    private static final IMSmilyCache INSTANCE = new IMSmilyCache();

    public static IMSmilyCache getInstance() {
        return INSTANCE;
    }

    public CharSequence getSmilySpan(Context context, String text, int size, boolean bigSmily) {
        return text == null ? "" : text;
    }
}
