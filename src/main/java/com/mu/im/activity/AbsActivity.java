/*
 * Base activity giving subclasses two shortcuts: a plain notice and a confirm dialog with OK and
 * cancel listeners. Each one passes this activity to the dialog helper as its context.
 */
package com.mu.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mu.im.dialog.SimpleConfirm;
import com.mu.im.dialog.SimpleNotice;

public class AbsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void showNotice(String message) {
		SimpleNotice.show(this, message);
	}

	protected void showConfirmDialog(CharSequence message,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		SimpleConfirm.show(this, message, okListener, cancelListener);
	}

}
