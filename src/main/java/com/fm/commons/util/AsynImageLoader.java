package com.fm.commons.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.fm.commons.thread.UIThread;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @功能描述: 异步加载网络图片，加载中或失败时显示默认图
 */
public class AsynImageLoader {

    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public void showImageAsyn(final ImageView imageView, final String url, int defaultResId) {
        imageView.setTag(url);
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(defaultResId);
        if (url == null || url.length() == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                UIThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表项可能已被复用于别的图片
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
