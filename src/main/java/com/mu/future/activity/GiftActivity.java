/*
 * Lets the user claim rewards by tapping gift images. Four of the five images start a GiftTask.
 * The task sends the stored user id, a reward code fixed per image and a time string to
 * RewardService in the background. On the main thread it shows a toast chosen from the returned
 * code. The click listener is built with a 2000 ms interval, and the birthday image first checks
 * the stored birth date against today.
 */
package com.mu.future.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.StringUtils;
import com.fm.commons.util.ToastUtils;
import com.mu.future.R;
import com.mu.future.listener.ThrottledClickListener;
import com.mu.future.logic.RewardService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GiftActivity extends BaseActivity {

	private GiftClickListener listener;

	private ImageView[] giftBtns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		  giftBtns = new ImageView[]{(ImageView)findViewById(R.id.img_gift3), (ImageView)findViewById(R.id.img_gift4),(ImageView)findViewById(R.id.img_gift5),(ImageView)findViewById(R.id.img_gift6),(ImageView)findViewById(R.id.img_gift7)};
		listener = new GiftClickListener(2000L);
		// The bound 5 matches the five images in giftBtns; all of them share one listener that
		// tells them apart by view id.
		for (int i = 0; i < 5; i++) {
			giftBtns[i].setOnClickListener(listener);
		}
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

	private class GiftTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			Object ret = null;
			RewardService service = new RewardService();
			try {
				ret = service.getRewards((Integer) params[0],
						(Integer) params[1], (String) params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Object result) {
			String msg = null;
			// A null result, whether from an exception or from the service, gives the error
			// message. Codes 100 to 104 each map to a fixed message; any other number, or a result
			// of another type, leaves msg null.
			if (result == null || result instanceof Integer || result instanceof Double) {
				if (result == null) {
					msg = "出异常，请重试！";
				} else {
					int res = ((Number) result).intValue();
					if (res == 100) {
						msg = "领取成功";
					} else if (res == 101) {
						msg = "您已经领取过该奖励了";
					} else if (res == 102) {
						msg = "未到领取奖励的时间";
					} else if (res == 103) {
						msg =  "已超过领取奖励时间";
					} else if (res == 104) {
						msg =  "您没有领取权限";
					}
				}
			}
			ToastUtils.showShortToast(GiftActivity.this,msg);
		}
	}

	private class GiftClickListener extends ThrottledClickListener {

		public GiftClickListener(long intervalMillis) {
			super(intervalMillis);
		}

		@Override
		public void onThrottledClick(View v) {
			LocalStorage storage = BeanFactory.getBean(LocalStorage.class);
			switch (v.getId()) {
			case R.id.img_gift3: {
				try {
					// The stored birth date is expected as yyyy-MM-dd. Setting today's year to the
					// birth year makes the formatted date equal to it only when today's month and
					// day match, so the request goes out only on the birthday.
					String birthdate = storage.getString(getString(R.string.preferences_birth_date),"");
					Date date = new Date();
					// An empty or too-short stored birth date makes substring throw
					// StringIndexOutOfBoundsException, which the catch below turns into its own
					// toast.
					date.setYear(Integer.parseInt(birthdate.substring(0, 4)) - 1900);
					String today = new SimpleDateFormat("yyyy-MM-dd").format(date);
					if (StringUtils.isSame(today,  birthdate)) {
						int userId = Integer.parseInt(storage.getString(getString(R.string.preferences_userid),""));
						// Birthday claims send the birth date at midnight as the time string,
						// while the other images send the current time.
						execute(new GiftTask(),userId, 11, birthdate + " 00:00:00");
					} else
						ToastUtils.showShortToast(
								getApplicationContext(), "未到奖励的领取时间");
				} catch (StringIndexOutOfBoundsException e) {
					ToastUtils.showShortToast(GiftActivity.this, "请先进行实名认证");
				}
			}
				break;

			case R.id.img_gift5: {
				int userId = Integer.parseInt(storage.getString(getString(R.string.preferences_userid), ""));
				execute(new GiftTask(), userId,31, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
				break;

			case R.id.img_gift6: {
				int userId = Integer.parseInt(storage.getString(getString(R.string.preferences_userid), ""));
				execute(new GiftTask(), userId,41, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
				break;

			case R.id.img_gift7: {
				int userId = Integer.parseInt(storage.getString(getString(R.string.preferences_userid), ""));
				execute(new GiftTask(),userId, 21,
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
				break;

			// img_gift4 has a listener but starts no request.
			case R.id.img_gift4:
			default:
				break;
			}
		}
	}
}
