/*
 * Shows a pushed notification's web page. onCreate builds an HTML5WebView, loads the address taken
 * from the push payload and uses the view's layout as the screen. getUrl reads the JSON extra,
 * takes its "url" field and keeps it only when isWebUrl finds an http or https scheme; otherwise
 * it returns null.
 */
package com.mu.future.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.fm.commons.web.HTML5WebView;

import org.json.JSONException;
import org.json.JSONObject;

//推送信息展示网页
public class JPushWebView extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HTML5WebView webView = new HTML5WebView(this);
        webView.loadUrl(getUrl());
        setContentView(webView.getLayout());
    }

    private String getUrl() {
        Bundle bundle = getIntent().getExtras();
        String url = null;
        try {
            JSONObject json = new JSONObject(bundle
                    .getString(JPushInterface.EXTRA_EXTRA));
            url = json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (url != null && !isWebUrl(url)) {
            url = null;
        }
        return url;
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
