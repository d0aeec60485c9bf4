/*
 * Searches the contacts held by ContactManager by nickname and keeps a persisted list of submitted
 * queries. While the field has focus, live nickname matches are shown; when it loses focus, the
 * history panel is shown instead. Pressing Done appends the text to the history unless it is
 * already there, then writes the whole list back to LocalStorage under one key; the clear button
 * empties the list and writes it the same way. Tapping a history entry only refills the field,
 * while tapping a match starts a SearchContactOnCacheAction with that nickname.
 */
package com.mu.im.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.R;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.google.gson.reflect.TypeToken;
import com.mu.im.action.SearchContactOnCacheAction;
import com.mu.im.adapter.SearchResultAdapter;
import com.mu.im.domain.Friend;
import com.mu.im.logic.ContactManager;
import com.mu.im.view.SearchItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchContactActivity extends AbsActivity {

	/**
	 * LocalStorage key under which the whole history list is read at start and rewritten after
	 * every change.
	 */
	private static final String SEARCH_HISTORY_CACHE = "munion_im_contact_search_history";
	
	private LocalStorage localStorage;
	private ContactManager contactManager;
	
	private SearchItem searchItem;
	private ViewGroup historyContainer;
	private ListView historyListView;
	private TextView clearHistory;
	private ListView fetchListView;
	
	/**
	 * Mutated in place on save and clear, each time followed by notifyDataSetChanged on
	 * historyadapter, which received this list in initHistoryContainer.
	 */
	private List<String> historyInput;
	private SearchResultAdapter historyadapter;
	private SearchResultAdapter fetchAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mu_custom_search_contact_activity);
		
		localStorage = BeanFactory.getBean(LocalStorage.class);
		contactManager = BeanFactory.getBean(ContactManager.class);
		
		// Must run before initHistoryContainer, which hands historyInput to the adapter.
		// initSearchItem must run before initFetchListView, which registers a listener on
		// searchItem.
		initHistoryInputCache();
		initSearchItem();
		initHistoryContainer();
		initFetchListView();
		initBackButton();
	}
	
	private void initSearchItem() {
		View view = findViewById(R.id.search_contact_oncache);
		String alertInfo = getString(R.string.str_alert_search_contact);
		searchItem = new SearchItem(view, alertInfo);
		EditText editText = searchItem.getEditText();
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {		
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
					saveHistoryInputAction();
					return true;
                }
		        return false;
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The two panels swap on focus: live matches while the field is focused, history
				// otherwise.
				historyContainer.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
				fetchListView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	private void initHistoryContainer() {
		historyContainer = (ViewGroup) findViewById(R.id.search_history_container);
		historyListView = (ListView) findViewById(R.id.history_listview);
		clearHistory = (TextView) findViewById(R.id.clear_history);
		historyadapter = new SearchResultAdapter(this);
		historyadapter.setItems(historyInput);
		historyListView.setAdapter(historyadapter);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting a history entry only puts its text back into the field; it neither
				// saves it again nor starts a search.
				String input = String.valueOf(historyadapter.getItem(position));
				searchItem.getEditText().setText(input);
			}
		});
		clearHistory.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				clearHistoryInputAction();
			}
		});
	}
	
	private void initHistoryInputCache() {
		// The TypeToken carries the generic List<String> type so LocalStorage can restore the
		// list. A missing entry comes back as null and is replaced by an empty LinkedList.
		Type type = new TypeToken<List<String>>(){}.getType();
		historyInput = (List<String>) localStorage.get(SEARCH_HISTORY_CACHE, type);
		if (historyInput == null) {
			historyInput = new LinkedList<String>();
		}
	}
	
	private void initFetchListView() {
		fetchListView = (ListView) findViewById(R.id.fetch_listview);
		fetchAdapter = new SearchResultAdapter(this);
		fetchListView.setAdapter(fetchAdapter);
		searchItem.addCustomTextChangedListener(new SearchItem.CustomTextChangedListener() {		
			@Override
			public void update() {
				fetchInputAction();
			}
		});
		fetchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String input = String.valueOf(fetchAdapter.getItem(position));
				// Runs the cache search with the nickname shown in the tapped row.
				new SearchContactOnCacheAction(SearchContactActivity.this).execute(input);
			}
		});
	}
	
	private void initBackButton() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_search_contact_back);
		backBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void fetchInputAction() {
		String input = searchItem.getEditText().getText().toString();
		List<Friend> list = contactManager.getContacts();
		// With no contacts, nothing is updated and the list keeps its previous matches. Empty
		// input clears the matches instead.
		if (input == null || list == null || list.size() == 0) {
			return;
		}
		List<String> inputList = new ArrayList<String>();
		if ("".equals(input)) {
			fetchAdapter.setItems(inputList);
		} else {
			for (Friend friend : list) {
				if (friend == null) {
					continue;
				}
				String nickName = friend.getNickName();
				// Case-sensitive substring test: input "an" matches "Dana" but not "ANNA". Two
				// friends with the same nickname give two rows.
				if (nickName.indexOf(input) >= 0) {
					inputList.add(nickName);
				}
			}
			fetchAdapter.setItems(inputList);
		}
	}
	
	private void saveHistoryInputAction() {
		String input = searchItem.getEditText().getText().toString();
		// Empty submissions are ignored, and checkIfHas keeps each string only once, in order of
		// first submission.
		if (input == null || input.equals("")) {
			return;
		}
		if (!checkIfHas(input)) {
			historyInput.add(input);
			localStorage.put(SEARCH_HISTORY_CACHE, historyInput);
			historyadapter.notifyDataSetChanged();
		}
	}
	
	private void clearHistoryInputAction() {
		// Skips the storage write and refresh when there is nothing to clear.
		if (historyInput.size() == 0) {
			return;
		}
		historyInput.clear();
		localStorage.put(SEARCH_HISTORY_CACHE, historyInput);
		historyadapter.notifyDataSetChanged();
	}
	
	/**
	 * Linear exact-match scan over the history that skips null entries.
	 */
	private boolean checkIfHas(String input) {
		if (historyInput.size() == 0) {
			return false;
		}
		for (String s : historyInput) {
			if (s != null && s.equals(input)) {
				return true;
			}
		}
		return false;
	}
}
