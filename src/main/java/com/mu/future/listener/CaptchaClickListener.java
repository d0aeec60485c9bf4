/*
 * Disables the clicked button and shows the remaining seconds for a captcha key on it. It then
 * hands a new AppApplication.CaptchaCountdown for that button and key to UIThread.postDelayed with
 * a delay of one second.
 */
package com.mu.future.listener;

import android.view.View;
import android.widget.Button;

import com.fm.commons.http.ContextHolder;
import com.fm.commons.thread.UIThread;
import com.mu.future.AppApplication;

/**
 * 验证码(使用App级别的计时器)
 */
public class CaptchaClickListener implements View.OnClickListener {
	
	private AppApplication app;
	// 计数器
	private int remainingSeconds;	
	// 按钮
	private Button button;
	private String captchaKey;
	
	private AppApplication.CaptchaCountdown countdown;
	
	public CaptchaClickListener(String captchaKey) {
		app = (AppApplication) ContextHolder.get();
		// The count is read from the application once, when the listener is built, so a later
		// click shows this earlier value.
		remainingSeconds = app.getCaptchaCounter(captchaKey);
		this.captchaKey = captchaKey;
	}

	@Override
	public void onClick(View v) {
		button = (Button) v;
		this.button.setText("获取验证码\n" + "(" + this.remainingSeconds + "s)");
		this.button.setEnabled(false);
		
		// new 一个计时器
		countdown = app.new CaptchaCountdown(button, captchaKey);
		UIThread.postDelayed(countdown, 1000);
	}

}
