/*
 * Cash balance screen built on the bank detail base with bankType 3. onCreate sets the layout and
 * toolbar, then assigns emptyPrompt and bankType before init wires the panels, the list and the
 * buttons. Each type option stores a fixed type code, resets paging and loads page 0 once a month
 * is chosen. The overridden scroll listener repeats the base end-of-list loading and adds fading
 * of the balance header when the scroll direction changes. It also shows the stored cash balance
 * and opens the deposit flow or the deposit record screen.
 */
package com.mu.future.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.mu.future.R;
import com.mu.future.action.DepositAction;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class UserCashActivity extends UserBankDetailBasicActivity {
    /**
     * The balance header, faded out while scrolling down and back in while scrolling up.
     */
    private LinearLayout balanceViewContainer;

	/**
	 * First visible position at the previous scroll-state change, and the direction last animated,
	 * so that each fade runs only once per change of direction.
	 */
	private int mLastFirstVisibleItem = 0;
	private Direction scrollDirection = Direction.NOT_SPECIFIED;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_cash);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must be assigned before any load, because PageLoadTask.onPostExecute sets its
        // visibility.
        emptyPrompt = (RelativeLayout)findViewById(R.id.layout_empty_state);
		// Must be set before init(), because initScrollView picks the adapter from it.
		bankType=3;
		init();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Reports the screen to Umeng analytics. The onResume call here is paired with the onPause
		// call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The views must be looked up and panelState set before the init methods run, because their
	 * listeners and collapsePanel use them.
	 */
	private void init()
	{
		panelVeil = (LinearLayout) findViewById(R.id.panelVeil);
		cdatePanel = (LinearLayout) findViewById(R.id.cdatePanel);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		ctypePanel = (LinearLayout) findViewById(R.id.ctypePanel);
		panelState = PanelState.BOTHCLOSED;
		initPanelVeil();

		initDatePicker();
		initTypePicker();
		initScrollView();
		setAutoLoad();

		LocalStorage localStorage= BeanFactory.getBean(LocalStorage.class);
		// Shows the cash balance kept in local storage, or an empty text if none is stored.
		String userCash= localStorage.getString(getString(R.string.preferences_bank_cash), "");
		((TextView)findViewById(R.id.text_pearl_balance)).setText(userCash);

        balanceViewContainer = (LinearLayout)findViewById(R.id.layout_cash_balance);

        Button btn_pearl_deposit = (Button)findViewById(R.id.btn_pearl_deposit);
		Button btn_deposit_record = (Button)findViewById(R.id.btn_deposit_record);
        btn_pearl_deposit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the deposit action a WeakReference to this activity, not a direct
				// reference.
				new DepositAction(new WeakReference<>(UserCashActivity.this)).startDeposit();
			}
		});

		btn_deposit_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(UserCashActivity.this, DepositRecordActivity.class));
			}
		});

	}

	@Override
	protected void initDatePicker() {
		super.initDatePicker();
		final Calendar c = Calendar.getInstance();
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), this);

		//隐藏日期选择器内部的第三个子视图
		ViewGroup p1;
		ViewGroup p2;
		// The casts assume that the first two levels of the picker's children are ViewGroups and
		// that a third child exists.
		p1 =(ViewGroup) datePicker.getChildAt(0);
		p2 =(ViewGroup) p1.getChildAt(0);
		View p3view=p2.getChildAt(2);
		p3view.setVisibility(View.GONE);

		//设置日期最大值为当天
		datePicker.setMaxDate(c.getTimeInMillis());

	}
	@Override
	protected void initTypePicker() {
		super.initTypePicker();
		
		List<TextView> list = Arrays.asList((TextView)findViewById(R.id.ctype2),(TextView)findViewById(R.id.ctype3),
				(TextView)findViewById(R.id.ctype4),(TextView)findViewById(R.id.ctype5),(TextView)findViewById(R.id.ctype6));
		
		for(TextView tv :list){
			tv.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// Each option stores its type code and resets paging. Setting totalPage to 0
					// stops scroll loading until the server answers.
					switch(v.getId()){
					case R.id.ctype2:
						curPageIndex=0;
						totalPage=0;
						selectedType=302;
						break;
					case R.id.ctype3:
						curPageIndex=0;
						totalPage=0;
						selectedType=300;
						break;
					case R.id.ctype4:
						curPageIndex=0;
						totalPage=0;
						selectedType=305;
						break;
					case R.id.ctype5:
						curPageIndex=0;
						totalPage=0;
						selectedType=303;
						break;
					case R.id.ctype6:
						curPageIndex=0;
						totalPage=0;
						selectedType=301;
						break;
					}

					// Runs after selectedType is set, so that collapsePanel shows the arrow for a
					// chosen type.
					collapsePanel();
					ctypePicker.setText(((TextView)v).getText());
					ctypePicker.setTextColor(Color.parseColor("#3399ff"));
					// Loads only once a month is chosen. Picking the same type again with the same
					// month requests page 0 while curPageIndex is 0, so PageLoadTask skips it and
					// the list stays as it is.
					if(selectedDate!=null) {
						new PageLoadTask(curPageIndex).execute();
					}
				}
				
			});
		}
	}

	@Override
	protected void setAutoLoad() {
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The fade runs only when the direction changes. Moving from position 0 to 5 fades
				// the header out, a further move from 5 to 9 does nothing, and a move from 9 back
				// to 3 fades it in.
				int firstVisibleItem = list.getFirstVisiblePosition();
				if (firstVisibleItem > mLastFirstVisibleItem && scrollDirection != Direction.SCROLL_DOWN) {
					Animation im_out = AnimationUtils.loadAnimation(UserCashActivity.this,
                            R.anim.fade_out);
					// Keeps the header at the animation's final alpha instead of snapping back.
					im_out.setFillAfter(true);
                    balanceViewContainer.startAnimation(im_out);
					scrollDirection = Direction.SCROLL_DOWN;
				} else if (firstVisibleItem < mLastFirstVisibleItem && scrollDirection != Direction.SCROLL_UP) {
                    Animation im_in = AnimationUtils.loadAnimation(UserCashActivity.this,
                            R.anim.fade_in);
                    im_in.setFillAfter(true);
                    balanceViewContainer.startAnimation(im_in);
					scrollDirection = Direction.SCROLL_UP;
				}

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (list.getLastVisiblePosition() == list.getCount() - 1&& curPageIndex < totalPage && !loading)
					{
						loading = true;
						execute(new PageLoadTask(curPageIndex + 1));
					}
				}

				// Saved after every state change, so the next comparison measures from this
				// position.
				mLastFirstVisibleItem = firstVisibleItem;

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
}
