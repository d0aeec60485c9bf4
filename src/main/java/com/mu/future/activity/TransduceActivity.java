/*
 * Screen for exchanging points at one of four levels unlocked by sign-in streaks. init turns the
 * saved longest streak into maxLevel, one level per full seven days. It gives every level above
 * maxLevel the transduce_drawed_bg background and attaches a throttled click listener to all four
 * level rows. A click on an unlocked row starts ExchangeTask with that level number. A locked row
 * only shows a toast. ExchangeTask turns the server's numeric reply into a toast and, on success,
 * raises the app-wide flag that asks for the balance to be fetched again.
 */
package com.mu.future.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.ToastUtils;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.listener.ThrottledClickListener;
import com.mu.future.logic.TransduceService;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

/**
 * 积分置换页面
 */
public class TransduceActivity extends BaseActivity {

    /**
     * Number of unlocked levels, from 0 up. Levels 1 to maxLevel can be exchanged.
     */
    private int maxLevel;

    private ImageView firstTag;
    private ImageView secondTag;
    private ImageView thirdTag;
    private ImageView fourthTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transduce);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageButton btnRecords = (ImageButton) findViewById(R.id.btn_transduce_records);
        menuItemClick(btnRecords, TransduceRecordActivity.class);

        init();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        LocalStorage storage = BeanFactory.getBean(LocalStorage.class);

        // Integer division, so a 20-day streak gives level 2 and 6 days gives 0. A missing value
        // parses as "0".
        maxLevel = Integer.parseInt(storage.getString(getString(R.string.preferences_max_signin_days), "0")) / 7;

        LinearLayout firstClass = (LinearLayout) findViewById(R.id.transduce_first_class);
        LinearLayout secondClass = (LinearLayout) findViewById(R.id.transduce_second_class);
        LinearLayout thirdClass = (LinearLayout) findViewById(R.id.transduce_third_class);
        LinearLayout fourthClass = (LinearLayout) findViewById(R.id.transduce_fourth_class);
        // Each nested check covers one more level downward, so every row above maxLevel gets the
        // background. For example, maxLevel 2 affects the third and fourth rows.
        if (maxLevel < 4) {
            fourthClass.setBackgroundResource(R.drawable.transduce_drawed_bg);
            if (maxLevel < 3) {
                thirdClass.setBackgroundResource(R.drawable.transduce_drawed_bg);
                if (maxLevel < 2) {
                    secondClass.setBackgroundResource(R.drawable.transduce_drawed_bg);
                    if (maxLevel < 1) {
                        firstClass.setBackgroundResource(R.drawable.transduce_drawed_bg);
                    }
                }
            }
        }

        // Each row gets its own listener instance, each created with a 2000 ms duration.
        for (LinearLayout linearLayout : Arrays.asList(firstClass, secondClass, thirdClass, fourthClass))
            linearLayout.setOnClickListener(new ClassClickListener(2000L));

        firstTag = (ImageView) findViewById(R.id.transduce_first_tag);
        secondTag = (ImageView) findViewById(R.id.transduce_second_tag);
        thirdTag = (ImageView) findViewById(R.id.transduce_third_tag);
        fourthTag = (ImageView) findViewById(R.id.transduce_fourth_tag);
    }

    private class ClassClickListener extends ThrottledClickListener {

        public ClassClickListener(long duration) {
            super(duration);
        }

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.transduce_first_class:
                    // The same threshold as in init, so a row with the changed background always
                    // answers with the "not enough days" toast.
                    if (maxLevel < 1) {
                        ToastUtils.showShortToast(TransduceActivity.this, "签到天数未达要求");
                    } else
                        execute(new ExchangeTask(), 1);
                    break;
                case R.id.transduce_second_class:
                    if (maxLevel < 2) {
                        ToastUtils.showShortToast(TransduceActivity.this, "签到天数未达要求");
                    } else
                        execute(new ExchangeTask(), 2);
                    break;
                case R.id.transduce_third_class:
                    if (maxLevel < 3) {
                        ToastUtils.showShortToast(TransduceActivity.this, "签到天数未达要求");
                    } else
                        execute(new ExchangeTask(), 3);
                    break;
                case R.id.transduce_fourth_class:
                    if (maxLevel < 4) {
                        ToastUtils.showShortToast(TransduceActivity.this, "签到天数未达要求");
                    } else
                        execute(new ExchangeTask(), 4);
                    break;
            }
        }
    }

    private class ExchangeTask extends AsyncTask<Integer, Void, Object> {

        @Override
        protected Object doInBackground(Integer... params) {
            return exchange(params);
        }

        protected Object exchange(Integer... args) {
            Object responseObj = null;
            try {
                TransduceService service = new TransduceService();
                responseObj = service.transduceScore(args[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseObj;
        }

        protected void onPostExecute(Object responseObj) {
            String msg = null;
            // A non-null reply that is not a number ends here without any toast.
            if (responseObj != null && !(responseObj instanceof Integer) && !(responseObj instanceof Double))
                return;
            if (responseObj != null) {
                // 错误代码
                int errorCode = ((Number) responseObj).intValue();
                // Codes 501 (not enough points), 502 and 504 (level already exchanged) and 0
                // (success) get their own messages. Every other code is reported as a failed
                // exchange.
                if (errorCode == 501)
                    msg = "积分不足";
                else if (errorCode == 502 || errorCode == 504)
                    msg = "该等级您已经置换过，不能重复置换";
                else if (errorCode == 0) {
                    msg = "置换成功";
                    // Only a successful exchange asks for the balance to be fetched again.
                    AppApplication.getInstance().ifFetchBalance = true;
                }
                else
                    msg = "置换失败";
                ToastUtils.showShortToast(TransduceActivity.this, msg);
            }
            else
                ToastUtils.showShortToast(TransduceActivity.this, "出异常，请重试！");
        }
    }
}
