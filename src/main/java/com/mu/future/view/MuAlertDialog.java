package com.mu.future.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog without title whose whole content is the given layout.
 */
public class MuAlertDialog extends Dialog {

	public MuAlertDialog(Context context, int layoutResId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
	}

	public void setOnClick(int viewId, View.OnClickListener listener) {
		findViewById(viewId).setOnClickListener(listener);
	}
}
