/*
 * Feeds a ListView of chat-style appeal messages, drawing each row as a left or right bubble
 * according to its entity's isLeft flag. getItemViewType and getViewTypeCount keep the two bubble
 * layouts in separate recycling pools. getView inflates the matching layout once per new view and
 * stores a holder in its tag.
 */
package com.mu.future.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mu.future.R;
import com.mu.future.domain.AppealEntity;

import java.util.List;

public class AppealAdapter extends BaseAdapter {

	private Context context;
	private List<AppealEntity> data;
	private LayoutInflater inflater;

	public AppealAdapter(Context context, List<AppealEntity> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// left and right bubbles use different layouts, so recycled views must not be mixed
	@Override
	public int getItemViewType(int position) {
		// The returned value must stay in 0..getViewTypeCount()-1, so left is 0 and right is 1.
		return data.get(position).isLeft() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on each call, but it is replaced by the tagged one whenever a
		// view is reused; only new views keep it.
		AppealViewHolder holder = new AppealViewHolder();
		if (data.get(position).isLeft()) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_appeal_chat_left, null);
				holder.chatText = (TextView) convertView.findViewById(R.id.text_chat_left);
				convertView.setTag(holder);
			} else {
				holder = (AppealViewHolder) convertView.getTag();
			}
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_appeal_chat_right, null);
				holder.chatText = (TextView) convertView.findViewById(R.id.text_chat_right);
				convertView.setTag(holder);
			} else {
				holder = (AppealViewHolder) convertView.getTag();
			}
		}

		// Both sides bind the same way once holder.chatText points into the correct layout.
		holder.chatText.setText(data.get(position).getContent());

		return convertView;
	}

	public class AppealViewHolder {
		TextView chatText;
	}

}
