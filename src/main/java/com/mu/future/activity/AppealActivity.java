/*
 * Shows and extends the appeal conversation for one deposit, whose id and appeal time come from
 * the launching intent. A single AppealTask type runs every server call, picked by a mode number:
 * 0 opens an appeal, 1 appends to it, 2 loads the next page of history, and 3 closes it. A page
 * loads at start and again whenever the list is scrolled to its end while pages remain, and the
 * loading flag holds back further scroll requests until a page answer arrives. Sent text appears
 * in the list at once and is taken back into the input if the server does not confirm it.
 */
package com.mu.future.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fm.commons.util.StringUtils;
import com.fm.commons.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.R;
import com.mu.future.adapter.AppealAdapter;
import com.mu.future.domain.AppealEntity;
import com.mu.future.logic.DepositService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppealActivity extends BaseActivity {
	
	/**
	 * Sent with every request in AppealTask.
	 */
	private long depositID;
	private String appealTimeStr; // 申述时间字串
	
	/**
	 * Both come from the last page answer; the next page asked for is curPageIndex + 1, which is
	 * page 1 while both are still 0.
	 */
	private int totalPages;// 申述记录总页数
	private int curPageIndex;// 获取申述记录当前页
	private boolean loading; // a next page is on its way

	private EditText appealInput; // 申述输入框
	private Button commit; // 申述按钮

	private AppealAdapter adapter;
	/**
	 * Rows shown by the adapter; the first constructor argument is false for sent text and
	 * alternates false, true, and so on across each loaded page.
	 */
	private List<AppealEntity> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init() {
		// 界面上组件引用
		TextView textAppealId = (TextView) findViewById(R.id.text_appeal_id);
		TextView textAppealTime = (TextView) findViewById(R.id.text_appeal_time);
		ListView listChat = (ListView)findViewById(R.id.list_appeal_chat);
		appealInput = (EditText) findViewById(R.id.edit_appeal_input);
		commit = (Button) findViewById(R.id.btn_commit);
		// 界面上组件点击事件
		installClickListener(commit);
		Button closeBtn = (Button) findViewById(R.id.closeBtn);
		installClickListener(closeBtn);

		// 设置对话列表
		data = new ArrayList<>();
		adapter = new AppealAdapter(this, data);
		listChat.setAdapter(adapter);
		listChat.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView listView, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible and the list is not empty, loading another
				// page while pages remain and none is on its way.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
					if(!loading && curPageIndex < totalPages) {				// 下一页数据
						// Set before the task starts so scroll events fired meanwhile don't start
						// a second load; mode 2's onPostExecute clears it, even when the result is
						// null.
						loading = true;
						execute(new AppealTask(2));
					}
				}
			}
		});

		// 获取界面显示组件数据
		Bundle bundle = getIntent().getExtras();
		// Missing keys read as 0 and null, and the intent must carry extras.
		depositID = bundle.getLong("depositID");
		appealTimeStr = bundle.getString("appealTime");
		textAppealId.setText(String.valueOf(depositID));
		textAppealTime.setText(appealTimeStr);

		// 查看对话列表
		execute(new AppealTask(2));
	}

	/**
	 * Attaches a listener chosen by the view's id; a view with any other id gets none.
	 */
	private void installClickListener(View button) {
		switch (button.getId()) {
		case R.id.btn_commit:
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					String content = appealInput.getText().toString();
					// Any entry appends to the appeal (mode 1), an empty list opens one (mode 0), and
					// empty text ends at the toast.
					if(data.size() > 0 && !StringUtils.isEmpty(content)) {
						// Stays disabled until the server answers.
						commit.setEnabled(false);
						// The text goes in as the task's first parameter, read as params[0] in
						// doInBackground.
						execute(new AppealTask(1), new String[] {content});
						appealInput.setText("");
						appealInput.clearFocus();
						// Shown right away; onPostExecute removes the last row again if the send
						// is not confirmed.
						AppealEntity entity = new AppealEntity(false, content);
						data.add(entity);
						adapter.notifyDataSetChanged();
					}else if(data.size() == 0 && !StringUtils.isEmpty(content)) {
						commit.setEnabled(false);
						execute(new AppealTask(0), new String[] {content});
						appealInput.setText("");
						appealInput.clearFocus();
						AppealEntity entity = new AppealEntity(false, content);
						data.add(entity);
						adapter.notifyDataSetChanged();
					}else {
						ToastUtils.showShortToast(getApplicationContext(), "请输入申诉内容");
					}
				}
			});
			break;
		case R.id.closeBtn:
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing goes through a confirmation; only the positive button runs mode 3,
					// whose result is not used.
					AlertDialog.Builder builder = new AlertDialog.Builder(AppealActivity.this);
					builder.setTitle("提示");
					builder.setMessage("申诉关闭后客服将不再受理该笔售珍珠的申诉！");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							execute(new AppealTask(3));
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();

				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Runs one request chosen by mode on a background thread and applies its result on the UI
	 * thread, reading depositID, appealTimeStr and curPageIndex from the activity.
	 */
	private class AppealTask extends AsyncTask<Object, Void, Object> {

		private int mode;

		public AppealTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected Object doInBackground(Object... params) {
			DepositService depositService = new DepositService();
			try {
				switch (mode) {
				case 0:
					return depositService.plead(depositID, (String)params[0]);
				case 1:
					return depositService.appendDepositTrack(depositID, (String)params[0]);
				case 2:
					// Asks for the page after the last one loaded; at start that is page 1.
					return depositService.getPageByDepositId(depositID, appealTimeStr, curPageIndex + 1);
				case 3:
					return depositService.closePlead(depositID); 
				default:
					break;
				}
			} catch (Exception e) {
				// Any failure becomes a null result: a page load ignores it, a send reports it.
				e.printStackTrace();
			}
			// Reached on failure or an unknown mode.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mode == 2) {
				// Cleared on any answer, null included, so a failed page can be retried by
				// scrolling to the end again.
				loading = false;
			}
			// After a send the button is free again. A message the server did not take (no
			// answer, or a code other than 0) leaves the list and goes back into the input.
			if (mode == 0 || mode == 1) {
				commit.setEnabled(true);
				// E.g. 0.0 keeps the row, while null, 2.0 or any result that is not a Double moves
				// the text back into the input.
				if (!(result instanceof Double) || ((Double) result).intValue() != 0) {
					appealInput.setText(data.remove(data.size() - 1).getContent());
					adapter.notifyDataSetChanged();
					ToastUtils.showShortToast(getApplicationContext(), "发送失败，请重试！");
				}
			}
			if (result != null) {
				switch (mode) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					// Gson gives untyped JSON objects as LinkedTreeMap and numbers as Double,
					// hence the casts; the keys totalPage, currentPage and pageData must be
					// present.
					LinkedTreeMap<String, Object> trackObj = (LinkedTreeMap<String, Object>) result;
					totalPages = ((Double) trackObj.get("totalPage")).intValue();
					curPageIndex = ((Double) trackObj.get("currentPage")).intValue();
					List<LinkedTreeMap<String, Object>> temp = (List<LinkedTreeMap<String, Object>>) trackObj.get("pageData");
					String content;
					boolean self = false;
					// The flag restarts at false for each page; e.g. three tracks give false,
					// true, false.
					for (LinkedTreeMap<String, Object> track : temp) {
						content = (String) track.get("content");
						AppealEntity entity = new AppealEntity(self, content);
						data.add(entity);
						self = !self;
					}
					adapter.notifyDataSetChanged();
					// The send button is re-enabled only when the row count is even; an odd count
					// leaves it as it was.
					if(data.size() % 2 == 0) {
						commit.setEnabled(true);
					}
					break;
				case 3:
					
					break;
				}
			}
		}
	}

}
