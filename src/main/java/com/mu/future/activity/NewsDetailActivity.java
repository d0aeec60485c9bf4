/*
 * Shows one news article in a WebView with JavaScript enabled, loading the address passed in the
 * starting intent's "onLineUrl" extra. The intent must carry extras, because getExtras is read
 * without a null check. MobclickAgent is told of each resume and pause.
 */
package com.mu.future.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.mu.future.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 资讯详情
 */
public class NewsDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        //初始化ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        WebView webView = (WebView) findViewById(R.id.news_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getExtras().getString("onLineUrl");
        webView.loadUrl(url);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
