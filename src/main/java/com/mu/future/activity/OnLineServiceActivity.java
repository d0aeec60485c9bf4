/*
 * Opens the online customer service chat in a WebView with JavaScript enabled, always loading the
 * same fixed address set in onCreate. The toolbar title is hidden, and MobclickAgent gets matching
 * resume and pause calls for this screen.
 */
package com.mu.future.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.mu.future.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 在线客服
 */
public class OnLineServiceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_line_service);

        //初始化ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        WebView webView = (WebView) findViewById(R.id.service_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        String url = "http://v1.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID";
        webView.loadUrl(url);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume report here must be paired with the pause report in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
