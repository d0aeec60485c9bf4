/*
 * Exchange screen that converts a pearl amount into M score. On creation a RatioTask loads the
 * conversion rate into the ratio field and shows it as a percentage. Meanwhile a text watcher
 * updates the preview from that ratio as the amount changes and enables or disables the captcha
 * button. The captcha button sends a code to the phone kept in LocalStorage. The commit button
 * validates the amount and captcha, then runs ExchangeTask, whose result code is turned into a
 * toast by ResultHandler. A captcha countdown kept by the application under "excgMScore" is
 * restored in onResume.
 */
package com.mu.future.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.thread.UIThread;
import com.fm.commons.util.StringUtils;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.action.CaptchaSender;
import com.mu.future.listener.CaptchaClickListener;
import com.mu.future.listener.DecimalInputFilter;
import com.mu.future.logic.CashConvertService;
import com.mu.future.logic.ResultHandler;
import com.mu.future.view.ActionProcessButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * M分兑换
 *
 */
@SuppressWarnings("rawtypes")
public class MScoreExchangeActivity extends BaseActivity {

    private TextView excgRatio;
    private EditText pearlAmount;
    private TextView excgPreview;
    private EditText captcha;
    private ActionProcessButton commit;
    private Button getCaptcha;
    /**
     * Written on RatioTask's worker thread and read by the text watcher. It is 0 until the task
     * runs, -1 while fetching or after a failure, and the service's rate on success.
     */
    private double ratio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mscore_exchange);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        AppApplication application = (AppApplication) ContextHolder.get();
        int serviceCounter = application.getCaptchaCounter("excgMScore");

        // Any counter of this screen's captcha other than 120 disables the captcha button and
        // resumes ticking one second later.
        if (serviceCounter == 120) {
            return;
        }

        getCaptcha.setEnabled(false);
        getCaptcha.setText("获取验证码\n(" + String.valueOf((application.getCaptchaCounter("excgMScore") - 1)) + "s)");
        UIThread.postDelayed(application.new CaptchaCountdown(getCaptcha, "excgMScore"), 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    private void init() {

        TextView pearlBalance = (TextView) findViewById(R.id.text_pearl_balance);
        excgRatio = (TextView) findViewById(R.id.text_exchange_ratio);
        pearlAmount = (EditText) findViewById(R.id.edit_exchange_amount);
        excgPreview = (TextView) findViewById(R.id.text_mscore_will_exchanged);
        captcha = (EditText) findViewById(R.id.edit_captcha);
        getCaptcha = (Button) findViewById(R.id.btn_require_captcha);
        commit = (ActionProcessButton) findViewById(R.id.btn_commit);

        // The balance is shown as the string the caller put in the "balance" extra; it is not
        // fetched here.
        pearlBalance.setText(getIntent().getStringExtra("balance"));
        // 兑换比例
        execute(new RatioTask());
        pearlAmount.setKeyListener(new DecimalInputFilter(7, 2));

        pearlAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any unparsable text, such as an empty field or a lone ".", falls through to 0
                // and takes the zero branch below.
                double val;
                try {
                    val = Double.parseDouble(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    val = 0;
                }
                // Also catches typed zeros like "0.00", which clear the preview and disable the
                // captcha button.
                if (0 == val) {
                    pearlAmount.setError("消耗珍珠数不能为零");
                    excgPreview.setText("");
                    getCaptcha.setEnabled(false);
                    return;
                }
                // Preview is amount times ratio; 5 at a ratio of 2.0 reads "10.0 M分". It stays empty
                // while no ratio is loaded.
                excgPreview.setText(ratio > 0 ? (val * ratio) + " M分" : "");
                getCaptcha.setEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        installClickListener(getCaptcha);
        installClickListener(commit);
    }

    private void installClickListener(View view) {
        switch (view.getId()) {
            case R.id.btn_require_captcha:
                view.setOnClickListener(new CaptchaClickListener("excgMScore") {
                    @Override
                    public void onClick(View v) {
                        // Only emptiness is checked here; the stored phone, not a field, receives
                        // the captcha.
                        if (StringUtils.isEmpty(pearlAmount.getText().toString())) {
                            pearlAmount.setError("请输入消耗珍珠数");
                            pearlAmount.requestFocus();
                        } else {
                            super.onClick(v);
                            LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);
                            // Falls back to an empty phone when no number was saved under the
                            // preferences key.
                            String phone = localStorage.getString(getString(R.string.preferences_phone), "");
                            CaptchaSender sender = new CaptchaSender(new WeakReference<Activity>(MScoreExchangeActivity.this));
                            sender.sendCaptcha("10", phone);
                        }
                    }
                });
                break;
            case R.id.btn_commit:
                commit.setOnClickNormalState(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A lone "." is rejected because Double.parseDouble would throw on it in
                        // the call below.
                        if (StringUtils.isEmpty(pearlAmount.getText().toString()) || ".".equals(pearlAmount.getText().toString())) {
                            pearlAmount.setError("请输入兑换数额");
                            pearlAmount.requestFocus();
                        } else if (StringUtils.isEmpty(captcha.getText().toString())) {
                            captcha.setError("请输入验证码");
                            captcha.requestFocus();
                        } else {
                            commit.setEnabled(false);
                            commit.setProgress(10);
                            // Passes a Double then a String, matching the casts in
                            // ExchangeTask.doInBackground.
                            execute(new ExchangeTask(), Double.parseDouble(pearlAmount.getText().toString()), captcha.getText().toString());
                        }
                    }
                }).build();
                break;
            default:
                break;
        }
    }

    /**
     * Performs the conversion in the background and hands back the service's result. It returns
     * null when the call throws, and ResultHandler then receives that null.
     */
    private class ExchangeTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            Object retVal;
            try {
                CashConvertService service = BeanFactory.getBean(CashConvertService.class);
                retVal = service.convertCash((Double) params[0], (String) params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                retVal = null;
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(Object code) {
            // The button is reset before the result is handled, whatever the code.
            commit.setProgress(100);
            commit.setEnabled(true);
            // Known codes map to messages. ExchangeRecordActivity is tied to code 0 through
            // startActivityIf, and the toast is shown last.
            new ResultHandler().setCode(code).putMessage(100, "您输入的验证码有误").putMessage(108, "珍珠分不足").putMessage(120, "用户不存在")
                    .putMessage(1, "转换失败").putMessage(0, "换取Ｍ分成功").startActivityIf(MScoreExchangeActivity.this, ExchangeRecordActivity.class, 0).showToast();
        }
    }

    /**
     * Raw AsyncTask: doInBackground returns a boxed Double that onPostExecute casts back.
     */
    private class RatioTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchRatio();
        }

        protected Double fetchRatio(Void... params) {
            // Set to -1 first so a failed fetch leaves a value that showRatio skips.
            ratio = -1;
            try {
                CashConvertService service = BeanFactory.getBean(CashConvertService.class);
                ratio = service.getConvRate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ratio;
        }

        @Override
        protected void onPostExecute(Object rate) {
            // fetchRatio always returns the boxed ratio field, so rate is never null here.
            showRatio((Double) rate);
        }

        protected void showRatio(Double rate) {
            // rate + 1 above a tiny threshold means rate is above about -1, so the -1 failure
            // value shows nothing. A rate of 0.5 displays "50%".
            if (rate + 1 > 0.000001f) {
                excgRatio.setText(String.valueOf(Math.round(rate * 100)) + "%");
            }
        }

    }

}
