/*
 * Resets a forgotten password in two pager steps: ValidateFragment takes the mobile number and
 * captcha, and ResetPasswordFragment takes the new password. The first step writes the number and
 * captcha into this activity's phoneNum and captcha fields and moves the pager to page 1. The
 * second step calls executeTask by reflection, and ResetPasswordTask sends phoneNum, captcha and
 * the password to LoginService in the background. onPostExecute turns the reply into a toast,
 * re-enables the second page's commit button and closes the screen when the reply is treated as
 * success.
 */
package com.mu.future.activity;

import android.annotation.SuppressLint;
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
import com.mu.future.logic.LoginService;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 密码管理界面，根据手机号码获取并重设密码
 */
public class PhoneForgetPasswordActivity extends AppCompatActivity {

	/**
	 * Written by ValidateFragment.setStepParams and read by ResetPasswordTask, so they must be set
	 * before a reset is submitted.
	 */
	String phoneNum;
	String captcha;
	String newPassword;
	String againPassword;

	private ViewPager viewPager;
	private ValidateFragment firstFrag;
	/**
	 * Also used by onPostExecute to reset the commit button, so it must be the fragment whose view
	 * is on screen.
	 */
	private ResetPasswordFragment secondFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_forget_password);

		//初始化ToolBar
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

	/**
	 * Restored fragments attach during super.onCreate, which runs before init, so secondFrag is
	 * already set when init checks it.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof ResetPasswordFragment)
			secondFrag = (ResetPasswordFragment) fragment;
	}

	//初始化分页内容与返回按钮
	private void init() {
		//获取切换控件
		viewPager = (ViewPager) findViewById(R.id.mine_user_view_pager);
		//设置切换的内容
		firstFrag= new ValidateFragment();
		// Passes this activity as context so the fragment can reach executeTask. A fragment restored
		// with a recreated activity (see onAttachFragment) is kept, since the pager shows that one.
		if (secondFrag == null)
			secondFrag = new ResetPasswordFragment(this);

		List<Fragment> listViews = new ArrayList<>();
		listViews.add(firstFrag);
		listViews.add(secondFrag);

		PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), listViews);
		viewPager.setAdapter(adapter);

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back on the first page leaves the screen; on the reset page it returns to the
				// number step instead.
				if(viewPager.getCurrentItem() == 0)
					PhoneForgetPasswordActivity.this.finish();
				else if(viewPager.getCurrentItem() == 1)
					viewPager.setCurrentItem(0);
			}
		});
	}
	//手机号第一页的fragment
	@SuppressLint("ValidFragment")
	public static class ValidateFragment extends Fragment{
		/**
		 * Set from getActivity in onCreateView; the host must be a PhoneForgetPasswordActivity for
		 * the cast to pass.
		 */
		private PhoneForgetPasswordActivity activity;
		/**
		 * Set only when the captcha button passes the mobile number check. The next step therefore
		 * submits the number used for the last captcha request, not what is currently typed; when no
		 * request was made on this page (a countdown from an earlier visit still runs), it submits the
		 * typed number after the same check.
		 */
		String phoneStr;
		/**
		 * Kept as a field so onResume can show a running countdown on it.
		 */
		Button getCaptcha;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_pre_reset_password_by_phone, container, false);
			activity = (PhoneForgetPasswordActivity) getActivity();

			//初始化控件
			final EditText phoneEdit = (EditText) rootView.findViewById(R.id.reset_user_phone_number);
			final EditText captchaEdit = (EditText) rootView.findViewById(R.id.bank_captcha);
			getCaptcha = (Button) rootView.findViewById(R.id.btn_require_captcha);
			final Button nextButton = (Button) rootView.findViewById(R.id.btn_next_step);

			//如果用户有手机号存在preferences 那么自动填入并且将光标定位到验证码
			String storedPhone = BeanFactory.getBean(LocalStorage.class).getString(getString(R.string.preferences_phone), "");
			if(!StringUtils.isEmpty(storedPhone)) {
				phoneEdit.setText(storedPhone);
				captchaEdit.requestFocus();
			}

			// The "phoneResetPw" key ties this listener's countdown to the counter that onResume
			// reads from AppApplication.
			getCaptcha.setOnClickListener(new CaptchaClickListener("phoneResetPw") {
				@Override
				public void onClick(final View v) {
					// Stored on every click, before the check; the next step checks the number
					// again with isMobile.
					phoneStr = phoneEdit.getText().toString();
					if(StringUtils.isEmpty(phoneStr) || !RegexUtils.isMobile(phoneStr)) {
						ToastUtils.showShortToast(activity.getApplicationContext(), "手机号填写不正确");
						phoneEdit.requestFocus();
					} else {
						super.onClick(v);   //验证码计时动画
						// Sends the typed text, which equals phoneStr at this point; the activity
						// is passed through a WeakReference, so the sender holds it only weakly.
						new CaptchaSender(new WeakReference<Context>(activity)).sendCaptcha("5", phoneEdit.getText().toString());
					}
				}
			});

			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String captchaStr = captchaEdit.getText().toString();
					if(StringUtils.isEmpty(captchaStr)){
						ToastUtils.showShortToast(activity.getApplicationContext(), "请填写验证码");
						captchaEdit.requestFocus();
						return;
					}
					// Prefers the number that requested the captcha. E.g. after requesting with
					// one number and then editing the box, the requested number is still the one
					// submitted.
					String phone = phoneStr != null ? phoneStr : phoneEdit.getText().toString();
					if(!RegexUtils.isMobile(phone)) {
						ToastUtils.showShortToast(activity.getApplicationContext(), "手机号填写不正确");
						phoneEdit.requestFocus();
						return;
					}

					// The activity's fields are set and the pager moved to the reset page only
					// after both checks pass.
					setStepParams(phone,captchaStr);
					activity.viewPager.setCurrentItem(1);
				}
			});

			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();
			AppApplication app = (AppApplication)ContextHolder.get();
			// The counter lives in the application, so it outlives this fragment. Any value other
			// than 120 is treated as a countdown in progress: the button is disabled, shows the
			// remaining seconds, and CaptchaCountdown is posted after one second to continue it.
			if(app.getCaptchaCounter("phoneResetPw") != 120){
				getCaptcha.setEnabled(false);
				getCaptcha.setText("获取验证码\n("+String.valueOf(app.getCaptchaCounter("phoneResetPw"))+"s)");
				UIThread.postDelayed(app.new CaptchaCountdown(getCaptcha, "phoneResetPw"), 1000L);
			}
		}

		private final void setStepParams(String phone, String captcha) {
			activity.phoneNum = phone;
			activity.captcha = captcha;
		}
	}

	/**
	 * ResetPasswordFragment invokes this through reflection with the new password, so the name and
	 * the single String parameter must stay as they are.
	 */
	public void executeTask(String password) {
		AsyncTaskUtils.execute(new ResetPasswordTask(), password);
	}
	//密码重置的回调
	private class ResetPasswordTask extends AsyncTask<String, Void, Object> {

		/**
		 * A service exception is printed and becomes a null result, which onPostExecute shows as
		 * an error toast.
		 */
		protected Object submitReset(String... params) {
			Object result = null;
			try {
				LoginService service = new LoginService();
				result = service.fetchPasswdByPhone(phoneNum,params[0],params[0],captcha);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected Object doInBackground(String... params) {
			return submitReset(params);
		}
		@Override
		protected void onPostExecute(final Object result) {
			String notice =null;
			// A null result is an error. An Integer or Double reply is read through Number and
			// matched against 100, 120 and 126; any other number is reported as success and closes
			// the activity.
			if(result == null || result instanceof Integer || result instanceof Double){
				if(result == null)
					notice ="出异常，请重试！";
				else{
					int resultInt = ((Number)result).intValue();
					if(resultInt == 100)
						notice = "验证码错误";
					else if(resultInt == 120)
						notice = "该手机号未注册";
					else if(resultInt == 126)
						notice = "密码格式不正确";
					else {
						notice ="修改成功";
						PhoneForgetPasswordActivity.this.finish();
					}
				}
			}
			// Runs for every outcome, so the commit button leaves its progress state and can be
			// pressed again; this needs secondFrag's view to exist.
			secondFrag.commit.setProgress(100);
			secondFrag.commit.setEnabled(true);
			ToastUtils.showShortToast(PhoneForgetPasswordActivity.this, notice);
		}
	}

}
