/*
 * Shows one type of encashment record as a paged list that grows as the user scrolls. onCreateView
 * picks the layout and adapter from the recordType argument, then init starts the first
 * EncashRecordTask and attaches a scroll listener that starts the next one. Each task fetches page
 * curPageIndex + 1 on a background thread, then on the main thread stores the server's page
 * counters and appends that page's records to data, the list the adapter shows. The loading flag
 * and totalPages together allow at most one scroll-triggered request at a time, and stop requests
 * after the last page.
 */
package com.mu.future.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fm.commons.util.AsyncTaskUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.R;
import com.mu.future.adapter.EncashRecordAdapter;
import com.mu.future.domain.EncashEntity;
import com.mu.future.logic.EncashService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class EncashRecordFragment extends Fragment {

	private ListView list;

	private EncashRecordAdapter adapter;

	/**
	 * Last page number the server reported as currentPage; it is 0 before any response, so the
	 * first request asks for page 1.
	 */
	private int curPageIndex;

	/**
	 * Stays 0 until a response arrives, which keeps the scroll listener from asking for more
	 * before the first page is in.
	 */
	private int totalPages;

	private boolean loading; // a next page is on its way

	/**
	 * The adapter is built over this same list; records are only appended, so earlier pages stay
	 * in view.
	 */
	private List<EncashEntity> data;

	private String selectedDate;
	
	private String recordType;

	private RelativeLayout emptyPrompt;

	public EncashRecordFragment() {
		super();
	}
	
	/**
	 * A null selectedDate is replaced by the current time in yyyy-MM-dd HH:mm:ss, the format sent
	 * to the service. Both are kept as arguments too, which a fragment the system recreates
	 * through the no-argument constructor gets back.
	 */
	public EncashRecordFragment(String type, String selectedDate) {
		super();
		this.recordType = type;
		if (selectedDate != null) {
			this.selectedDate = selectedDate;
		} else {
			this.selectedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
		}
		Bundle args = new Bundle();
		args.putString("recordType", this.recordType);
		args.putString("selectedDate", this.selectedDate);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		data = new ArrayList<>();
		// Taking both values from the arguments covers the no-argument constructor, whose fields
		// start null.
		recordType = getArguments().getString("recordType");
		selectedDate = getArguments().getString("selectedDate");
		switch (recordType) {
        // DRAW and EXPIRE share the appeal-tab layout and differ only in the adapter's third
        // argument; REPEAL uses the drawed-tab layout and its own list.
        case ("DRAW"):
        	view = inflater.inflate(R.layout.fragment_encash_record_appeal_tab, container, false);
    		list=(ListView) view.findViewById(R.id.encashAppealListView);
    		adapter = new EncashRecordAdapter(getActivity(), data, true);
    		emptyPrompt = (RelativeLayout) view.findViewById(R.id.layout_empty_state);
           break;  
        case ("EXPIRE"):
        	view = inflater.inflate(R.layout.fragment_encash_record_appeal_tab, container, false);
    		list=(ListView) view.findViewById(R.id.encashAppealListView);
    		adapter = new EncashRecordAdapter(getActivity(), data, false);
    		emptyPrompt = (RelativeLayout) view.findViewById(R.id.layout_empty_state);
           break; 
        case ("REPEAL"):
        	view = inflater.inflate(R.layout.fragment_encash_record_drawed_tab, container, false);
    		list=(ListView) view.findViewById(R.id.encashDrawedListView);
    		adapter = new EncashRecordAdapter(getActivity(), data, false);
    		emptyPrompt = (RelativeLayout) view.findViewById(R.id.layout_empty_state);
           break; 
        }
		init(view);
		return view;
	}
	 
	private void init(View view) {

		// The first request starts without setting loading; the scroll listener still waits for
		// it, because totalPages is 0 until it returns.
		curPageIndex = 0;
		AsyncTaskUtils.execute(new EncashRecordTask(recordType));
		list.setAdapter(adapter);
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only once scrolling stops on the last row, the server's
				// last currentPage is below its totalPage and no page is on its way.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& list.getLastVisiblePosition() == list.getCount() - 1
						&& !loading && curPageIndex < totalPages) {
					loading = true;
					AsyncTaskUtils.execute(new EncashRecordTask(recordType));
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private class EncashRecordTask extends AsyncTask<Void, Void, Object> {
		private String recordType;
		
		public EncashRecordTask(String recordType){
			this.recordType = recordType;
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			Object ret = null;
			EncashService service = new EncashService();
			try {
				// curPageIndex is read on the worker thread, and the same selectedDate goes with
				// every page. Any exception is printed and becomes a null result.
				ret = service.getEncashPage(curPageIndex + 1, recordType, selectedDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Cleared even when the request failed, so scrolling to the bottom again retries the
			// same page.
			loading = false;
			if (result != null) {
				LinkedTreeMap<String, Object> ret = (LinkedTreeMap<String, Object>) result;
				// Gson stores untyped JSON numbers as Double. Example: currentPage 1 and totalPage
				// 3 allow two more loads; once currentPage is 3, 3 < 3 fails and loading stops.
				totalPages = ((Double) ret.get("totalPage")).intValue();
				curPageIndex = ((Double) ret.get("currentPage")).intValue();
				@SuppressWarnings("unchecked")
				List<LinkedTreeMap<String, Object>> entityList = (List<LinkedTreeMap<String, Object>>) ret
						.get("pageData");
				if (entityList.size() != 0 ) {
					for (LinkedTreeMap<String, Object> m : entityList) {
						EncashEntity entity = new EncashEntity(m);
						data.add(entity);
					}
					emptyPrompt.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else if (data.size() == 0) {
					emptyPrompt.setVisibility(View.VISIBLE);
				}
			}

		}
	}

}
