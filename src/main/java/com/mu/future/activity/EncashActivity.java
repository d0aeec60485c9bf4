/*
 * Lists unsettled encash entries for a picked month, loaded page by page from EncashService in the
 * background and shown through EncashAdapter. Picking a month in the date dialog clears the rows,
 * resets curPageIndex and starts the first load. After that, scrolling to the bottom loads the
 * next page while curPageIndex is below totalPages. Each EncashListTask sets loading before it
 * runs, then writes totalPages, curPageIndex and the new rows back on the UI thread. Tapping a row
 * opens EncashApplyActivity for a result, and a successful apply removes that row by its position.
 */
package com.mu.future.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fm.commons.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.R;
import com.mu.future.adapter.EncashAdapter;
import com.mu.future.domain.EncashEntity;
import com.mu.future.logic.EncashService;
import com.mu.future.view.CenterDrawableLeftAndTextButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 未结算list
 */
public class EncashActivity extends BaseActivity {

    private ListView listView;
    /**
     * Backing list shared with the adapter. Rows are appended or removed here and the adapter is
     * then notified; the field is assigned only in init, so the adapter always sees this same
     * instance.
     */
    private List<EncashEntity> data;
    private RelativeLayout emptyPrompt;

    /**
     * Last page number the server reported as current. The next request asks for curPageIndex + 1,
     * so 0 means page 1 comes next.
     */
    private int curPageIndex;
    /**
     * Page count from the last response. It stays 0 until a month's first page arrives.
     */
    private int totalPages;
    /**
     * True while a page is on its way, so a second stop at the bottom asks for no page twice.
     */
    private boolean loading;

    private EncashAdapter adapter;
    /**
     * Request code that ties the apply screen's result back to onActivityResult.
     */
    private static final int REQUEST_ENCASH = 1;

    /**
     * Month start sent to the server in the form yyyy-MM-01 00:00:00. It is null until the first
     * pick and is also handed to the records screen.
     */
    private String selectedDate = null;
    /**
     * Month of the last started load. It is compared with selectedDate so that picking the same
     * month again keeps the current rows.
     */
    private String lastSelectedDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encash);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);// 去掉默认的标题

        this.curPageIndex = 0;
        this.totalPages = 0;

        init();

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the apply screen removes a row, at the position this screen put in
        // the launch bundle. That index matches the intended row only while the list is unchanged.
        if (requestCode == REQUEST_ENCASH) {
            if (resultCode == RESULT_OK) {
                try {
                    // An absent extra gives -1, and remove then throws. The catch only logs it, so
                    // the list is left as it was.
                    int position = data.getIntExtra("position", -1);
                    this.data.remove(position);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void init() {

        emptyPrompt = (RelativeLayout) findViewById(R.id.layout_empty_state);
        listView = (ListView) findViewById(R.id.encashListView);

        data = new ArrayList<>();

        adapter = new EncashAdapter(this, data);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, final long id) {

                // Every shown field is sent as a string, so a null value arrives as the text
                // "null". Position is sent so the result can name the row to drop.
                Intent intent = new Intent(EncashActivity.this, EncashApplyActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("position", position);
                bundle.putInt("encashId", data.get(position).getId().intValue());
                bundle.putString("encashOrderId", String.valueOf(data.get(position).getOrderId()));
                bundle.putString("encashTime", String.valueOf(data.get(position).getDateTime()));
                bundle.putString("encashUserId", String.valueOf(data.get(position).getUserId()));
                bundle.putString("encashTotalPrice", String.valueOf(data.get(position).getTotalPrice()));
                bundle.putString("encashConvCash", String.valueOf(data.get(position).getConvCash()));
                bundle.putString("encashConvMscore", String.valueOf(data.get(position).getconvM()));
                bundle.putString("encashConvScore", String.valueOf(data.get(position).getconvS()));
                bundle.putString("encashWcost", String.valueOf(data.get(position).getwCost()));
                bundle.putString("encashPayWay", String.valueOf(data.get(position).getPayWay()));
                bundle.putString("encashShopName", String.valueOf(data.get(position).getShopName()));
                bundle.putString("encashExpirationDate", String.valueOf(data.get(position).getExpireTime()));

                intent.putExtras(bundle);
                EncashActivity.this.startActivityForResult(intent, REQUEST_ENCASH);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetch the next page only when scrolling stops with the last row visible and the
                // server reported more pages, while no page is on its way. Until a month is picked
                // totalPages stays 0, so scrolling alone never starts the first load.
                if (scrollState == SCROLL_STATE_IDLE && !loading) {
                    // Example: with 10 rows, a last visible position of 9 equals getCount() - 1.
                    // With curPageIndex 1 and totalPages 3, page 2 is then requested.
                    if (listView.getLastVisiblePosition() == (listView.getCount() - 1) &&
                            EncashActivity.this.curPageIndex < EncashActivity.this.totalPages) {
                        execute(new EncashListTask("UN_ENCASH", selectedDate));
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        ((ImageButton) findViewById(R.id.btn_encash_records)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedDate is null before any month is picked, so in that case the records
                // screen gets no recordTime.
                Intent intent = new Intent();
                intent.putExtra("recordTime", selectedDate);
                intent.setClass(EncashActivity.this, EncashRecordActivity.class);
                startActivity(intent);
            }
        });

        // Captured once in init, so the max selectable date stays at that moment however long the
        // screen stays open.
        final Calendar calendar = Calendar.getInstance();
        final CenterDrawableLeftAndTextButton pickerButton = (CenterDrawableLeftAndTextButton) findViewById(R.id.picker_encash_time);
        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Lollipop the dialog uses the default theme and opens on today's day of
                // month. The other branch applies MyDatePickerDialogTheme and opens on day 1. Both
                // apply the same label, date format and reload rule.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    DatePickerDialog datePickerDialog = new DatePickerDialog(EncashActivity.this,  new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Both sides of the conditional give the same number, so the label
                            // shows the month unpadded, for example monthOfYear 2 gives 3月.
                            pickerButton.setText(year + "年" + (monthOfYear + 1 >= 10 ? monthOfYear + 1 + 0 : monthOfYear + 1) + "月");
                            // The month is zero-padded and the day is always 01: monthOfYear 2
                            // gives year-03-01 00:00:00, and monthOfYear 10 gives year-11-01
                            // 00:00:00.
                            selectedDate = year + "-" + (monthOfYear + 1>=10 ? "" + (monthOfYear + 1) : "0" + (monthOfYear + 1)) + "-01 00:00:00" ;
                            // selectedDate was just set and is not null here, so a load starts on
                            // the first pick or when the month changes. Rows are cleared and
                            // curPageIndex reset first, so page 1 is requested and rows of the old
                            // month do not mix in.
                            if((selectedDate != null && !selectedDate.equals(lastSelectedDate)) || lastSelectedDate == null){
                                data.clear();
                                adapter.notifyDataSetChanged();
                                curPageIndex = 0;
                                execute(new EncashListTask("UN_ENCASH", selectedDate));
                                lastSelectedDate = selectedDate;
                            }
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();

                    final DatePicker picker = datePickerDialog.getDatePicker();
                    // 最大可选日期
                    datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

                    if (picker != null) {
                        // Hides the third child of the picker's first nested group, leaving the
                        // choice of a month. The day is not needed because selectedDate always
                        // ends in -01.
                        ViewGroup group = (ViewGroup) picker.getChildAt(0);
                        ViewGroup group2 = (ViewGroup) group.getChildAt(0);
                        // 年月日显示
                        group2.getChildAt(2).setVisibility(View.GONE);
                    }
                }else{
                    DatePickerDialog datePickerDialog = new DatePickerDialog(EncashActivity.this, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            pickerButton.setText(year + "年" + (monthOfYear + 1 >= 10 ? monthOfYear + 1 + 0 : monthOfYear + 1) + "月");
                            selectedDate = year + "-" + (monthOfYear + 1>=10 ? "" + (monthOfYear + 1) : "0" + (monthOfYear + 1)) + "-01 00:00:00" ;
                            if((selectedDate != null && !selectedDate.equals(lastSelectedDate))|| lastSelectedDate == null){
                                data.clear();
                                adapter.notifyDataSetChanged();
                                curPageIndex = 0;
                                execute(new EncashListTask("UN_ENCASH", selectedDate));
                                lastSelectedDate = selectedDate;
                            }
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                    datePickerDialog.show();

                    final DatePicker picker = datePickerDialog.getDatePicker();
                    // 最大可选日期
                    datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

                    if (picker != null) {
                        ViewGroup group = (ViewGroup) picker.getChildAt(0);
                        ViewGroup group2 = (ViewGroup) group.getChildAt(0);
                        // 年月日显示
                        group2.getChildAt(2).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Loads one page of the given type and month. A new task is built for each load because an
     * AsyncTask instance runs only once. It keeps its own date so a late result can be checked
     * against the current selectedDate.
     */
    private class EncashListTask extends AsyncTask<Void, Void, Object> {
        private EncashService service;
        private String date;
        private String encashType;

        public EncashListTask(String encashType,String date) {
            this.service = new EncashService();
            this.encashType = encashType;
            this.date = date;
        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work starts, so a scroll stop during the
            // request starts no second load.
            loading = true;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return this.fetchPage(params);
        }

        /**
         * curPageIndex is read when the background work runs, not when the task is created. Any
         * exception yields null, which onPostExecute reports.
         */
        protected Object fetchPage(Void... params) {
            Object result = null;
            try {
                // Pages are 1-based: after page 1 arrives curPageIndex is 1, so this asks for page
                // 2.
                result = this.service.getEncashPage(curPageIndex + 1, this.encashType,this.date);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @SuppressWarnings({"unchecked"})
        @Override
        protected void onPostExecute(Object result) {
            // A page of a month no longer picked is dropped; the picked month's own load ends the
            // wait.
            if (!this.date.equals(selectedDate)) {
                return;
            }
            // Cleared for the picked month on success and on failure alike, so a later scroll stop
            // at the bottom can request again.
            loading = false;
            if (result != null) {
                LinkedTreeMap<String, Object> msg = (LinkedTreeMap<String, Object>) result;
                // Gson stores JSON numbers in a LinkedTreeMap as Double, hence the casts. A
                // response with currentPage 2 and totalPage 2 stops further scroll loads.
                totalPages = ((Double) msg.get("totalPage")).intValue();
                curPageIndex = ((Double) msg.get("currentPage")).intValue();

                // Each map becomes one EncashEntity appended after the rows already listed, so
                // pages accumulate in order.
                ArrayList<LinkedTreeMap> tempList = (ArrayList<LinkedTreeMap>) msg.get("pageData");

                // An empty page shows the empty-state layout when no rows are listed. A non-empty
                // page hides it.
                if (tempList.size() != 0) {
                    for (final LinkedTreeMap entity : tempList) {
                        EncashEntity encashEntity = new EncashEntity(entity);
                        data.add(encashEntity);
                    }

                    emptyPrompt.setVisibility(View.GONE);
                } else if (data.size() == 0) {
                    emptyPrompt.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
            } else {
                // A null result, which comes from an exception in fetchPage, leaves the rows and
                // page counters as they were.
                ToastUtils.showShortToast(EncashActivity.this, "出异常，请重试！");
            }
        }

    }
}
