/*
 * Bank-info menu screen that sets up the toolbar and hands two menu entries, password and phone
 * number, to menuItemClick with their target activities. It also reports resume and pause to
 * MobclickAgent for page statistics.
 */
package com.mu.future.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.mu.future.R;
import com.umeng.analytics.MobclickAgent;

public class MineBankInfoActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_bank_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
    }

    private void init() {
        // Each view id is paired with the activity class given alongside it.
        menuItemClick(findViewById(R.id.updatePasswoedTxt),
                MineBankInfoPasswordActivity.class);
        menuItemClick(findViewById(R.id.updatePhoneNumberTxt),
                MineBankInfoPhoneActivity.class);
    }




    /* 记录页面统计 */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
