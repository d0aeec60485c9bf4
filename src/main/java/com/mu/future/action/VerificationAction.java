/*
 * Refreshes the stored verification state for the current user as soon as it is constructed. A
 * background task fetches the certification record through CertificationService, using the user id
 * saved at login. onPostExecute maps the record's status to level 0, 1 or 2 and saves the identity
 * and bank details. DepositAction reads that level and proceeds only at 2.
 */
package com.mu.future.action;

import android.content.Context;
import android.os.AsyncTask;

import com.fm.commons.action.ActionSupport;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.AsyncTaskUtils;
import com.fm.commons.util.StringUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.R;
import com.mu.future.logic.CertificationService;

import java.lang.ref.WeakReference;

public class VerificationAction extends ActionSupport {

	public VerificationAction(WeakReference<? extends Context> context) {
		super(context);
		startStatusQuery();
	}

	private void startStatusQuery() {
		AsyncTaskUtils.execute(new VerifyStatusTask());
	}

	/**
	 * Key and value arrays are matched by index, so the card number is stored under the
	 * credit-card key.
	 */
	private void saveBankInfo(LinkedTreeMap<String, Object> userMap) {
		String bankCard = (String) userMap.get("bankCardNo");
		String bankCardVerifyTime = (String) userMap
				.get("modifyBankCardDate");
		String bankName = (String) userMap.get("bankName");
		String bankPhone = (String) userMap.get("bankPhone");

		BeanFactory.getBean(LocalStorage.class).put(
				new String[] { getString(R.string.preferences_bank_verify_time),
						getString(R.string.preferences_bank_name),
						getString(R.string.preferences_credit_card),
						getString(R.string.preferences_bank_phone) },
				new Object[] { bankCardVerifyTime, bankName, bankCard,
						bankPhone });
	}

	private void saveIdInfo(LinkedTreeMap<String, Object> userMap) {
		String idCard = (String) userMap.get("idCard");
		String realName = (String) userMap.get("idName");
		String birthday = (String) userMap.get("birthday");
		String basicInfoVerifyTime = (String) userMap
				.get("autoNymBasicInfoDate");

		BeanFactory.getBean(LocalStorage.class).put(
				new String[] { getString(R.string.preferences_id_verify_time),
						getString(R.string.preferences_identitiy_card),
						getString(R.string.preferences_real_name),
						getString(R.string.preferences_birth_date) },
				new Object[] { basicInfoVerifyTime, idCard, realName, birthday });
	}

	private class VerifyStatusTask extends AsyncTask<Void, Void, Object> {

		/**
		 * Reset to 0 on every onPostExecute before the status is examined.
		 */
		private int verifiedLevel;

		@Override
		protected Object doInBackground(Void... params) {
			return fetchUserInfo(params);
		}

		protected Object fetchUserInfo(Void... params) {
			Object userInfo = null;
			// Falls back to an empty id when no user id has been saved.
			String userId = BeanFactory.getBean(LocalStorage.class)
					.getString(getString(R.string.preferences_userid), "");

			try {
				CertificationService service = new CertificationService();
				userInfo = service.getByUserId(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return userInfo;
		}

		@Override
		protected void onPostExecute(Object userInfo) {
			// On a failed fetch the level is forced to 0 and no identity or bank fields are
			// written.
			if (userInfo == null) {
				BeanFactory.getBean(LocalStorage.class).put(
						new String[] { getString(R.string.preferences_verified) },
						new Object[] { 0 });
				return;
			}

			LinkedTreeMap<String, Object> userMap = (LinkedTreeMap<String, Object>) userInfo;
			verifiedLevel = 0;

			if (!userMap.isEmpty()) {
				String status = (String) userMap.get("status");

				// NORMAL_BANK_INFO saves both identity and bank details and gives 2,
				// NORMAL_BASIC_INFO saves identity only and gives 1, and any other status, or an
				// empty map, leaves 0.
				if (StringUtils.isSame(status,
						"NORMAL_BANK_INFO")) {
					saveIdInfo(userMap);
					saveBankInfo(userMap);
					verifiedLevel = 2;
				} else if (StringUtils
						.isSame(status,
								"NORMAL_BASIC_INFO")) {
					saveIdInfo(userMap);
					verifiedLevel = 1;
				} else {
					verifiedLevel = 0;
				}
			}

			// The level is written on every reply, so a user stored at 2 drops to 0 on an
			// unmatched status, while previously saved identity and bank fields remain.
			BeanFactory.getBean(LocalStorage.class).put(
					new String[] { getString(R.string.preferences_verified) },
					new Object[] { verifiedLevel });
		}
	}
}
