/*
 * Lets a user change their password. The old, new and confirmation fields are validated first, and
 * a captcha can be requested for the phone number kept in LocalStorage. All four values then go to
 * PassportService on a background task, and the numeric result becomes a toast. A result of 0
 * clears the stored login fields, signs off the analytics profile and restarts at LoginActivity in
 * a fresh task. The captcha button shares the application's "updatePw" countdown counter, which
 * onResume picks up again when the screen returns.
 */
package com.mu.future.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.thread.UIThread;
import com.fm.commons.util.RegexUtils;
import com.fm.commons.util.StringUtils;
import com.fm.commons.util.ToastUtils;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.action.CaptchaSender;
import com.mu.future.listener.CaptchaClickListener;
import com.mu.future.logic.AppConfig;
import com.mu.future.logic.PassportService;
import com.mu.future.view.ActionProcessButton;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class MineBankInfoPasswordActivity extends BaseActivity {

    /**
     * Submit button. It shows progress while the update runs and is set back to progress 100 and
     * enabled on an exception, on a null result or on a numeric result.
     */
    private ActionProcessButton commit;
    private Button getCaptcha;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPass;
    private EditText captcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_bank_info_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
    }

    private void init() {

        oldPassword = (EditText) findViewById(R.id.text_old_password);
        newPassword = (EditText) findViewById(R.id.text_new_password);
        confirmPass = (EditText) findViewById(R.id.text_password_confirm);
        captcha = (EditText) findViewById(R.id.text_password_captcha);
        getCaptcha = (Button) findViewById(R.id.btn_require_captcha);
        commit = (ActionProcessButton) findViewById(R.id.btn_commit);

        // "updatePw" is the key of this screen's countdown in the application counter, the same
        // key onResume reads. A captcha is requested only after the password fields pass
        // validation, so a bad entry shows its field error instead of starting a countdown.
        getCaptcha.setOnClickListener(new CaptchaClickListener("updatePw") {
            @Override
            public void onClick(View v) {
                if (checkInputButNotCaptcha()) {
                    super.onClick(v);
                    // The captcha goes to the phone number kept in LocalStorage, or to an empty
                    // string when none is stored. The type argument "2" is what this flow passes,
                    // while the phone screen uses "3" and "4".
                    String phone_num = BeanFactory.getBean(LocalStorage.class).getString(MineBankInfoPasswordActivity.this.getString(R.string.preferences_phone), "");
                    CaptchaSender sender = new CaptchaSender(new WeakReference<>(MineBankInfoPasswordActivity.this));
                    sender.sendCaptcha("2", phone_num);
                }
            }
        });

        commit.setOnClickNormalState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and its progress set before the task starts, so further
                // taps cannot submit again. It is re-enabled by the catch block, by a numeric
                // result or by a failed call's null.
                if (checkInputButNotCaptcha() && checkCaptcha()) {
                    commit.setEnabled(false);
                    commit.setProgress(10);
                    execute(new UpdatePasswordTask());
                }
            }
        }).build();

    }

    /**
     * Runs the password change off the UI thread and handles the outcome on it. The result is null
     * after an exception, otherwise whatever PassportService.updatePassword returned.
     */
    private class UpdatePasswordTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object... objects) {
            Object result = null;
            try {
                // The captcha is sent as entered; the earlier checkCaptcha only made sure it is
                // non-empty, and a wrong value comes back as code 100.
                result = new PassportService().updatePassword(oldPassword.getText().toString(), newPassword.getText().toString(), confirmPass.getText().toString(), captcha.getText().toString());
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
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only null or numeric results are handled, and any other type shows no toast. A null
            // (a failed call) shows nothing and only resets the button.
            if (o == null
                    || o instanceof Integer
                    || o instanceof Double) {
                if (o != null) {
                    // The service result may arrive as Integer or Double, and intValue truncates,
                    // so 126.0 becomes 126 and selects the password format message.
                    int errorcode = ((Number) o).intValue();

                    String msg;
                    // Codes map to messages: 100 wrong captcha, 126 bad password format, 127 new
                    // password invalid, 121 wrong old password, 120 no such user, 112 account
                    // locked until tomorrow. Any other nonzero code shows an abnormal account
                    // status message.
                    if (errorcode == 100) {
                        msg = "验证码不正确";
                    } else if (errorcode == 126) {
                        msg = "密码格式不正确";
                    } else if (errorcode == 127) {
                        msg = "新密码不正确";
                    } else if (errorcode == 121) {
                        msg = "原密码错误";
                    } else if (errorcode == 120) {
                        msg = "用户不存在";
                    } else if (errorcode == 112) {
                        msg = "账号被锁，请明天重试";
                    } else if (errorcode == 0) {//0，返回正确
                        msg = "修改成功，请重新登录";
                        // On success the entries listed in AppConfig.fieldNames are removed from
                        // storage, the analytics profile is signed off and the application's
                        // ifFetchBalance flag is set before the login screen opens.
                        BeanFactory.getBean(LocalStorage.class).remove(AppConfig.fieldNames);
                        MobclickAgent.onProfileSignOff();
                        AppApplication.getInstance().ifFetchBalance = true;
                        Intent intent = new Intent(MineBankInfoPasswordActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so pressing
                        // back on the login screen cannot return to this or earlier screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        msg = "账号状态异常";
                    }
                    // The reset runs for every numeric code, success included, and the toast is
                    // shown after LoginActivity has been started.
                    commit.setProgress(100);
                    commit.setEnabled(true);
                    ToastUtils.showShortToast(MineBankInfoPasswordActivity.this, msg);
                } else {
                    commit.setProgress(100);
                    commit.setEnabled(true);
                }

            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, marking only that field
     * with an error and focus: the old password, then whether the new password is present, then
     * the new password rule, then the confirmation. For example, an empty old password returns
     * false without looking at the new one. The captcha is left out so the same check can gate the
     * captcha request.
     */
    private boolean checkInputButNotCaptcha() {
        boolean flag = false;
        if (StringUtils.isEmpty(oldPassword.getText().toString())) {
            oldPassword.setError("密码不能为空");
            oldPassword.requestFocus();
        } else if (StringUtils.isEmpty(newPassword.getText().toString())) {
            newPassword.setError("密码不能为空");
            newPassword.requestFocus();
        } else if (!RegexUtils.isMuPassword(newPassword.getText().toString())) {
            newPassword.setError("请尝试6-12位字母开头的密码（可包含数字和_!@#）");
            newPassword.requestFocus();
        } else if (StringUtils.isEmpty(confirmPass.getText().toString())
                || !StringUtils.isSame(confirmPass.getText().toString(), newPassword.getText().toString())) {
            confirmPass.setError("两次密码输入不一致");
            confirmPass.requestFocus();
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Only requires the captcha to be non-empty.
     */
    private boolean checkCaptcha() {
        boolean flag = true;
        Editable text = captcha.getEditableText();
        if (text.toString().length() == 0) {
            captcha.setError("验证码不能为空");
            captcha.requestFocus();
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        AppApplication app = (AppApplication) ContextHolder.get();
        // A counter other than 120 is treated as a countdown in progress. The button is disabled
        // and shows the remaining seconds, and a CaptchaCountdown for this button is posted with a
        // delay of 1000L to carry it on.
        if (app.getCaptchaCounter("updatePw") != 120) {
            getCaptcha.setEnabled(false);
            getCaptcha.setText("获取验证码\n("
                    + app.getCaptchaCounter("updatePw") + "s)");
            UIThread.postDelayed(app.new CaptchaCountdown(getCaptcha, "updatePw"),
                    1000L);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
