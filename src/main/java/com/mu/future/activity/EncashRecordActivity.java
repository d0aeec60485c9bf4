/*
 * Shows settlement records in three tabs for drawn, expired and repealed entries. Each tab is an
 * EncashRecordFragment built with one type string and the recordTime passed by the caller. A tab's
 * fragment is created and added on its first selection and only shown after that, so each keeps
 * its state while the others are hidden. The first tab opens on create.
 */
package com.mu.future.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mu.future.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

/**
 * 结算列表
 */

public class EncashRecordActivity extends BaseActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private View encashedBtn = null;
    private View encashAppealBtn = null;
    private View encashExpiredBtn = null;

    private Fragment drawedFragment = null;
    private Fragment expiredFragment = null;
    private Fragment repealFragment = null;

    /**
     * Month string from EncashActivity. It is null when no month was picked there and is passed to
     * every fragment.
     */
    private String recordTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encash_record);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);// 去掉默认的标题

        initViews();
        // Read before setTabSelection(0) because the first fragment is built with it.
        recordTime = this.getIntent().getStringExtra("recordTime");

        fragmentManager = getFragmentManager();

        setTabSelection(0);
    }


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


    private void initViews() {

        this.encashedBtn = findViewById(R.id.encashedBtn);
        this.encashAppealBtn = findViewById(R.id.encashAppealBtn);
        this.encashExpiredBtn = findViewById(R.id.encashExpiredBtn);

        this.encashedBtn.setOnClickListener(this);
        this.encashAppealBtn.setOnClickListener(this);
        this.encashExpiredBtn.setOnClickListener(this);
    }

    /**
     * Index 0 is DRAW, 1 is EXPIRE and 2 is REPEAL, and any other index only hides every tab.
     * Hiding all fragments and then adding or showing one in the same transaction leaves exactly
     * one tab visible.
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(fragmentTransaction);
        switch (index) {
            case 0:
                if (this.drawedFragment == null) {
                    this.drawedFragment = new EncashRecordFragment("DRAW",recordTime);
                    fragmentTransaction.add(R.id.encashTabFragment, this.drawedFragment);
                } else {
                    fragmentTransaction.show(this.drawedFragment);
                }
                break;
            case 1:
                if (this.expiredFragment == null) {
                    this.expiredFragment = new EncashRecordFragment("EXPIRE",recordTime);
                    fragmentTransaction.add(R.id.encashTabFragment, this.expiredFragment);
                } else {
                    fragmentTransaction.show(this.expiredFragment);
                }
                break;
            case 2:
                if (this.repealFragment == null) {
                    this.repealFragment = new EncashRecordFragment("REPEAL",recordTime);
                    fragmentTransaction.add(R.id.encashTabFragment, this.repealFragment);
                } else {
                    fragmentTransaction.show(this.repealFragment);
                }
                break;
        }
        fragmentTransaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Arrays.asList accepts the null fields of tabs not yet created, and the loop skips them.
        List<Fragment> fragments = Arrays.asList(this.drawedFragment,
                this.expiredFragment, this.repealFragment);
        for (Fragment fragment: fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Button order differs from tab order: the appeal button opens index 2 (REPEAL) and the
        // expired button opens index 1.
        switch (v.getId()) {
            case R.id.encashedBtn:
                setTabSelection(0);
                break;
            case R.id.encashAppealBtn:
                setTabSelection(2);
                break;
            case R.id.encashExpiredBtn:
                setTabSelection(1);
                break;
            default:
                break;
        }
    }
}
