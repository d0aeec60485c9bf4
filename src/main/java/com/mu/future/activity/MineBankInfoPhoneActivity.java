/*
 * Changes the account's bound phone number across two ViewPager pages, each a ResetFragment. The
 * first page sends a captcha to the stored current phone, and the second sends one to a new number
 * the user types. Each page writes its phone and captcha into the host activity's fields. The
 * second page's save button then passes all four to PassportService.updateAttachPhone through an
 * UpdatePhoneTask, whose numeric result becomes a toast. The steps must run in order, because the
 * first page's values are stored only when its next button moves to page 1. A page change calls
 * onVisible, so the shown page resumes its captcha countdown, which the application keeps per step
 * name.
 */
package com.mu.future.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.thread.UIThread;
import com.fm.commons.util.AsyncTaskUtils;
import com.fm.commons.util.RegexUtils;
import com.fm.commons.util.StringUtils;
import com.fm.commons.util.ToastUtils;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.action.CaptchaSender;
import com.mu.future.adapter.PagerAdapter;
import com.mu.future.listener.CaptchaClickListener;
import com.mu.future.listener.ThrottledClickListener;
import com.mu.future.logic.PassportService;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MineBankInfoPhoneActivity extends AppCompatActivity {

    private ViewPager viewPager;
    /**
     * Set by the first page's next button: the current phone and the captcha sent to it.
     */
    private String oldPhoneNum, captcha_1st;
    /**
     * Set by the second page's save button just before the update starts; all four fields go to
     * UpdatePhoneTask together.
     */
    private String newPhoneNum, captcha_2nd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_bank_info_phone);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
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

    private void init() {


        viewPager = (ViewPager) findViewById(R.id.mine_user_view_pager);
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        // Page 0 is the first step and page 1 the second, and both the back button and the next
        // button rely on these positions.
        fragmentList.add(new ResetFragment(ResetStep.FirstStep));
        fragmentList.add(new ResetFragment(ResetStep.SecondStep));

        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page must implement FragmentVisibility or this cast fails. onVisible lets
                // the newly shown page pick up its running captcha countdown.
                Fragment fragment = adapter.getItem(position);
                ((FragmentVisibility) fragment).onVisible();
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On page 0, back leaves the screen. On page 1 it returns to page 0 instead of
                // closing, and the stored first-step values stay in place.
                if (viewPager.getCurrentItem() == 0)
                    finish();
                else if (viewPager.getCurrentItem() == 1)
                    viewPager.setCurrentItem(0);
            }
        });
    }

    /**
     * Implemented by ResetFragment so that onPageSelected can tell a page it has become visible.
     */
    public interface FragmentVisibility {
        public void onVisible();

        void onHide();
    }

    /**
     * Picks a page's behaviour. Its name also serves as the captcha counter key, and as an enum it
     * is Serializable, so it can be stored in the fragment arguments.
     */
    private enum ResetStep {
        FirstStep, SecondStep
    }

    /**
     * A static nested fragment (the fragment manager adds no other kind) that writes its host
     * activity's phone and captcha fields and drives viewPager. Its step comes through the
     * constructor and is kept in the arguments, which the no-argument constructor that the
     * fragment manager uses on a restore gets back.
     */
    @SuppressLint("ValidFragment")
    public static class ResetFragment extends Fragment implements MineBankInfoPhoneActivity.FragmentVisibility {

        ResetStep whichStep;
        Button getCaptcha;
        MineBankInfoPhoneActivity host;

        public ResetFragment() {
        }

        /**
         * Keeps the step both in the field and in the arguments bundle. onCreateView reads it back
         * from the arguments, so a fragment recreated through the empty constructor still knows
         * its step.
         */
        public ResetFragment(ResetStep whichStep) {
            this.whichStep = whichStep;
            Bundle args = new Bundle();
            args.putSerializable("step", whichStep);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_mine_update_phone, container, false);
            // host is the activity this fragment is attached to; setStepParams and executeUpdate
            // write and read its fields through it.
            host = (MineBankInfoPhoneActivity) getActivity();
            whichStep = (ResetStep) getArguments().getSerializable("step");
            final EditText phoneField = (EditText) view.findViewById(R.id.reset_user_phone_number);
            final EditText captchaField = (EditText) view.findViewById(R.id.bank_captcha);
            getCaptcha = (Button) view.findViewById(R.id.btn_require_captcha);
            Button nextStepBtn = (Button) view.findViewById(R.id.btn_next_step);

            // The first page fills in the stored phone number. The second page shows a hint for
            // the new number and enables the field for input.
            if (whichStep == ResetStep.FirstStep) {
                phoneField.setText(BeanFactory.getBean(LocalStorage.class).getString(getString(R.string.preferences_phone), ""));
                nextStepBtn.setText(R.string.mine_user_next_step);
            } else {
                phoneField.setHint(R.string.mine_user_new_phone_str);
                phoneField.setEnabled(true);
                nextStepBtn.setText(R.string.mine_user_save_str);
            }

            // The counter key is the enum name, "FirstStep" or "SecondStep", so each page keeps
            // its own countdown, matching the key used in onVisible.
            getCaptcha.setOnClickListener(new CaptchaClickListener(whichStep.toString()) {
                @Override
                public void onClick(View v) {
                    // On the first page the captcha goes straight to the shown phone with type
                    // "3". The second page first requires a non-empty number that passes
                    // RegexUtils.isMobile, then sends with type "4". super.onClick runs only on
                    // the paths that send a captcha.
                    if (whichStep == ResetStep.FirstStep) {
                        super.onClick(v);
                        CaptchaSender sender = new CaptchaSender(new WeakReference<>(host));
                        sender.sendCaptcha("3", phoneField.getText().toString());
                    } else {
                        String value = phoneField.getText().toString();
                        if (!StringUtils.isEmpty(value) && RegexUtils.isMobile(value)) {
                            super.onClick(v);
                            CaptchaSender sender = new CaptchaSender(new WeakReference<>(host));
                            sender.sendCaptcha("4", phoneField.getText().toString());
                        } else {
                            phoneField.requestFocus();
                            phoneField.setError("请检查手机号是否填写正确");
                        }
                    }
                }
            });

            // Requires both the phone and the captcha to be non-empty. It then either stores the
            // first step's values and moves to page 1, or stores the second step's values and
            // starts the update. The phone is checked before the captcha, so when both are empty
            // only the phone field gets an error.
            class NextStepClickListener extends ThrottledClickListener {

                public NextStepClickListener(long interval) {
                    super(interval);
                }

                @Override
                public void onThrottledClick(View v) {
                    String value = phoneField.getText().toString();
                    String captchaValue = captchaField.getText().toString();
                    if (!StringUtils.isEmpty(value)) {
                        if (StringUtils.isEmpty(captchaValue)) {
                            captchaField.requestFocus();
                            captchaField.setError("验证码不能为空");
                        } else {
                            if (whichStep == ResetStep.FirstStep) {
                                setStepParams(value, captchaValue, ResetStep.FirstStep);
                                host.viewPager.setCurrentItem(1);
                            } else {
                                setStepParams(value, captchaValue, ResetStep.SecondStep);
                                executeUpdate();
                            }
                        }
                    } else {
                        phoneField.requestFocus();
                        phoneField.setError("请填写新手机号");
                    }

                }
            }
            // The interval 2000L is handed to ThrottledClickListener, and onThrottledClick above
            // holds the step logic.
            nextStepBtn.setOnClickListener(new NextStepClickListener(2000L));
            return view;
        }

        /**
         * Writes into the host activity rather than the fragment, so both pages share one set of
         * values across page changes.
         */
        private final void setStepParams(String phoneNum, String captcha, ResetStep which) {
            if (which == ResetStep.FirstStep) {
                host.oldPhoneNum = phoneNum;
                host.captcha_1st = captcha;
            } else {
                host.newPhoneNum = phoneNum;
                host.captcha_2nd = captcha;
            }
        }

        private final void executeUpdate() {
            // Order matters: old phone, first captcha, new phone, second captcha, matching the
            // argument order in requestUpdate. The first two hold whatever step one stored, and
            // they stay null if its next button was never pressed.
            String[] mParams = new String[]{host.oldPhoneNum, host.captcha_1st, host.newPhoneNum, host.captcha_2nd};
            // UpdatePhoneTask is an inner class of the activity, so it has to be created through
            // host.
            AsyncTaskUtils.execute(host.new UpdatePhoneTask(), mParams);
        }

        @Override
        public void onVisible() {
            AppApplication app = (AppApplication) ContextHolder.get();
            if (app.getCaptchaCounter(whichStep.toString()) != 120) {
                getCaptcha.setEnabled(false);
                getCaptcha.setText("获取验证码\n("
                        + app.getCaptchaCounter(whichStep.toString()) + "s)");
                UIThread.postDelayed(app.new CaptchaCountdown(getCaptcha, whichStep.toString()), 1000L);
            }
        }

        @Override
        public void onHide() {

        }

    }

    /**
     * Runs updateAttachPhone in the background. There is no progress button here, so onPostExecute
     * only shows a toast.
     */
    private class UpdatePhoneTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... objects) {
            return requestUpdate(objects);
        }

        /**
         * Expects exactly four arguments in executeUpdate's order. An exception is printed and the
         * method returns null.
         */
        protected Object requestUpdate(String... args) {
            Object result = null;
            try {
                result = new PassportService().updateAttachPhone(args[0], args[1], args[2], args[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Non-numeric results and null both return without any message, so a failed call shows
            // nothing.
            if (o != null
                    && !(o instanceof Integer)
                    && !(o instanceof Double)) {
                return;
            }

            if (o == null) {
                return;
            }

            // A Double such as 130.0 truncates to 130 and shows the message that the new phone is
            // already used.
            int errorcode = ((Number) o).intValue();

            String msg;
            // Codes map to messages: 100 wrong captcha for the new phone, 129 wrong captcha for
            // the old phone, 120 no such user, 130 number already taken, 0 success. Anything else
            // shows an abnormal account status message. Success only shows a toast and leaves the
            // screen open.
            if (errorcode == 100) {
                msg = "新手机号验证码不正确";
            } else if (errorcode == 120) {
                msg = "用户不存在";
            } else if (errorcode == 129) {
                msg = "原手机号验证码不正确";
            } else if (errorcode == 130) {
                msg = "新手机号已被使用";
            } else if (errorcode == 0) {//0，返回正确
                msg = "修改成功";
            } else {
                msg = "账号状态异常";
            }

            ToastUtils.showShortToast(MineBankInfoPhoneActivity.this, msg);
        }
    }
}
