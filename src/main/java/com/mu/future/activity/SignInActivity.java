/*
 * Shows this month's sign-in calendar and signs the user in for today. Signed days are kept as an
 * integer bitmask in LocalStorage, where bit 0 is the 1st of the month, and in memory as that
 * mask's binary string, signDaysDecode. init reads the cached mask and draws it. FetchRecordsTask
 * runs only when the app-wide ifFetchSignRec flag is set; it rebuilds the mask from the server and
 * saves it together with the longest streak. A click on today's date runs SignInTask, which sets
 * today's bit in the stored mask and raises ifFetchSignRec, so the next opening rebuilds the mask
 * from the server.
 */
package com.mu.future.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.ConnectionUtils;
import com.fm.commons.util.TimeUtils;
import com.fm.commons.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.listener.ThrottledClickListener;
import com.mu.future.logic.SignInService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 每日签到
 */
public class SignInActivity extends BaseActivity {

    /**
     * Both lists are filled in day order, so index d-1 holds the date label and the sign mark for
     * day d.
     */
    private List<TextView> calendarDate;
    private List<ImageView> calendarSign;
    /**
     * Binary text of the mask whose last character is day 1, e.g. "101" means days 1 and 3 are
     * signed.
     */
    private String signDaysDecode;
    private DateClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // One listener is shared by every date label, so the 2000 ms throttle covers all of them
        // together.
        clickListener = new DateClickListener(2000L);

        init();
        // Without the flag set, the screen shows only the cached mask from init.
        if (AppApplication.getInstance().ifFetchSignRec)
            new FetchRecordsTask().execute();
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
        // 设置日期
        TextView tvDateToday = (TextView) findViewById(R.id.text_sign_date_today);
        SimpleDateFormat sdf = new SimpleDateFormat("y" + "年" + "M" + "月" + "d" + "日");
        tvDateToday.setText(sdf.format(new Date()));

        calendarDate = new ArrayList<>();
        calendarSign = new ArrayList<>();
        LocalStorage storage = BeanFactory.getBean(LocalStorage.class);

        // 查看签到记录是否属于此月
        int loadedSignRecords = Integer.parseInt(storage.getString(getString(R.string
                .preferences_signin_records), "0"));
        // Date.getMonth() is zero-based. The default is the current month, so when no month was
        // ever saved the cached mask counts as this month's.
        int thisMonth = new Date().getMonth();
        if (thisMonth == Integer.parseInt(storage.getString("last_sign_month", thisMonth + "")))
            signDaysDecode = Integer.toBinaryString(loadedSignRecords);
        else
            signDaysDecode = "0";
        // Saving the month now makes next month's first visit decode the old mask as "0". The
        // stored mask itself is not cleared here.
        storage.put("last_sign_month", thisMonth + "");
        // Each day takes two consecutive view IDs, a date and then a mark, so the starting offset
        // is doubled as well.
        int firstDayInMonth = TimeUtils.firstDayInMonth() * 2;

        // 日期与签到标记的控件ID交替排列，最低位对应1号
        int days = TimeUtils.dayOfMonth() * 2;
        // i steps by two view IDs per day, and i/2+1 is the day number, e.g. i=4 labels day 3.
        for (int i = 0; i < days; i = i + 2) {
            TextView tvDate = (TextView) findViewById(R.id.textView1 + i + firstDayInMonth);
            tvDate.setText(String.valueOf(i / 2 + 1));
            tvDate.setOnClickListener(clickListener);
            calendarDate.add(tvDate);

            ImageView imgSign = (ImageView) findViewById(R.id.imageView1 + i + firstDayInMonth);
            // The mask is read from the right. With "101", day 1 (i/2=0) reads charAt(2)='1' and
            // day 3 reads charAt(0)='1'. Days beyond the string's length stay unmarked.
            if (i / 2 < signDaysDecode.length()
                    && signDaysDecode.charAt(signDaysDecode.length() - i / 2 - 1) == '1')
                imgSign.setBackgroundResource(R.drawable.sign_in_blue_circle);
            calendarSign.add(imgSign);
        }
    }

    private class DateClickListener extends ThrottledClickListener {

        public DateClickListener(long duration) {
            super(duration);
        }

        @Override
        public void onThrottledClick(View v) {
            // The label text is the day number, so only today's label starts a sign-in, and it
            // passes that number to the task.
            if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == Integer.parseInt(((TextView) v).getText().toString())) {
                new SignInTask().execute(((TextView) v).getText().toString());
            } else {
                ToastUtils.showShortToast(ContextHolder.get(), "请在当日签到");
            }
        }
    }

    public class FetchRecordsTask extends AsyncTask<Void, Void, Object> {

        protected Object fetchRecords(Void... voids) {
            Object responseObj = null;
            try {
                responseObj = new SignInService().listSignInHis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseObj;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return fetchRecords(params);
        }

        protected void onPostExecute(Object responseObj) {
            // The result is cast to a Gson JsonArray, so the service must return one here.
            if (responseObj != null && !((JsonArray) responseObj).isJsonNull()) {
                JsonArray rec = (JsonArray) responseObj;
                // One slot per day from the 1st up to today, all starting at 0.
                List signDays = new ArrayList<>(Collections.nCopies(new Date().getDate(), 0));
                for (JsonElement signDay : rec) {
                    // Gson's toString() keeps the quotes around a string value, so characters 6–7
                    // of that quoted text are parsed as the day number and then made zero-based.
                    signDays.set(Integer.valueOf(((JsonObject) signDay).get("date").toString().substring(6, 8)) - 1, 1);
                }
                signDaysDecode = "";
                for (int i = 0; i < signDays.size(); i++) {
                    // Each day is prepended, so day 1 ends up rightmost. For example, [1,0,1]
                    // becomes "101".
                    signDaysDecode = signDays.get(i).toString().concat(signDaysDecode);
                }
                drawAndSave();
            }
        }
    }

    /**
     * 绘制已签到，以及保存到本地
     */
    private void drawAndSave() {
        for (int i = 0; i < signDaysDecode.length(); i++) {
            if (signDaysDecode.charAt(signDaysDecode.length() - i - 1) == '1')
                calendarSign.get(i).setBackgroundResource(R.drawable.sign_in_blue_circle);
        }
        // Parsed as base 2. Even 31 signed days fit in the 31 value bits of a positive int.
        int loadedSignRecords = Integer.parseInt(signDaysDecode, 2);
        // The longest run of consecutive signed days is saved as the max sign-in days, which the
        // exchange screen divides by 7.
        int continuousDays = countConsecutiveOnes(loadedSignRecords);
        BeanFactory.getBean(LocalStorage.class).put(
                new String[]{
                        getString(R.string.preferences_max_signin_days),
                        getString(R.string.preferences_signin_records)
                },
                new Object[]{
                        continuousDays,
                        loadedSignRecords
                });
        AppApplication.getInstance().ifFetchBalance = true;
        // Clearing the flag stops later openings from refetching until a new sign-in sets it
        // again.
        AppApplication.getInstance().ifFetchSignRec = false;
    }

    private class SignInTask extends AsyncTask<String, Void, Object> {
        int day;

        @Override
        protected Object doInBackground(String... params) {
            return signIn(params);
        }

        protected Object signIn(String... args) {
            Object responseObj = null;
            try {
                // 获取设备ID和IP地址
                String deviceId = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                // The day comes from the clicked label's text, and onPostExecute later reads it to
                // pick the mark to draw.
                day = Integer.parseInt(args[0]);
                Calendar calendar = Calendar.getInstance();
                // Only the day of month changes, so the timestamp keeps the current year, month
                // and time of day.
                calendar.set(Calendar.DATE, day);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timeStamp = sdf.format(calendar.getTime());
                responseObj = new SignInService().signIn(timeStamp, deviceId, ConnectionUtils.getIPAddress(true));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseObj;
        }

        protected void onPostExecute(Object responseObj) {
            String message = null;
            // A null result means the request threw. A numeric result is a server error code: 602
            // means not today, 601 means already signed, 300 means unknown. Any other code leaves
            // message null.
            if (responseObj == null || responseObj instanceof Integer || responseObj instanceof Double) {
                if (responseObj == null)
                    message = "出异常，请重试！";
                else {
                    // 错误代码
                    int errorCode = ((Double) responseObj).intValue();
                    if (errorCode == 602)
                        message = "请在当日签到";
                    else if (errorCode == 601)
                        message = "今日已签到";
                    else if (errorCode == 300)
                        message = "未知错误";
                }
            } else {
                // Any non-numeric result counts as success.
                calendarSign.get(day - 1).setBackgroundResource(R.drawable.sign_in_blue_circle);
                String loadedString = Integer.toBinaryString(BeanFactory.getBean(LocalStorage.class)
                        .getInt(getString(R.string.preferences_signin_records), 0));
                // The padding makes the string today-1 long before "1" is prepended for today. For
                // example, today is the 5th and the mask is "11": padding 2 gives "0011", then
                // "10011" = 19 marks days 1, 2 and 5. A longer string gives negative padding and
                // no zeros.
                int padding = new Date().getDate() - loadedString.length() - 1;
                for (int i = 0; i < padding; i++) {
                    loadedString = "0".concat(loadedString);
                }
                loadedString = "1".concat(loadedString);
                int loadedSignRecords = Integer.parseInt(loadedString, 2);
                BeanFactory.getBean(LocalStorage.class).put(
                        getString(R.string.preferences_signin_records),
                        loadedSignRecords
                );
                AppApplication.getInstance().ifFetchBalance = true;
                // The longest streak is not recomputed here. The raised flag makes the next
                // opening fetch records, and drawAndSave then recomputes it.
                AppApplication.getInstance().ifFetchSignRec = true;
                message = "签到成功";
            }
            ToastUtils.showShortToast(getApplicationContext(), message);
        }
    }

    /**
     * 签到记录位计数器
     */
    private int countConsecutiveOnes(int n) {
        int count = 0;
        while (n != 0) {
            // Each step shortens every run of ones by one bit, so the number of steps is the
            // longest run. For example, 13 (1101) & 26 gives 8, then 8 & 16 gives 0, so the count
            // is 2.
            n = (n & (n << 1));
            count++;
        }
        return count;
    }
}
