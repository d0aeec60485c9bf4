/*
 * Lists the user's past point exchanges page by page. The first page is requested in onCreate.
 * Each LoadPageTask appends its records to the list that backs the adapter, and it updates the
 * current and total page counts from the server reply. The scroll listener asks for the next page
 * when the last row is visible, more pages remain and no load is running. The loading flag is what
 * keeps page requests from overlapping.
 */
package com.mu.future.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.R;
import com.mu.future.adapter.TransduceRecordAdapter;
import com.mu.future.domain.TransduceEntity;
import com.mu.future.logic.TransduceService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 置换记录
 */
public class TransduceRecordActivity extends BaseActivity {

    private RelativeLayout emptyPrompt;
    private TransduceRecordAdapter adapter;
    private List<TransduceEntity> data;

    // 当前页
    private int curPageIndex = 0;
    // 总页数
    private int totalPage;
    // 正在加载下一页
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transduce_record);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        emptyPrompt = (RelativeLayout) findViewById(R.id.layout_empty_state);
        ListView listView = (ListView) findViewById(R.id.transduce_list);
        data = new ArrayList<>();

        // onPostExecute runs on the main thread, which is still busy in onCreate, so the adapter
        // below is set before the first result arrives.
        execute(new LoadPageTask(curPageIndex));
        adapter = new TransduceRecordAdapter(this, data);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount != 0 stops requests while the list is still empty, which covers
                // the first load. For example, currentPage 2 and totalPage 3 allow one more
                // request for page 3.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && curPageIndex < totalPage && !loading) {
                    loading = true;
                    execute(new LoadPageTask(curPageIndex + 1));
                }
            }
        });
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private class LoadPageTask extends AsyncTask<Void, Void, Object> {

        private int pageIndex;

        public LoadPageTask(int index) {
            pageIndex = index;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return loadPage(params);
        }

        protected Object loadPage(Void... voids) {
            Object responseObj = null;
            try {
                responseObj = new TransduceService().getHistoryTransduces(pageIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseObj;
        }

        protected void onPostExecute(Object responseObj) {
            // Cleared before the null check, so a failed request does not block later scroll
            // loads.
            loading = false;
            if (responseObj == null)
                return;

            LinkedTreeMap response = (LinkedTreeMap) responseObj;
            // Gson parses JSON numbers as Double, so every numeric field is cast to Double before
            // intValue().
            totalPage = ((Double) response.get("totalPage")).intValue();
            curPageIndex = ((Double) response.get("currentPage")).intValue();
            ArrayList<LinkedTreeMap> records = (ArrayList<LinkedTreeMap>) response.get("pageData");

            // A page with no records shows the empty-state layout. This happens even when the page
            // is a later one and earlier rows are already listed.
            if (records.size() != 0) {
                for (LinkedTreeMap record : records) {
                    TransduceEntity entity = new TransduceEntity();
                    entity.setStoreID(String.valueOf(((Double) record.get("id")).intValue()));
                    entity.setTime((String) record.get("createdTime"));
                    entity.setScoreCost(String.valueOf(((Double) record.get("score")).intValue()));
                    entity.setIncomeType((String) record.get("profitType"));
                    entity.setIncome(String.valueOf(((Double) record.get("lastWScore")).intValue()));
                    // The records are added to the same list the adapter was built with, so
                    // notifyDataSetChanged shows them.
                    data.add(entity);
                }
                adapter.notifyDataSetChanged();
            }
            else
                emptyPrompt.setVisibility(View.VISIBLE);
        }
    }
}
