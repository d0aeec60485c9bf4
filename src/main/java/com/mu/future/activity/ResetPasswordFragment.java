/*
 * Second page of the password reset: checks the new password and its confirmation, then hands the
 * password to the hosting activity. It reaches the host only through its context, calling a
 * declared executeTask(String) method by reflection, so it has no compile-time tie to
 * PhoneForgetPasswordActivity. While the request runs, the public commit button is disabled and
 * shows progress, and the host re-enables it when the task ends.
 */
package com.mu.future.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fm.commons.util.RegexUtils;
import com.fm.commons.util.StringUtils;
import com.mu.future.R;
import com.mu.future.view.ActionProcessButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("ValidFragment")
public class ResetPasswordFragment extends Fragment {
	private EditText newPassword;
	private EditText confirmPass;
	/**
	 * Public so the host can reset its progress and enabled state after the request.
	 */
	public ActionProcessButton commit;
	Context context;

	/**
	 * Used when the framework recreates the fragment; onAttach then sets context.
	 */
	public ResetPasswordFragment() {
	}

	/**
	 * Stores the host as context at creation; onAttach later overwrites it with the attached
	 * context.
	 */
	public ResetPasswordFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// the hosting activity, also for a fragment the framework recreated
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 初始化控件
		View rootView = inflater.inflate(R.layout.fragment_reset_password,
				container, false);
		newPassword = (EditText) rootView.findViewById(R.id.text_new_password);
		confirmPass = (EditText) rootView
				.findViewById(R.id.text_new_password_again);
		commit = (ActionProcessButton) rootView.findViewById(R.id.btn_commit);

		commit.setOnClickNormalState(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// && stops at the first failing check, so the confirmation is checked only
					// after the new password passes.
					if (checkNewPass() && checkConfirm()) {
						// 将按钮表现形式显示为加载进度
						commit.setEnabled(false);
						commit.setProgress(10);
						// getDeclaredMethod finds only methods declared on the context's own
						// class, not inherited ones; if the lookup or the call fails, the
						// exception is printed and the button stays disabled at progress 10.
						Method method = context.getClass().getDeclaredMethod(
								"executeTask", String.class);
						method.invoke(context,
								newPassword.getText().toString());
					}
				} catch (NoSuchMethodException | IllegalAccessException
						| IllegalArgumentException
						| InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}).build();
		return rootView;
	}

	private boolean checkNewPass() {
		boolean result = true;
		String newPass = newPassword.getText().toString();

		// An empty password is rejected before the format check, and RegexUtils.isMuPassword
		// decides the accepted format.
		if (StringUtils.isEmpty(newPass)) {
			result = false;
			newPassword.setError("密码不能为空");
			newPassword.requestFocus();
		} else if (!RegexUtils.isMuPassword(newPass)) {
			result = false;
			newPassword.setError("密码填写不正确");
			newPassword.requestFocus();
		}
		return result;
	}

	private boolean checkConfirm() {
		boolean result = true;
		String newPass = newPassword.getText().toString();
		String confirm = confirmPass.getText().toString();

		if (StringUtils.isEmpty(confirm)) {
			result = false;
			confirmPass.setError("密码不能为空");
			confirmPass.requestFocus();
		} else if (!StringUtils.isSame(confirm, newPass)) {
			result = false;
			confirmPass.setError("密码填写不一致");
			confirmPass.requestFocus();
		}
		return result;
	}
}
