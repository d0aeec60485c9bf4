/*
 * Lets the user type a phone number and start a search task for it. The input field's Done/Enter
 * action and a tappable result row both lead to findContactAction, which validates the text before
 * starting the task. The result row mirrors the current text and stays hidden while the field is
 * empty. The back button closes the screen.
 */
package com.mu.im.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.sdk.android.R;
import com.fm.commons.util.ApkResources;
import com.fm.commons.util.StringUtils;
import com.mu.im.action.SearchContactTask;
import com.mu.im.view.SearchItem;

public class FindContactActivity extends AbsActivity {

	private SearchItem searchItem;
	private ViewGroup resultView;
	private TextView resultText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mu_custom_find_contact_activity);
		
		// Order matters: initResultView registers a listener on searchItem, so searchItem must be
		// created first.
		initSearchItem();
		initResultView();
		initBackButton();
	}
	
	private void initSearchItem() {
		View view = findViewById(R.id.search_contact_onserver);
		String alertInfo = ApkResources.getString(R.string.str_alert_add_contact);
		searchItem = new SearchItem(view, alertInfo);
		searchItem.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		searchItem.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {		
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// UNSPECIFIED is accepted as well as DONE, so an Enter press that carries no IME
				// action also searches; returning true consumes the event so the keyboard does not
				// handle it further.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
					findContactAction();
					return true;
                }
		        return false;
			}
		});
	}
	
	private void initResultView() {
		resultView = (ViewGroup) findViewById(R.id.search_result);
		resultText = (TextView) findViewById(R.id.search_result_label);
		searchItem.addCustomTextChangedListener(new SearchItem.CustomTextChangedListener() {		
			@Override
			public void update() {
				String content = searchItem.getEditText().getText().toString();
				// Empty text hides the row; any other text shows it with that text as its label,
				// so tapping it searches exactly what is displayed.
				if (content == null) {
					resultView.setVisibility(View.GONE);
				} else if ("".equals(content)) {
					resultView.setVisibility(View.GONE);
				} else {
					resultView.setVisibility(View.VISIBLE);
					resultText.setText(content);
				}
			}
		});
		resultView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				findContactAction();
			}
		});
		// The row starts hidden until the text-change listener first reports non-empty input.
		resultView.setVisibility(View.GONE);
	}
	
	private void initBackButton() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_find_contact_back);
		backBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void findContactAction() {
		String input = searchItem.getEditText().getText().toString();
		// Checks run in order: non-numeric input gets the format notice, then any length other
		// than 11 gets the number notice. For example, "1380013800" is numeric but has 10
		// characters, so the second notice is shown.
		if (!StringUtils.isNumber(input)) {
			showNotice(getString(R.string.str_alert_incorrect_number_format));			
		} else if (input.length() != 11) {
			showNotice(getString(R.string.str_alert_incorrect_number));	
		} else {
			// Only the constructor is invoked, with this activity and the validated 11-digit
			// input; no reference to the task is kept.
			new SearchContactTask(this, input);
		}
	}
}
