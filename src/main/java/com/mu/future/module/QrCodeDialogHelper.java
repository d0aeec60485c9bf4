package com.mu.future.module;

import android.app.Activity;
import android.widget.ImageView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.mu.future.R;
import com.mu.future.logic.QrCodeGenerator;
import com.mu.future.view.MuAlertDialog;

/**
 * Shows the user's QR code, which holds the phone number the user logged in with (the number
 * others find the user by), in a dialog of the given layout.
 */
public class QrCodeDialogHelper {

	public void showQrDialog(Activity activity, int layoutResId) {
		MuAlertDialog dialog = new MuAlertDialog(activity, layoutResId);
		dialog.show();
		String phone = BeanFactory.getBean(LocalStorage.class).getString(activity.getString(R.string.preferences_phone), "");
		ImageView qrImage = (ImageView) dialog.findViewById(R.id.img_qr_code);
		new QrCodeGenerator().showQrCode(activity.getResources().getDisplayMetrics(), qrImage, phone);
	}
}
