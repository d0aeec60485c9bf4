/*
 * Lists deposit records page by page from DepositService and groups them under month header rows.
 * onCreate builds the list and requests the first page, and the scroll listener requests each
 * later page once the user stops at the last row. DepositPageTask fetches in the background, then
 * on the UI thread updates the page counters and appends header and record entities to the shared
 * data list that the adapter displays. Tapping a record copies its fields into extras for
 * DepositRecordDetailActivity. The static activity field and the package-visible data list let the
 * detail screen write a changed result back, and onResume redraws the list to show it.
 */
package com.mu.future.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.R;
import com.mu.future.adapter.DepositRecordAdapter;
import com.mu.future.domain.DepositEntity;
import com.mu.future.logic.DepositService;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 出金记录
 *
 */
public class DepositRecordActivity extends BaseActivity{

    /**
     * Both values come from the server's last reply. curPageIndex starts at 0, so the first
     * request asks for page 1, and totalPages stays 0 until that reply arrives.
     */
    private int totalPages, curPageIndex;
    /**
     * Set just before a scroll-triggered fetch and cleared in onPostExecute, whether or not the
     * fetch succeeded.
     */
    private boolean loading; // a next page is on its way
    /**
     * Holds month header entities and record entities in display order, so an index here equals
     * the ListView position handed to the detail screen.
     */
    List<DepositEntity> data;
    DepositRecordAdapter adapter;
    private RelativeLayout emptyPrompt;
    /**
     * Holds the most recently created instance, so DepositRecordDetailActivity can reach its data
     * list.
     */
    public static Activity activity;
    /**
     * Apply time of the last record appended, kept across pages. A page whose first record falls
     * in the same month as the previous page's last record therefore gets no second header.
     */
    Date lastApplyTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_record);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        activity = this;
        emptyPrompt = (RelativeLayout)findViewById(R.id.layout_empty_state);

        curPageIndex = 0;
        final ListView list = (ListView) findViewById(R.id.list_deposit_record);
        data = new ArrayList<DepositEntity>();
        adapter = new DepositRecordAdapter(this, data);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A month header row has no record to open.
                if (!data.get(position).ifRecord()) {
                    return;
                }
                Intent intent = new Intent(DepositRecordActivity.this, DepositRecordDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                // The position is passed along so the detail screen can write back into data at
                // the same index, header rows included.
                bundle.putLong("depositID", data.get(position).getId());
                bundle.putString("amount", String.valueOf(data.get(position).getAmount()));
                bundle.putString("fee", String.valueOf(data.get(position).getFee()));
                bundle.putString("bankName", data.get(position).getBankName());
                bundle.putString("bankCard", data.get(position).getBankNum());
                bundle.putString("result", data.get(position).getDealResult());
                bundle.putString("applyTime", data.get(position).getApplyTime());
                bundle.putString("dealTime", data.get(position).getDealTime());
                bundle.putString("appealStart", data.get(position).getAppealStartTime());
                bundle.putString("appealState", data.get(position).getPleadStatus());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is fetched only when scrolling has stopped, the last row is
                // visible, the server reported more pages than the current one, and no page is
                // on its way.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && list.getLastVisiblePosition() == list.getCount() - 1
                        && !loading && curPageIndex < totalPages){

                    loading = true;
                    execute(new DepositPageTask());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // While this first request is pending, totalPages is still 0, so the scroll condition
        // curPageIndex < totalPages is false and no second fetch can start.
        execute(new DepositPageTask());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Picks up entities the detail screen changed in data while this screen was hidden, such
        // as a canceled result.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Fetches the page after curPageIndex off the UI thread and appends it on the UI thread. The
     * reply is read as a Gson LinkedTreeMap with totalPage, currentPage and pageData keys.
     */
    private class DepositPageTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            return loadPage(params);
        }

        protected Object loadPage(Void... params){
            Object result = null;

            DepositService service = new DepositService();
            try{
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = df.format(new Date());
                // The current time is sent with the next page number, so curPageIndex 2 requests
                // page 3. Any exception leaves result null, and onPostExecute then changes nothing
                // but loading.
                result = service.getPage(date, curPageIndex + 1);
            } catch(Exception exception){
                exception.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result){

            // Cleared before the null check, so a failed fetch still lets a later scroll retry.
            loading = false;
            if(result != null){
                LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) result;
                // Gson parses JSON numbers as Double, so each number is cast and truncated to int.
                totalPages = ((Double) map.get("totalPage")).intValue();
                // The page index is taken from the reply rather than incremented locally.
                curPageIndex = ((Double)map.get("currentPage")).intValue();
                List<LinkedTreeMap<String, Object>> pageData = (List<LinkedTreeMap<String, Object>>)map.get("pageData");
                // An empty page adds no rows, and shows the empty-state prompt when none are listed.
                if(pageData.size() != 0){
                    for(LinkedTreeMap<String, Object> temp:pageData){
                        try{
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dateTime = (String)temp.get("dateTime");
                            // A dateTime that does not parse throws ParseException, which is
                            // caught below, so that item adds no rows and leaves lastApplyTime
                            // unchanged.
                            Date applyTime = format.parse(dateTime);
                            // a month header goes before the first record of each new month
                            boolean displayMonth = (lastApplyTime == null)
                                    || applyTime.getYear() != lastApplyTime.getYear()
                                    || applyTime.getMonth() != lastApplyTime.getMonth();
                            // Three records from two months, the first two sharing a month,
                            // produce header, record, record, header, record.
                            if(displayMonth){
                                DepositEntity monthEntity = new DepositEntity();
                                // Header entities carry only a type and a month label, which is
                                // why the click listener ignores them.
                                monthEntity.setType(false);
                                SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年M月");
                                // The month label is stored in applyTime in the yyyy年M月 pattern.
                                monthEntity.setApplyTime(monthFormat.format(applyTime));
                                data.add(monthEntity);
                            }
                            DepositEntity entity = new DepositEntity(temp);
                            entity.setType(true);
                            data.add(entity);
                            lastApplyTime = applyTime;
                        } catch(ParseException e){
                            e.printStackTrace();
                        }
                    }
                    // Hidden whenever a page with items arrives, even if every item failed to
                    // parse.
                    emptyPrompt.setVisibility(View.GONE);
                } else if (data.size() == 0) {
                    emptyPrompt.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public List<DepositEntity> getData(){
        return data;
    }
}
