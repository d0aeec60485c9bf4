/*
 * Lists the user's exchange records as a paged list, with a header row before each new month.
 * onCreate wires the list and its scroll listener and starts the first ExchangeRecordTask. The
 * listener starts another when scrolling stops on the last row, no load is running and the server
 * has more pages. Each task fetches page curPageIndex + 1, then on the main thread updates the
 * page counters and appends to data, the list the adapter shows, a header where needed and a
 * record entry for each record.
 */
package com.mu.future.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.R;
import com.mu.future.adapter.ExcgRecordAdapter;
import com.mu.future.domain.ExchangeEntity;
import com.mu.future.logic.CashConvertService;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExchangeRecordActivity extends BaseActivity {

	private ExcgRecordAdapter adapter;

	/**
	 * Last currentPage from the server, 0 before any response; with totalPages still 0, no scroll
	 * load can start before the first page arrives.
	 */
	private int curPageIndex;

	private int totalPages;

	/** Set while a page asked for by scrolling is loading, so that it is not asked for again. */
	private boolean loading;

	private List<ExchangeEntity> data;

	/**
	 * Time of the last record appended. It is kept across pages, so a month that continues onto
	 * the next page gets no second header.
	 */
	Date lastApplyTime = null;

	private RelativeLayout emptyPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_record);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		emptyPrompt = (RelativeLayout) findViewById(R.id.layout_empty_state);

		curPageIndex = 0;
		final ListView list = (ListView) findViewById(R.id.list_exchange_record);
		data = new ArrayList<ExchangeEntity>();
		adapter = new ExcgRecordAdapter(this, data);
		list.setAdapter(adapter);
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& list.getLastVisiblePosition() == list.getCount() - 1
						&& curPageIndex < totalPages && !loading) {
					loading = true;
					execute(new ExchangeRecordTask());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		execute(new ExchangeRecordTask());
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

	private class ExchangeRecordTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			Object ret = null;
			CashConvertService service = new CashConvertService();
			try {
				// The current time is formatted afresh for every page request. Failures are
				// printed and give a null result, which leaves the list unchanged.
				ret = service.getCashPage(new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date()),
						curPageIndex + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Object result) {
			loading = false;
			if (result != null) {
				LinkedTreeMap<String, Object> ret = (LinkedTreeMap<String, Object>) result;
				totalPages = ((Double) ret.get("totalPage")).intValue();
				curPageIndex = ((Double) ret.get("currentPage")).intValue();
				@SuppressWarnings("unchecked")
				List<LinkedTreeMap<String, Object>> entityList = (List<LinkedTreeMap<String, Object>>) ret
						.get("pageData");
				Date applyTime;
				// Each record's c_time must parse as yyyy-MM-dd HH:mm:ss; a record that fails to
				// parse is skipped, with no header added and lastApplyTime unchanged.
				for (LinkedTreeMap<String, Object> m : entityList) {

					try {
						applyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse((String) m.get("c_time"));
						// A header goes before the first record of each new month.
						boolean displayMonth = lastApplyTime == null
								|| applyTime.getYear() != lastApplyTime.getYear()
								|| applyTime.getMonth() != lastApplyTime.getMonth();
						if (displayMonth) {
							// Header entries are marked as non-records and carry only the month
							// text, formatted with the year-then-month pattern.
							ExchangeEntity monthEntity = new ExchangeEntity();
							monthEntity.setRecord(false);
							monthEntity
									.setApplyTime(new SimpleDateFormat(
											"yyyy年M月").format(applyTime));
							data.add(monthEntity);
						}

						ExchangeEntity entity = new ExchangeEntity(m);
						entity.setRecord(true);
						data.add(entity);
						lastApplyTime = applyTime;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// The empty prompt depends on all rows loaded so far, not just this page.
				if (data.size() == 0) {
					emptyPrompt.setVisibility(View.VISIBLE);
				} else {
					emptyPrompt.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}

		}
	}
}
