/*
 * Base screen for a paged list of bank detail rows, filtered by a month and a type. Two pop-up
 * panels (date on the left, type on the right) open over a veil, and panelState records which one
 * is showing. The label click handlers and the veil use panelState to open, switch or close the
 * panels. Picking a filter, or scrolling to the end of the list, starts a PageLoadTask. That task
 * calls BankDetailService and then replaces or extends `data`, the list the adapter shows.
 * Subclasses must assign the panel views, emptyPrompt and bankType before calling the init
 * methods.
 */
package com.mu.future.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.StringUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.R;
import com.mu.future.adapter.PromotionAdapter;
import com.mu.future.domain.BankDetailEntity;
import com.mu.future.logic.BankDetailService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserBankDetailBasicActivity extends BaseActivity implements DatePicker.OnDateChangedListener {

	/**
	 * Covers the screen while either panel is open. Clicking it closes the open panel.
	 */
	protected LinearLayout  panelVeil;
	protected LinearLayout  cdatePanel;
	protected LinearLayout  ctypePanel;
	protected DatePicker    datePicker;

	protected TextView      cdatePicker;
	protected TextView      ctypePicker;
	protected RelativeLayout emptyPrompt;

	protected enum PanelState {BOTHCLOSED, LEFTOPEND, RIGHTOPEND}

	/**
	 * Stays null until a month is picked. Once set, it has the form "yyyy-MM-01 00:00:00", built
	 * in changeDateText.
	 */
	protected String        selectedDate;
	/**
	 * The date, type and page of the last request actually sent. The initial values ("" and -1)
	 * differ from any real selection, so the first load is never skipped.
	 */
	protected String        lastSelectedDate = "";

	/**
	 * A value of 0 means no type has been chosen yet. In that state loads are not started, and
	 * collapsePanel shows the down arrow.
	 */
	protected int           selectedType     = 0;
	protected int           lastSelectedType = -1;
	/**
	 * Page numbers reported by the server in the last result. Scroll loading stops once
	 * curPageIndex reaches totalPage.
	 */
	protected int           curPageIndex     = 0;
	protected int           lastPageIndex    = -1;
	protected int           totalPage;
	/**
	 * Set while a next page asked for by scrolling is loading, so that scrolling stopping again at the
	 * end does not ask for it once more; PageLoadTask.onPostExecute clears it.
	 */
	protected boolean       loading;

	protected ListView                           list;
	/**
	 * Chooses the unit label given to the adapter in initScrollView. Only values 0 to 3 create an
	 * adapter.
	 */
	protected int                                bankType;
	protected List<BankDetailEntity>             data;

	protected enum PanelSwitch {LEFT, RIGHT}

	protected PanelState panelState;

	protected PromotionAdapter adapter;

	//scroll view state
	protected enum Direction { NOT_SPECIFIED, SCROLL_UP, SCROLL_DOWN }

	protected void initPanelVeil() {
		panelVeil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (panelState) {
					case BOTHCLOSED:
						break;
					case RIGHTOPEND:
						collapsePanel();
						break;
					case LEFTOPEND:
						collapsePanel();
						break;
				}
			}
		});
	}

	/**
	 * With both panels closed, a tap opens the date panel. If no month is selected yet, it also
	 * selects the current month, which loads data when a type is already chosen. With the type
	 * panel open, a tap switches to the date panel.
	 */
	protected void initDatePicker() {
		final Calendar c = Calendar.getInstance();

		cdatePicker = (TextView) findViewById(R.id.cdatePicker);
		cdatePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (panelState) {
					case BOTHCLOSED:
						expandPanel(PanelSwitch.LEFT);
						if (selectedDate == null) {
							changeDateText(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
						}
						break;
					case RIGHTOPEND:
						collapsePanel();
						expandPanel(PanelSwitch.LEFT);
						break;
					case LEFTOPEND:
						collapsePanel();
						break;
				}
			}
		});
	}

	/**
	 * Mirrors initDatePicker for the type label. A tap from the date panel switches over to the
	 * type panel.
	 */
	protected void initTypePicker() {
		ctypePicker = (TextView) findViewById(R.id.ctypeSpinner);
		ctypePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (panelState) {
					case BOTHCLOSED:
						expandPanel(PanelSwitch.RIGHT);
						break;
					case RIGHTOPEND:
						collapsePanel();
						break;
					case LEFTOPEND:
						collapsePanel();
						expandPanel(PanelSwitch.RIGHT);
						break;
				}
			}
		});
	}

	/**
	 * shows the given panel together with the veil and hides the other panel
	 * 
	 * @param panelSwitch
	 *            specify which panel to be expanded
	 */
	protected void expandPanel(PanelSwitch panelSwitch) {
		switch (panelSwitch) {
			case LEFT:
				panelVeil.setVisibility(View.VISIBLE);
				cdatePanel.setVisibility(View.VISIBLE);
				ctypePanel.setVisibility(View.INVISIBLE);
				panelState = PanelState.LEFTOPEND;
				break;
			case RIGHT:
				panelVeil.setVisibility(View.VISIBLE);
				cdatePanel.setVisibility(View.INVISIBLE);
				ctypePanel.setVisibility(View.VISIBLE);
				Drawable drawable_up=getResources().getDrawable(R.drawable.arrow_up);
				adjustImageBounds(drawable_up, 14, 8);
				ctypePicker.setCompoundDrawables(null,null,drawable_up,null);
				panelState = PanelState.RIGHTOPEND;
				break;
		}
	}

	/**
	 * Hides the veil and both panels, then sets the type arrow from selectedType: down while no
	 * type is chosen, up once one is. It also hides the soft keyboard and returns the state to
	 * BOTHCLOSED.
	 */
	protected void collapsePanel() {
		panelVeil.setVisibility(View.GONE);
		cdatePanel.setVisibility(View.INVISIBLE);
		ctypePanel.setVisibility(View.INVISIBLE);
		if(selectedType==0) {
			Drawable drawable_down=getResources().getDrawable(R.drawable.bank_arrow_down);
			adjustImageBounds(drawable_down, 14, 8);
			ctypePicker.setCompoundDrawables(null, null, drawable_down, null);
		}
		else{
			Drawable drawable_up=getResources().getDrawable(R.drawable.arrow_up);
			adjustImageBounds(drawable_up, 14, 8);
			ctypePicker.setCompoundDrawables(null, null, drawable_up, null);
		}
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(cdatePicker.getWindowToken(), 0);
		panelState = PanelState.BOTHCLOSED;
	}

	/**
	 * Converts a size in dp to pixel bounds, which setCompoundDrawables needs before it can draw
	 * the image. At densityDpi 320 the scale is 320/160 = 2, so 14x8 dp becomes 28x16 px.
	 */
	private void adjustImageBounds(Drawable drawable,int width,int height){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		drawable.setBounds(0, 0, (int) (width*(metrics.densityDpi/(float) DisplayMetrics.DENSITY_DEFAULT)), (int) (height*(metrics.densityDpi/(float) DisplayMetrics.DENSITY_DEFAULT)));
	}

	protected void initScrollView(){
		// `data` is the same list the adapter reads. PageLoadTask changes it in place and then
		// notifies the adapter.
		list = (ListView) findViewById(R.id.combo_info_container);
		data = new ArrayList<>();
		switch(bankType) {
			case 0:  adapter = new PromotionAdapter(this, data, "积分");
				break;
			case 1:  adapter = new PromotionAdapter(this, data, "W分");
				break;
			case 2:  adapter = new PromotionAdapter(this, data, "M分");
				break;
			case 3:  adapter = new PromotionAdapter(this, data, "珍珠");
				break;
		}
		list.setAdapter(adapter);
	}

	/**
	 * When scrolling stops with the last row visible and more pages remain, the next page is
	 * requested. For example, with curPageIndex 1 and totalPage 3, page 2 is loaded.
	 */
	protected void setAutoLoad() {
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (list.getLastVisiblePosition() == list.getCount() - 1 && curPageIndex < totalPage && !loading)
					{
						loading = true;
						execute(new PageLoadTask(curPageIndex + 1));
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Loads one page of details off the UI thread. clearExisting carries from doInBackground to
	 * onPostExecute whether the new rows replace the old ones or are appended.
	 */
	protected class PageLoadTask extends AsyncTask<Object, Void, Object> {
		private int     pageIndex;
		private boolean clearExisting;

		public PageLoadTask(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Returns null both when the request is skipped and when any exception occurs. In
			// either case onPostExecute leaves the list unchanged.
			Object ret = null;
			try {
				LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);
				String userId = localStorage.getString(getString(R.string.preferences_userid), "0");

				// A stored id that is not numeric throws here and is caught below.
				int userid = Integer.parseInt(userId);

				// Skips a request that repeats the current filters and page. For example, after
				// page 1 is shown (curPageIndex 1), asking for page 1 again with the same date and
				// type returns null.
				if (StringUtils.isSame(lastSelectedDate, selectedDate) &&
						lastSelectedType == selectedType &&
						pageIndex == curPageIndex) {
					return ret;
				}

				// If the date or type changed, the new rows replace the list. With the same
				// filters and a later page, they are appended.
				clearExisting = !StringUtils.isSame(lastSelectedDate, selectedDate) || lastSelectedType != selectedType;

				BankDetailService service = new BankDetailService();
				ret = service.getDetails(userid, selectedDate, pageIndex,bankType,selectedType);

				// These are updated only after getDetails returns, so a failed call leaves them as
				// they were and the same request can run again.
				lastSelectedDate = selectedDate;
				lastSelectedType = selectedType;
				lastPageIndex = pageIndex;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// Cleared even when the result is null, so that a later scroll can ask for the page
			// again.
			loading = false;
			if (result != null) {
				LinkedTreeMap<String, Object> combos = (LinkedTreeMap<String, Object>) result;

				// Gson holds untyped JSON numbers as Double, which is why these values are cast
				// through Double.
				totalPage = ((Double) combos.get("totalPage")).intValue();
				curPageIndex = ((Double) combos.get("currentPage")).intValue();

				ArrayList<LinkedTreeMap<String, Object>> pageData =
						(ArrayList<LinkedTreeMap<String, Object>>) combos.get("pageData");

				if (clearExisting) {
					data.clear();
				}

				// When the returned page has no rows, the empty-state view is shown instead of
				// hidden.
				if (pageData.size() != 0){
					for (LinkedTreeMap<String, Object> item : pageData) {
						BankDetailEntity entity = new BankDetailEntity();
						// Numeric fields become strings through Double, so a value of 12 is stored
						// as "12.0".
						entity.setOriValue(String.valueOf((Double)item.get("orginalValue")));
						entity.setCreateTime((String)item.get("createTime"));
						entity.setCtype(String.valueOf((Double)item.get("ctype")));
						entity.setFtype(String.valueOf((Double)item.get("ftype")));
						entity.setOffset((Double)item.get("offset"));
						entity.setMeno((String)item.get("meno"));
						data.add(entity);
					}
					emptyPrompt.setVisibility(View.GONE);
				}
				else
				{
					emptyPrompt.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * the first onDateChanged callback is ignored, later ones update the
	 * date text
	 */

	private boolean changeDateTextFlag = false;

	/**
	 * The month is zero-based. Month 2 gives "03" and month 10 gives "11", so selectedDate always
	 * names the first day of the chosen month.
	 */
	private void changeDateText(int year, int month, int day) {

		cdatePicker.setText(year + "-" + ((month + 1 < 10) ? "0" + (month + 1) : month + 1));
		cdatePicker.setTextColor(Color.parseColor("#3399ff"));
		selectedDate = year + "-" + ((month + 1 < 10) ? ("0" + (month + 1)) : (month + 1 + "")) + "-" + "01 00:00:00";
		Drawable drawable_up=getResources().getDrawable(R.drawable.arrow_up);
		adjustImageBounds(drawable_up, 14, 8);
		cdatePicker.setCompoundDrawables(null, null, drawable_up, null);

		// A different month restarts paging at page 0, so the load below fetches the first page.
		if (!StringUtils.isSame(selectedDate, lastSelectedDate)) {
			lastPageIndex = -1;
			curPageIndex = 0;
		}
		//假如刚打开页面未选择交易类型，则不进行数据的加载
		if(selectedType!=0) {
			new PageLoadTask(curPageIndex).execute();
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
		if (changeDateTextFlag) {
			changeDateText(year, monthOfYear, dayOfMonth);
		}
		changeDateTextFlag = true;
	}

}
