/*
 * Login screen that checks the phone number and password locally and then passes them to
 * LoginAction along with the activity. Other buttons open registration or a dialog that offers a
 * password reset by phone or by ID.
 */
package com.mu.future.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.fm.commons.util.RegexUtils;
import com.fm.commons.util.StringUtils;
import com.mu.future.R;
import com.mu.future.action.LoginAction;
import com.mu.future.view.MuAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 会员登录
 *
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final AutoCompleteTextView phoneNumberInput = (AutoCompleteTextView) findViewById(R.id.phoneNumberTxt);
		final EditText passwordInput = (EditText) findViewById(R.id.passwordTxt);

		// 忘记密码
		TextView forgetPasswordBtn = (TextView) findViewById(R.id.resetPasswordBtn);
		// Opens the dialog that chooses the reset method.
		initOnClickListener(forgetPasswordBtn);

		// 注册
		menuItemClick(findViewById(R.id.registerBtn),
				LoginRegisterActivity.class);

		// 登录
		installClickListener(findViewById(R.id.login_button),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String phoneNumberTxt = phoneNumberInput.getText()
								.toString();
						String passwordTxt = passwordInput.getText().toString();

						// Checks run in order (empty phone, phone format, empty password), and
						// only the first failure is flagged, with focus on its field.
						boolean isCorrect = true;
						if (StringUtils.isEmpty(phoneNumberTxt)) {
							isCorrect = false;
							phoneNumberInput.requestFocus();
							phoneNumberInput.setError("手机号不能为空");
						} else if (!RegexUtils.isMobile(phoneNumberTxt)) {
							isCorrect = false;
							phoneNumberInput.requestFocus();
							phoneNumberInput.setError("您输的手机号码有误");
						} else if (StringUtils.isEmpty(passwordTxt)) {
							isCorrect = false;
							passwordInput.requestFocus();
							passwordInput.setError("密码不能为空");
						}

						// Only input that passes every check reaches LoginAction; the activity is
						// passed in a WeakReference, which does not by itself keep the activity
						// alive.
						if (isCorrect)
							new LoginAction(new WeakReference<Activity>(
									LoginActivity.this), phoneNumberTxt,
									passwordTxt, false);
					}
				});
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

	private void initOnClickListener(View view) {
		// One dialog is built per activity and reused on every click.
		final MuAlertDialog dialog = new MuAlertDialog(this,
				R.layout.dialog_login_forget_password);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();

				// Both choice listeners are set after show() on each click; each opens its reset
				// screen and then dismisses the dialog.
				dialog.setOnClick(R.id.reset_password_by_phone,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this,
										PhoneForgetPasswordActivity.class);
								startActivity(intent);
								dialog.dismiss();
							}
						});
				dialog.setOnClick(R.id.reset_password_by_id,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this,
										IdForgetPasswordActivity.class);
								startActivity(intent);
								dialog.dismiss();
							}
						});
			}
		});
	}
}
