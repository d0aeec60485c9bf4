/*
 * Shows a paged list of entries for one bank type, filtered by a month chosen on a DatePicker and
 * a type chosen from a panel of four labels. onCreate sets the layout, toolbar and empty-state
 * view, fixes bankType at 0, then runs init. init binds the panel views inherited from
 * UserBankDetailBasicActivity before the setup calls that follow. Picking a type resets paging
 * and, once a date is also set, starts a PageLoadTask from page 0.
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

public class UserScoreActivity extends UserBankDetailBasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_score);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        emptyPrompt = (RelativeLayout) findViewById(R.id.layout_empty_state);
        // Set before init, so every setup step init runs sees this screen's value; the sibling
        // screen uses 1 here.
        bankType = 0;
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session start is paired with MobclickAgent.onPause in onPause, so each
        // resume has a matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        // These fields must be assigned before the init calls below, because initDatePicker here
        // calls datePicker.init directly and would throw NullPointerException if datePicker were
        // still unset.
        panelVeil = (LinearLayout) findViewById(R.id.panelVeil);
        cdatePanel = (LinearLayout) findViewById(R.id.cdatePanel);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        ctypePanel = (LinearLayout) findViewById(R.id.ctypePanel);

        // The panel state starts with both panels closed before the veil and pickers are wired up.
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
        // The picker opens on today's year, month and day, with this activity registered as the
        // date-change listener.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);

        // 去掉datepicker 的 day选择器
        ViewGroup viewGroup = (ViewGroup) datePicker.getChildAt(0);
        // The picker's internal view tree is walked by index (first child, its first child, then
        // the child at index 2), so this relies on the platform picker keeping that layout.
        ViewGroup viewGroup2 = (ViewGroup) viewGroup.getChildAt(0);
        viewGroup2.getChildAt(2).setVisibility(View.GONE);

        // The latest selectable date is the current moment, so no future month can be chosen.
        datePicker.setMaxDate(calendar.getTimeInMillis());
    }

    @Override
    protected void initTypePicker() {
        super.initTypePicker();
        List<TextView> textList = Arrays.asList(
                (TextView) findViewById(R.id.ctype1),
                (TextView) findViewById(R.id.ctype2),
                (TextView) findViewById(R.id.ctype3),
                (TextView) findViewById(R.id.ctype4)
        );

        for (TextView t : textList) {
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each label maps to a fixed selectedType value (ctype1 to 3, ctype2 to 1,
                    // ctype3 to 2, ctype4 to 5). Every branch also zeroes curPageIndex and
                    // totalPage, so the new type is paged from the first page instead of
                    // continuing the old type's count.
                    switch (v.getId()) {
                        case R.id.ctype1:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 3;
                            break;
                        case R.id.ctype2:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 1;
                            break;
                        case R.id.ctype3:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 2;
                            break;
                        case R.id.ctype4:
                            curPageIndex = 0;
                            totalPage = 0;
                            selectedType = 5;
                            break;
                    }
                    // These steps run for every click after the switch: the panel collapses and
                    // the picker label takes the clicked text in #3399ff.
                    collapsePanel();
                    ctypePicker.setText(((TextView) v).getText());
                    ctypePicker.setTextColor(Color.parseColor("#3399ff"));
                    // A load starts only once a date has been chosen too; with selectedDate null
                    // the type is just remembered. PageLoadTask receives curPageIndex, which is 0
                    // after the switch.
                    if (selectedDate != null) {
                        new PageLoadTask(curPageIndex)
                                .execute();
                    }
                }
            });
        }
    }
}
