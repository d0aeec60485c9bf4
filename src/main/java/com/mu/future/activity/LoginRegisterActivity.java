/*
 * Registration screen: the user fills in phone, password twice and a captcha, and must tick an
 * agreement box before submitting. The view fields are bound in onCreate and read later by the
 * click listeners and by RegisterTask. The captcha button checks the form and then hands the phone
 * to CaptchaSender. The commit button runs the same checks plus a captcha check, locks itself and
 * starts RegisterTask, whose result decides the toast and whether the screen closes. onResume
 * picks up a captcha countdown kept by the application under the key "signUp", so a running
 * countdown survives leaving and returning to the screen.
 */
package com.mu.future.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.thread.UIThread;
import com.fm.commons.util.AsyncTaskUtils;
import com.fm.commons.util.RegexUtils;
import com.fm.commons.util.StringUtils;
import com.fm.commons.util.ToastUtils;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.action.CaptchaSender;
import com.mu.future.listener.CaptchaClickListener;
import com.mu.future.logic.LoginService;
import com.mu.future.view.ActionProcessButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class LoginRegisterActivity extends BaseActivity {

    /**
     * Bound once in onCreate and read at click time by the listeners. They are also read on the UI
     * thread by RegisterTask's reset and result code.
     */
    private EditText phone;
    private EditText password;
    private EditText passAgain;
    private EditText captcha;
    private CheckBox agreeBtn;
    /**
     * Enabled or disabled by the agreement checkbox. It is also disabled while RegisterTask runs
     * and re-enabled when the task ends.
     */
    private ActionProcessButton commit;
    private Button getCaptcha;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, otherwise getSupportActionBar has no toolbar to return.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        phone = (EditText) findViewById(R.id.text_regis_phone);
        password = (EditText) findViewById(R.id.text_regis_pass);
        passAgain = (EditText) findViewById(R.id.text_regis_pass_again);
        captcha = (EditText) findViewById(R.id.text_regis_captcha);
        agreeBtn = (CheckBox) findViewById(R.id.argreeBtn);
        TextView agreeText = (TextView) findViewById(R.id.agreeText);
        commit = (ActionProcessButton) findViewById(R.id.btn_commit);
        getCaptcha = (Button) findViewById(R.id.btn_require_captcha);

        // Must run after every field above is assigned, because the btn_commit branch configures
        // the commit field directly rather than the view passed in.
        installClickListener(agreeText);
        installClickListener(agreeBtn);
        installClickListener(getCaptcha);
        installClickListener(commit);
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
        // Assumes ContextHolder holds the AppApplication instance; any other context would fail
        // this cast.
        AppApplication application = (AppApplication) ContextHolder.get();
        int serviceCounter = application.getCaptchaCounter("signUp");

        // Only a counter of exactly 120 skips the restore. Any other value disables the button and
        // shows the counter minus one, so 45 reads "44s". It then posts a CaptchaCountdown to tick
        // again after one second.
        if (serviceCounter == 120) {
            return;
        }

        getCaptcha.setEnabled(false);
        getCaptcha.setText("获取验证码\n(" + String.valueOf((application.getCaptchaCounter("signUp") - 1)) + "s)");
        UIThread.postDelayed(application.new CaptchaCountdown(getCaptcha, "signUp"), 1000);
    }

    /**
     * Dispatches on the view id; a view whose id matches no case gets no listener.
     */
    private void installClickListener(View view) {
        switch (view.getId()) {
            case R.id.btn_require_captcha:
                // super.onClick is reached only after every check passes, so invalid input never
                // triggers the base listener's "signUp" handling.
                view.setOnClickListener(new CaptchaClickListener("signUp") {
                    @Override
                    public void onClick(View v) {
                        String userName = phone.getText().toString();
                        String userPass = password.getText().toString();
                        String pwdAgain = passAgain.getText().toString();

                        // 校验手机号
                        if (StringUtils.isEmpty(userName) || !RegexUtils.isMobile(userName)) {
                            phone.requestFocus();
                            ToastUtils.showShortToast(getApplicationContext(), "请检查手机号");
                        } else // 校验密码
                            if (StringUtils.isEmpty(userPass)) {
                                password.requestFocus();
                                ToastUtils.showShortToast(getApplicationContext(), "请输入密码");
                            } else // 两次密码验证
                                if (StringUtils.isEmpty(pwdAgain) || !StringUtils.isSame(userPass, pwdAgain)) {
                                    password.requestFocus();
                                    ToastUtils.showShortToast(getApplicationContext(), "两次密码输入不一致");
                                } else if (!RegexUtils.isMuPassword(userPass)) {
                                    ToastUtils.showShortToast(getApplicationContext(), "请尝试字母开头的密码，长度6-12位");
                                    password.requestFocus();
                                } else {
                                    super.onClick(v);
                                    // The activity is passed only through a WeakReference, so this
                                    // reference alone does not keep it reachable.
                                    CaptchaSender sender = new CaptchaSender(new WeakReference<Activity>(LoginRegisterActivity.this));
                                    // The phone is read from the field again rather than reusing
                                    // userName; both hold the same text at this point.
                                    sender.sendCaptcha("1", phone.getText().toString());
                                }
                    }
                });
                break;
            case R.id.argreeBtn:
                // The commit button stays enabled only while the box is checked; its state before
                // the first click comes from the layout.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox agree = (CheckBox) v;
                        if (agree.isChecked()) {
                            commit.setEnabled(true);
                        } else {
                            commit.setEnabled(false);
                        }
                    }
                });
                break;
            case R.id.agreeText:
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startIntent(AgreementActivity.class);
                    }
                });
                break;
            case R.id.btn_commit:
                // The commit button takes its listener through setOnClickNormalState, and build()
                // must be called to attach it.
                commit.setOnClickNormalState(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // After the same four checks as the captcha button, captcha presence is
                        // checked last; the button is locked and shows progress once all pass.
                        String userName = phone.getText().toString();
                        String userPass = password.getText().toString();
                        String pwdAgain = passAgain.getText().toString();
                        String code = captcha.getText().toString();

                        // 校验手机号
                        if (StringUtils.isEmpty(userName) || !RegexUtils.isMobile(userName)) {
                            ToastUtils.showShortToast(getApplicationContext(), "请检查手机号");
                            phone.requestFocus();
                        } else // 校验密码
                            if (StringUtils.isEmpty(userPass)) {
                                ToastUtils.showShortToast(getApplicationContext(), "请填写密码");
                                password.requestFocus();

                            } else // 两次密码验证
                                if (StringUtils.isEmpty(pwdAgain) || !StringUtils.isSame(userPass, pwdAgain)) {
                                    ToastUtils.showShortToast(getApplicationContext(), "密码输入不一致");
                                    passAgain.requestFocus();
                                } else if (!RegexUtils.isMuPassword(userPass)) {
                                    ToastUtils.showShortToast(getApplicationContext(), "请尝试字母开头的密码，长度6-12位");
                                    password.requestFocus();
                                } else if (StringUtils.isEmpty(code)) {
                                    ToastUtils.showShortToast(getApplicationContext(), "请输入验证码");
                                    captcha.requestFocus();
                                } else {
                                    // Disabling first blocks a second submit while the request is
                                    // in flight; progress 10 shows work has started.
                                    commit.setEnabled(false);
                                    commit.setProgress(10);
                                    // Argument order matters: RegisterTask passes index 0, 1 and 2
                                    // to register as user name, password and captcha.
                                    AsyncTaskUtils.execute(new RegisterTask(), new String[]{userName, userPass, code});
                                }

                    }
                }).build();
                break;
            default:
                break;
        }
    }


    /**
     * Runs the network registration off the UI thread. It returns the service result, or null when
     * the call throws.
     */
    private class RegisterTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {
            return register(params);
        }

        /**
         * On an exception the button is reset from the worker thread via runOnUiThread, and null
         * is returned. onPostExecute then resets the button again and shows the generic error.
         */
        protected Object register(String... param) {
            Object o = null;
            try {
                LoginService service = new LoginService();
                o = service.register(param[0], param[1], param[2]);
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
            return o;
        }

        @Override
        protected void onPostExecute(Object o) {
            String msg = null;
            // A null result is an error, and an Integer or Double is a status code. Any other
            // object counts as success and closes the screen.
            if ((null == o) || (o instanceof Integer) || (o instanceof Double)) {
                if (null == o) {
                    msg = "出异常，请重试！";
                } else {
                    // intValue truncates a Double, so 130.0 becomes 130 and maps to the
                    // already-registered message. Numeric codes not listed here leave msg null.
                    int code = ((Number) o).intValue();
                    if (code == 130) {
                        msg = "该用户已被注册";
                    } else if (code == 300) {
                        msg = "发生未知错误，请重试";
                    } else if (code == 100) {
                        msg = "您输入的验证码有误";
                    } else if (code == 111) {
                        msg = "您发送短信次数已用尽，请明日再试";
                    } else if (code == 113) {
                        msg = "手机号为黑名单，禁止注册";
                    }
                }
            } else {
                msg = "注册成功";
                // finish() is called before the toast, so the toast uses the finishing activity as
                // its context.
                finish();
            }
            // Runs for every outcome, so the button is always usable again after a result.
            commit.setProgress(100);
            commit.setEnabled(true);
            ToastUtils.showShortToast(LoginRegisterActivity.this, msg);
        }
    }
}
