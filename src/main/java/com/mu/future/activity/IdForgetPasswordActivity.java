/*
 * Resets a member's password in two steps, laid out as the two pages of a ViewPager. On page 0,
 * ValidateFragment stores the entered ID in the activity's idCard field and starts
 * VerifyIdentityTask; code 402 moves the pager to page 1. executeTask starts ResetPasswordTask,
 * which sends idCard with the new password and finishes the activity on code 0. Each task ends its
 * page's button progress and re-enables the button, then shows a toast for the result.
 */
package com.mu.future.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fm.commons.util.AsyncTaskUtils;
import com.fm.commons.util.StringUtils;
import com.fm.commons.util.ToastUtils;
import com.mu.future.R;
import com.mu.future.adapter.PagerAdapter;
import com.mu.future.logic.LoginService;
import com.mu.future.view.ActionProcessButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员密码重置
 *
 */
public class IdForgetPasswordActivity extends AppCompatActivity {

    /** the view pager that holds the validation and reset pages */
    private ViewPager viewPager;
    /**
     * These hold the pager's two pages, set by onAttachFragment for restored fragments or created
     * in init.
     */
    private ValidateFragment firstFrag;
    private ResetPasswordFragment secondFrag;

    // 会员密码重置之会员编号信息
    String idCard;

    // 会员密码重置之新密码信息
    String newPassword, againPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_forget_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // 初始化
        init();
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

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // This also runs for fragments restored inside super.onCreate, so they are captured before
        // init checks for null.
        if (fragment instanceof ValidateFragment) {
            firstFrag = (ValidateFragment) fragment;
        } else if (fragment instanceof ResetPasswordFragment) {
            secondFrag = (ResetPasswordFragment) fragment;
        }
    }

    private void init(){

        viewPager = (ViewPager) findViewById(R.id.mine_user_view_pager);

        // fragments restored with a recreated activity (see onAttachFragment) are kept, since the
        // pager shows those
        if (firstFrag == null)
            firstFrag = new ValidateFragment();
        if (secondFrag == null)
            secondFrag = new ResetPasswordFragment(IdForgetPasswordActivity.this);

        List<Fragment> list = new ArrayList<>();
        list.add(firstFrag);
        list.add(secondFrag);

        // List order sets the page positions, 0 for validation and 1 for reset, which the back
        // button and VerifyIdentityTask rely on.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        // Back moves one page back: page 0 leaves the screen and page 1 returns to validation.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回登录页面
                if (viewPager.getCurrentItem() == 0) {
                    finish();
                } // 返回身份验证页面
                else if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
    }

    /**
     * Starts the reset with the given new password, using the ID stored by ValidateFragment.
     */
    public void executeTask(String password) {
        // The password reaches ResetPasswordTask as params[0].
        AsyncTaskUtils.execute(new ResetPasswordTask(), password);
    }

    /**
     * 身份验证
     *
     */
    static class VerifyIdentityTask extends AsyncTask<Void, Void, Object> {

        // 所属活动
        private IdForgetPasswordActivity activity;

        /**
         * 建立身份验证任务
         *
         * @param context
         *          密码重置验证所属活动
         */
        public VerifyIdentityTask(Context context) {
            // activity stays null when the context is not this activity type.
            if(context instanceof IdForgetPasswordActivity) {
                this.activity = (IdForgetPasswordActivity) context;
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object ret = null;
            try {
                LoginService service = new LoginService();
                ret = service.validateIdCard(activity.idCard);
            } catch (Exception e) {
                // views may only be touched on the UI thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.firstFrag.nextStep.setProgress(100);
                        activity.firstFrag.nextStep.setEnabled(true);
                    }
                });
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object object) {
            String ret = null;
            // A numeric code may arrive as an Integer or a Double, and both are read through
            // Number. Null means the call threw, and a retry message is shown. 401 means the
            // member is not verified; 402 means verified and turns to page 1. Any other code or
            // type leaves the message null.
            if (object == null || object instanceof Integer || object instanceof Double) {
                if (object == null) {
                    ret = "出异常，请重试！";
                } else {
                    int code = ((Number)object).intValue();
                    if (code == 401) {
                        ret = "您还未进行实名认证";
                    } else if (code == 402) {
                        ret = "认证成功";
                        activity.viewPager.setCurrentItem(1);
                    }
                }
            }
            // The button is restored whatever the outcome, ending the progress of 10 set by the
            // click.
            activity.firstFrag.nextStep.setProgress(100);
            activity.firstFrag.nextStep.setEnabled(true);

            ToastUtils.showShortToast(activity, ret);
        }
    }

    /**
     * 密码修改
     *
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {
            Object ret = null;
            try {
                LoginService service = new LoginService();
                // Sends the ID from validation together with the one password given to
                // executeTask, as both the new value and the repeated one.
                ret = service.fetchPasswdByIdCard(idCard, params[0], params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object object) {
            String ret = null;
            // Code 100 shows a wrong-verification-code message, and 0 means success and finishes
            // the activity; other codes leave the message null.
            if (object == null || object instanceof Integer || object instanceof Double) {
                if (object == null) {
                    ret = "出异常，请重试！";
                } else {
                    int code = ((Number)object).intValue();
                    if (code == 100) {
                        ret = "验证码错误";
                    } else if (code == 0) {
                        ret = "修改成功";
                        finish();
                    }
                }
            }

            // The reset page's button is restored after every outcome, including after finish().
            secondFrag.commit.setProgress(100);
            secondFrag.commit.setEnabled(true);

            ToastUtils.showShortToast(IdForgetPasswordActivity.this, ret);
        }
    }

    public static class ValidateFragment extends Fragment {

        /**
         * Set in onAttach only when attached to this activity type; used to store the ID and to
         * build the task.
         */
        private IdForgetPasswordActivity mActivity;

        public ActionProcessButton nextStep;

        @Override
        public void onAttach(Context context) {
            if(context instanceof IdForgetPasswordActivity) {
                this.mActivity = (IdForgetPasswordActivity) context;
            }
            super.onAttach(context);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_pre_reset_password_by_id, container, false);
            final EditText idCardInput = (EditText) v.findViewById(R.id.reset_user_id_card);

            nextStep = (ActionProcessButton) v.findViewById(R.id.btn_next_step);
            nextStep.setOnClickNormalState(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String idCard = idCardInput.getText().toString();
                    // An empty ID shows an error on the field, moves focus to it and starts no
                    // task.
                    if (!StringUtils.isEmpty(idCard)) {
                        // The button stays disabled at progress 10 until VerifyIdentityTask sets
                        // it to 100 and enables it again, which blocks repeat clicks.
                        nextStep.setEnabled(false);
                        nextStep.setProgress(10);
                        // Must run before the task starts, because doInBackground reads
                        // activity.idCard.
                        setStepParams(idCard);
                        AsyncTaskUtils.execute(new VerifyIdentityTask(mActivity));
                    } else {
                        idCardInput.setError("请填写身份证号");
                        idCardInput.requestFocus();
                    }
                }
            }).build();

            return v;
        }

        private final void setStepParams(String idCard) {
            this.mActivity.idCard = idCard;
        }
    }
}
