// Stand-in for the IM SDK's YWIMImageUtils (com.alibaba.mobileim.utility): decoded resource pictures, cached.
package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.mobileim.channel.IMChannel;

import java.util.HashMap;
import java.util.Map;

public class YWIMImageUtils {

    private static final Map<Integer, Bitmap> cache = new HashMap<>();

    public static synchronized Bitmap getFromCacheOrDecodeResource(int resId) {
        Bitmap bitmap = cache.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(IMChannel.getApplication().getResources(), resId);
            cache.put(resId, bitmap);
        }
        return bitmap;
    }
}
