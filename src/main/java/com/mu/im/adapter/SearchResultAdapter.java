/*
 * Backs a list view with strings, one built-in single-line row per item. getView reuses a recycled
 * row and only resets its text.
 */
package com.mu.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果、搜索历史的文字列表。setItems保存传入的列表本身，调用者修改后可直接notifyDataSetChanged。
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private List<String> items = new ArrayList<String>();

	public SearchResultAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and refreshes the view.
	 */
	public void setItems(List<String> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1 is a single TextView, which is why the cast below holds.
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(items.get(position));
		return convertView;
	}
}
