/*
 * Opens the deposit screen for the stored user. The constructor reads the user id and verification
 * level from LocalStorage. startDeposit runs the server query only at level 2, and onPostExecute
 * either turns a numeric error code into a notice or copies the returned card map into a Bundle
 * for DepositActivity.
 */
package com.mu.future.action;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fm.commons.action.ActionSupport;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.R;
import com.mu.future.activity.DepositActivity;
import com.mu.future.activity.DepositRecordActivity;
import com.mu.future.logic.DepositService;

import java.lang.ref.WeakReference;

public class DepositAction extends ActionSupport {

	private String userId;
	private int verifiedLevel;

	public DepositAction(WeakReference<? extends Context> context) {
		super(context);
		LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);
		// Both values are read once here, so a level saved later by VerificationAction is not seen
		// by this instance.
		this.userId = localStorage.getString(getString(R.string.preferences_userid), null);
		this.verifiedLevel = localStorage.getInt(getString(R.string.preferences_verified), 0);
	}

	public void startDeposit() {
		// Level 2 is what VerificationAction stores when the certification status is
		// NORMAL_BANK_INFO.
		if (verifiedLevel == 2) {
			execute(new DepositTask());
		} else {
			showNotice("请先绑定银行卡");
		}
	}

	private class DepositTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			return fetchCardInfo(params);
		}

		protected Object fetchCardInfo(Void... params) {
			Object depositInfo = null;

			try {
				DepositService service = new DepositService();
				depositInfo = service.preparedToDeposit(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return depositInfo;
		}

		@Override
		protected void onPostExecute(Object bankCardInfo) {
			String notice = null;
			Intent intent = null;

			// A null result comes from an exception or an empty reply; a number is a server error
			// code; anything else is treated as the card map.
			if (bankCardInfo == null || bankCardInfo instanceof Integer
					|| bankCardInfo instanceof Double) {
				if (bankCardInfo == null) {
					notice = "出异常，请重试！";
				} else {
					// Gson parses JSON numbers inside untyped maps as Double, which is why the
					// code is read through Double.
					int errorCode = ((Double) bankCardInfo).intValue();

					if (errorCode == 120) {
						notice = "用户不存在";
					} else if (errorCode == 122) {
						notice = "账户冻结或在黑名单中";
					} else {
						// Every code other than 120 and 122 opens DepositRecordActivity. For
						// example, 203 shows the insufficient-balance notice and opens the
						// records, while an unlisted code opens them with a null notice.
						if (errorCode == 207) {
							notice = "当前日期不支持售珍珠";
						} else if (errorCode == 208) {
							notice = "月限超标";
						} else if (errorCode == 203) {
							notice = "余额不足";
						}

						intent = new Intent(getContext(),
								DepositRecordActivity.class);
						getContext().startActivity(intent);
					}
				}

				showNotice(notice);
			} else {
				LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) bankCardInfo;
				String cardholderName = (String) map
						.get("name");
				String bankCard = (String) map.get("cardNo");
				String curTime = (String) map
						.get("currentDate");
				// Both limits are unboxed by putDouble, so the reply must contain maxLimit and
				// currentCash.
				Double maxLimit = (Double) map.get("maxLimit");
				Double curCash = (Double) map
						.get("currentCash");
				String latestArrivalTime = (String) map
						.get("validateDate");

				Bundle bundle = new Bundle();
				bundle.putString("name", cardholderName);
				bundle.putString("card", bankCard);
				bundle.putString("curDate", curTime);
				bundle.putDouble("maxLimit", maxLimit);
				bundle.putDouble("curCash", curCash);
				bundle.putString("latestArrival", latestArrivalTime);
				intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getContext(), DepositActivity.class);

				getContext().startActivity(intent);
			}
		}
	}
}
