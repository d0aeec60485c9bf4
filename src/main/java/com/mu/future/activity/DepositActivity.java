/*
 * Collects a sale amount and an SMS captcha, updates a fee preview as the amount is typed, and
 * submits the request on a background task. init reads the current amount, the limit and the
 * display fields from the Intent extras, then installListener wires up the amount field, the
 * captcha button and the commit button. The commit button runs DepositTask, and its numeric result
 * is turned into a toast on the main thread; a zero result opens DepositRecordActivity and
 * finishes. The captcha countdown is kept in the application under the "deposit" key, so onResume
 * can restore it.
 */
package com.mu.future.activity;

import android.content.Intent;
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
import com.fm.commons.util.NumberUtils;
import com.fm.commons.util.StringUtils;
import com.fm.commons.util.ToastUtils;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.action.CaptchaSender;
import com.mu.future.listener.CaptchaClickListener;
import com.mu.future.listener.DecimalInputFilter;
import com.mu.future.logic.DepositService;
import com.mu.future.view.ActionProcessButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DepositActivity extends BaseActivity {
    private EditText depositAmount;
    private TextView depositFee;
    private TextView depositArrival;
    private EditText captcha;
    private Button getCaptcha;
    private ActionProcessButton commit;

    /**
     * Both come from the extras "maxLimit" and "curCash" and feed only the fee preview.
     */
    private double maxLimit;
    private double curDeposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        AppApplication app = (AppApplication) ContextHolder.get();
        // A counter other than 120 means a countdown is still running. The button stays disabled,
        // shows the remaining seconds and is handed back to CaptchaCountdown one second later.
        if (app.getCaptchaCounter("deposit") != 120) {
            getCaptcha.setEnabled(false);
            getCaptcha.setText("获取验证码\n(" + String.valueOf(app.getCaptchaCounter("deposit")) + "s)");
            UIThread.postDelayed(app.new CaptchaCountdown(getCaptcha, "deposit"), 1000);
        }
    }

    /**
     * getExtras must be non-null, because the doubles and strings are read from it directly.
     */
    private void init(){
        depositAmount = (EditText)findViewById(R.id.input_deposit_amount);
        depositFee = (TextView)findViewById(R.id.text_deposit_fee);
        depositArrival = (TextView)findViewById(R.id.text_deposit_arrival);
        captcha = (EditText) findViewById(R.id.input_deposit_captcha);
        TextView curDate = (TextView)findViewById(R.id.text_deposit_date);
        TextView name = (TextView)findViewById(R.id.text_deposit_name);
        TextView card = (TextView)findViewById(R.id.text_deposit_credit_card);
        TextView duration = (TextView)findViewById(R.id.text_deposit_duration);
        getCaptcha = (Button) findViewById(R.id.btn_require_captcha);
        commit = (ActionProcessButton)findViewById(R.id.btn_commit);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        curDeposit = b.getDouble("curCash");
        maxLimit = b.getDouble("maxLimit");
        name.setText(b.getString("name"));
        card.setText(b.getString("card"));
        curDate.setText(b.getString("curDate"));
        try {
            // latestArrival must be yyyy-MM-dd. It is re-shown as year, month and day with no zero
            // padding; if parsing fails, the duration and arrival texts stay unset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date latestArrival = sdf.parse(b.getString("latestArrival"));
            duration.setText("最晚30天到账");
            depositArrival.setText("最晚到账时间：" + new SimpleDateFormat("yyyy年M月d日").format(latestArrival));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        installListener(depositAmount);
        installListener(getCaptcha);
        installListener(commit);
    }

    /**
     * Dispatches on view id; only these three ids get listeners.
     */
    private void installListener(final View target){
        switch (target.getId()){
            case R.id.input_deposit_amount:
                ((EditText)target).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // An empty field or a lone decimal point can't be parsed, so the fee is
                        // cleared instead.
                        if (StringUtils.isEmpty(s.toString()) || ".".equalsIgnoreCase(s.toString())) {
                            depositFee.setText("");
                            return;
                        }

                        double fee;
                        // While curDeposit is below maxLimit, only the part above the limit is
                        // charged 5%. For example, cur 1000, limit 3000 and input 2500 give
                        // (2500+1000-3000)×0.05 = 25. Once cur is at or above the limit, the whole
                        // input is charged: 2500 gives 125.
                        if (curDeposit - maxLimit < 0.000001f){
                            fee = (Double.parseDouble(s.toString()) + curDeposit - maxLimit) * 0.05;
                        } else {
                            fee = Double.parseDouble(s.toString()) * 0.05;
                        }
                        // Inputs that stay under the remaining allowance give a negative result,
                        // which is shown as 0.
                        if (fee < 0){
                            fee = 0;
                        }
                        depositFee.setText(NumberUtils.doubleToStringTwoScale(fee));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            double money = Double.parseDouble(s.toString());
                            // Any amount below 0.000001, including zero, marks the field and
                            // disables the captcha button. An unparsable value is caught below and
                            // leaves the button as it was.
                            if (money - 0 < 0.000001f){
                                ((EditText)target).setError("售珍珠数额不能为0");
                                getCaptcha.setEnabled(false);
                            } else {
                                getCaptcha.setEnabled(true);
                            }
                        } catch (Exception e){
                            // EMPTY
                        }

                    }
                });
                ((EditText)target).setKeyListener(new DecimalInputFilter());
                break;
            case R.id.btn_require_captcha:
                target.setOnClickListener(new CaptchaClickListener("deposit") {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        String phone = BeanFactory.getBean(LocalStorage.class).getString(getString(R.string.preferences_phone), "");
                        // Sends code type "7" to the phone number kept in local storage; the
                        // activity is held through a WeakReference.
                        new CaptchaSender(new WeakReference<>(DepositActivity.this)).sendCaptcha("7", phone);
                    }
                });
                break;
            case R.id.btn_commit:
                // Checks that the amount is entered first, then the captcha, focusing the first
                // empty field.
                commit.setOnClickNormalState(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String amount = depositAmount.getText().toString();
                        String captchaCode = captcha.getText().toString();
                        if (StringUtils.isEmpty(amount)){
                            depositAmount.requestFocus();
                            depositAmount.setError("请输入售珍珠数额");
                            return;
                        }
                        if (StringUtils.isEmpty(captchaCode)){
                            captcha.requestFocus();
                            captcha.setError("请输入验证码");
                            return;
                        }
                        // Disabled with progress shown so the request can't be sent twice;
                        // onPostExecute restores it.
                        commit.setEnabled(false);
                        commit.setProgress(10);
                        // Captcha comes first and amount second; requestDeposit reads them as
                        // params[0] and params[1].
                        execute(new DepositTask(), captchaCode, amount);
                    }
                }).build();
                break;
        }
    }

    private class DepositTask extends AsyncTask<String, Void,Object> {

        @Override
        protected Object doInBackground(String... params) {
            return requestDeposit(params);
        }

        /**
         * Returns the service result, or null on any exception, including an unparsable amount. In
         * that case the button is also reset on the UI thread before onPostExecute runs.
         */
        protected Object requestDeposit(String... params) {
            Object resultService = null;
            try {
                DepositService service = new DepositService();
                String phone = BeanFactory.getBean(LocalStorage.class).getString(getString(R.string.preferences_phone), "");
                long accountId = BeanFactory.getBean(LocalStorage.class).getLong(getString(R.string.preferences_userid), 0);
                // Account id falls back to 0 and phone to an empty string when nothing is stored.
                resultService = service.applyDeposit(phone, accountId, params[0], Double.parseDouble(params[1]));

            } catch (Exception e) {
                // views may only be touched on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commit.setProgress(100);
                        commit.setEnabled(true);
                    }
                });
                e.printStackTrace();
            }
            return resultService;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only null and numeric results are handled; null becomes a generic retry message.
            if (o == null || o instanceof Integer || o instanceof Double) {
                String desc = null;
                if (o == null){
                    desc = "出异常，请重试！";
                } else {
                    // Codes map to fixed messages; an unlisted code gives no toast, though the
                    // button is still reset.
                    switch (((Number)o).intValue()) {
                        case 120:
                            desc = "用户不存在";
                            break;
                        case 100:
                            desc = "您输入的验证码有误";
                            break;
                        case 310:
                            desc = "售珍珠金额过低，不能小于2";
                            break;
                        case 207:
                            desc = "当前日期不支持售珍珠";
                            break;
                        case 203:
                            desc = "您的账户余额不足";
                            break;
                        case 208:
                            desc = "当月售珍珠量已达上限";
                            break;
                        case 122:
                            desc = "您的账户被冻结或者已加入黑名单，无法售珍珠";
                            break;
                        case 0:
                            desc = "提交成功";
                            // Success opens the record list and closes this screen; the toast
                            // below still shows.
                            Intent intent = new Intent().setClass(DepositActivity.this, DepositRecordActivity.class);
                            startActivity(intent);
                            DepositActivity.this.finish();
                            break;
                    }
                }
                commit.setProgress(100);
                commit.setEnabled(true);
                if (desc != null) {
                    ToastUtils.showShortToast(DepositActivity.this, desc);
                }
            }
        }
    }
}
