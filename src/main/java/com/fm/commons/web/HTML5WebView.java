package com.fm.commons.web;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * @功能描述: 支持 HTML5（JavaScript、DOM 存储、全屏视频）的 WebView；getLayout() 为放入界面的根布局
 */
public class HTML5WebView extends WebView {

    private final FrameLayout layout;
    private final FrameLayout fullScreen;

    public HTML5WebView(Context context) {
        super(context);
        layout = new FrameLayout(context);
        fullScreen = new FrameLayout(context);
        fullScreen.setVisibility(View.GONE);
        layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(fullScreen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            private CustomViewCallback callback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback cb) {
                callback = cb;
                fullScreen.addView(view);
                fullScreen.setVisibility(View.VISIBLE);
                HTML5WebView.this.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                fullScreen.removeAllViews();
                fullScreen.setVisibility(View.GONE);
                HTML5WebView.this.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
            }
        });
    }

    public View getLayout() {
        return layout;
    }
}
