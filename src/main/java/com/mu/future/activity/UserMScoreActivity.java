/*
 * Lists score records page by page using the date and type panels, the list and the loading state
 * inherited from UserBankDetailBasicActivity. Choosing a type resets paging and reloads only once
 * a date has been picked. At idle on the last row, the next page is fetched while pages remain.
 * The balance header fades out while scrolling down and back in while scrolling up.
 */
package com.mu.future.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.mu.future.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Calendar;

public class UserMScoreActivity extends UserBankDetailBasicActivity {
    private LinearLayout balanceViewContainer;
    private int mLastFirstVisibleItem = 0;
    private Direction scrollDirection = Direction.NOT_SPECIFIED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_mscore);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        emptyPrompt = (RelativeLayout) findViewById(R.id.layout_empty_state);
        // Selects which ledger the base class loads. It is set before init so any loading started
        // from the panels uses it.
        bankType = 2;

        init();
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

    private void init() {
        panelVeil = (LinearLayout) findViewById(R.id.panelVeil);
        cdatePanel = (LinearLayout) findViewById(R.id.cdatePanel);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        ctypePanel = (LinearLayout) findViewById(R.id.ctypePanel);
        // Both filter panels start closed, and the panel setup below starts from this state.
        panelState = PanelState.BOTHCLOSED;

        initPanelVeil();
        initDatePicker();
        initTypePicker();
        initScrollView();
        setAutoLoad();

        // The balance shown is the cached value from LocalStorage and is not refreshed while this
        // screen is open.
        String balance = BeanFactory.getBean(LocalStorage.class).getString(
                getString(R.string.preferences_bank_mscore), "");
        ((TextView) findViewById(R.id.text_mscore_balance)).setText(balance);

        balanceViewContainer = (LinearLayout) findViewById(R.id.layout_mscore_balance);
        Button exchangeButton = (Button) findViewById(R.id.btn_mscore_exchange);
        Button exchangeRecordButton = (Button) findViewById(R.id.btn_mscore_exchange_record);

        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserMScoreActivity.this, MScoreExchangeActivity.class);
                // The exchange screen receives the value stored under the cash key as its
                // "balance" extra.
                String balance = BeanFactory.getBean(LocalStorage.class).getString(getString(R.string.preferences_bank_cash), "");
                intent.putExtra("balance", balance);
                startActivity(intent);
            }
        });

        exchangeRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserMScoreActivity.this, ExchangeRecordActivity.class));
            }
        });
    }

    @Override
    protected void initDatePicker() {
        super.initDatePicker();

        Calendar cal = Calendar.getInstance();
        // Starts the picker at today, with this activity as the date-change listener.
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
        // Goes down two levels of the picker's own view hierarchy and hides the third child there.
        // This depends on the platform's internal DatePicker layout, and a different structure
        // would cause a ClassCastException or a NullPointerException here.
        ViewGroup viewGroup = (ViewGroup) datePicker.getChildAt(0);
        viewGroup = (ViewGroup) viewGroup.getChildAt(0);
        View view = viewGroup.getChildAt(2);
        view.setVisibility(View.GONE);
        // Limits selection to the current moment, so future dates cannot be chosen.
        datePicker.setMaxDate(cal.getTimeInMillis());
    }

    @Override
    protected void initTypePicker() {
        super.initTypePicker();

        TextView ctype1 = (TextView) findViewById(R.id.ctype1);
        TextView ctype2 = (TextView) findViewById(R.id.ctype2);
        TextView ctype3 = (TextView) findViewById(R.id.ctype3);
        TextView ctype4 = (TextView) findViewById(R.id.ctype4);
        TextView ctype5 = (TextView) findViewById(R.id.ctype5);
        TextView ctype6 = (TextView) findViewById(R.id.ctype6);

        for (TextView ctypeView : Arrays.asList(ctype1, ctype2, ctype3, ctype4, ctype5, ctype6)) {
            ctypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each type sets its own selectedType code, and every branch resets
                    // curPageIndex and totalPage to 0 so paging starts over for the new filter.
                    switch (v.getId()) {
                        case R.id.ctype1:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 203;
                            break;
                        case R.id.ctype2:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 202;
                            break;
                        case R.id.ctype3:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 204;
                            break;
                        case R.id.ctype4:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 205;
                            break;
                        case R.id.ctype5:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 206;
                            break;
                        case R.id.ctype6:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 201;
                            break;
                    }

                    collapsePanel();
                    ctypePicker.setText(((TextView) v).getText());
                    ctypePicker.setTextColor(Color.parseColor("#3399ff"));

                    // With no date picked yet, the choice is only remembered. The load happens
                    // once both filters are set.
                    if (selectedDate != null) {
                        new PageLoadTask(curPageIndex).execute();
                    }
                }
            });
        }
    }

    @Override
    protected void setAutoLoad() {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //Do nothing
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Direction is found by comparing the first visible row with its value at the
                // previous scroll-state change, not on every scroll frame.
                final int currentFirstVisibleItem = list.getFirstVisiblePosition();

                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                    // The animation starts only when the direction changes, so repeated downward
                    // flings do not restart the fade. setFillAfter keeps the header hidden after
                    // the fade ends.
                    if (scrollDirection != Direction.SCROLL_DOWN) {
                        // Scrolling down
                        Animation fadeAnimation = AnimationUtils.loadAnimation(UserMScoreActivity.this,
                                R.anim.fade_out);
                        fadeAnimation.setFillAfter(true);
                        balanceViewContainer.startAnimation(fadeAnimation);
                        scrollDirection = Direction.SCROLL_DOWN;
                    }
                } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                    if (scrollDirection != Direction.SCROLL_UP) {
                        // Scrolling up
                        Animation fadeAnimation = AnimationUtils.loadAnimation(UserMScoreActivity.this,
                                R.anim.fade_in);
                        fadeAnimation.setFillAfter(true);
                        balanceViewContainer.startAnimation(fadeAnimation);
                        scrollDirection = Direction.SCROLL_UP;
                    }
                }

                // The next page loads only when scrolling has stopped with the last row visible.
                // For example, curPageIndex 1 and totalPage 3 loads page 2, while curPageIndex 3
                // loads nothing.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (list.getLastVisiblePosition() == list.getCount()-1) {
                        if (curPageIndex < totalPage && !loading) {
                            // loading is set before the task starts, so another idle event at the
                            // bottom cannot queue a duplicate page request.
                            loading = true;
                            UserMScoreActivity.this.execute(new PageLoadTask(curPageIndex + 1));
                        }
                    }
                }
                // Saved on every state change, so the next call compares against the latest first
                // visible row.
                mLastFirstVisibleItem = currentFirstVisibleItem;
            }
        });
    }
}
