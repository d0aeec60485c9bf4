/*
 * Follows the same flow as the score screen, but for bankType 1 with five type labels. onCreate
 * loads activity_user_wscore, sets up the toolbar and empty-state view, then init binds the shared
 * panel views from UserBankDetailBasicActivity and runs its setup calls in order. The month picker
 * hides its day column and stops at today. Choosing a type resets paging, updates the picker label
 * and, when a date is already set, loads page 0 through PageLoadTask.
 */
package com.mu.future.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mu.future.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class UserWScoreActivity extends UserBankDetailBasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_wscore);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        emptyPrompt = (RelativeLayout) findViewById(R.id.layout_empty_state);
        // Assigned before init, so every setup step init runs already sees this screen's bankType.
        bankType = 1;
        init();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics resume and pause calls are paired across onResume and onPause and must
        // stay together.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        // Assigned first, because initDatePicker below uses datePicker directly and would fail on
        // a null field.
        panelVeil = (LinearLayout) findViewById(R.id.panelVeil);
        cdatePanel = (LinearLayout) findViewById(R.id.cdatePanel);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        ctypePanel = (LinearLayout) findViewById(R.id.ctypePanel);

        // The panel state begins with both panels closed, before the veil and pickers are
        // initialised.
        panelState = PanelState.BOTHCLOSED;
        initPanelVeil();
        initDatePicker();
        initTypePicker();
        initScrollView();
        setAutoLoad();
    }

    @Override
    protected void initDatePicker() {
        super.initDatePicker();
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the current year, month and day, with this activity as the
        // date-change listener.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);

        // 去掉datepicker 的 day选择器
        ViewGroup viewGroup = (ViewGroup) datePicker.getChildAt(0);
        // The child indexes 0, 0 and 2 follow the picker's internal layout; if that layout has
        // another shape, the casts or getChildAt calls fail at runtime.
        ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
        viewGroup2.getChildAt(2).setVisibility(View.GONE);

        // The maximum date is now, so no later month can be picked.
        datePicker.setMaxDate(calendar.getTimeInMillis());
    }


    @Override
    protected void initTypePicker() {
        super.initTypePicker();
        List<TextView> textList = Arrays.asList(
                (TextView) findViewById(R.id.ctype1),
                (TextView) findViewById(R.id.ctype2),
                (TextView) findViewById(R.id.ctype3),
                (TextView) findViewById(R.id.ctype4),
                (TextView) findViewById(R.id.ctype5)
        );

        for (TextView t : textList) {
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The labels map to selectedType values 100, 101, 102, 104 and 105 for ctype1
                    // to ctype5. Each branch first zeroes curPageIndex and totalPage, so results
                    // for the new type start again from the first page.
                    switch (v.getId()) {
                        case R.id.ctype1:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 100;
                            break;
                        case R.id.ctype2:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 101;
                            break;
                        case R.id.ctype3:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 102;
                            break;
                        case R.id.ctype4:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 104;
                            break;
                        case R.id.ctype5:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 105;
                            break;
                    }
                    // This runs for every click after the switch: the panel closes and the picker
                    // shows the chosen label text in #3399ff.
                    collapsePanel();
                    ctypePicker.setText(((TextView) v).getText());
                    ctypePicker.setTextColor(Color.parseColor("#3399ff"));
                    // Nothing loads until a date is chosen. The curPageIndex passed here is always
                    // 0 after the switch for these five labels.
                    if (selectedDate != null) {
                        new PageLoadTask(curPageIndex)
                                .execute();
                    }
                }
            });
        }
    }
}
