/*
 * Lists deposit records mixed with header rows in one ListView, using each entity's ifRecord flag
 * to choose between them. Record rows show the amount and apply time, while header rows reuse
 * getApplyTime as their label. Two view types keep recycled views of each layout apart, and each
 * new view carries its holder in its tag.
 */
package com.mu.future.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mu.future.R;
import com.mu.future.domain.DepositEntity;

import java.util.List;

public class DepositRecordAdapter extends BaseAdapter {
	private Context context;
	private List<DepositEntity> data;
	private LayoutInflater inflater;
	/**
	 * These two values are the view types returned by getItemViewType, and they must stay within
	 * 0..1 to match getViewTypeCount.
	 */
	private static int TYPE_TAB = 0;
	private static int TYPE_RECORD = 1;

	public DepositRecordAdapter(Context context, List<DepositEntity> data) {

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

	@Override
	public int getItemViewType(int position) {
		return data.get(position).ifRecord() ? TYPE_RECORD : TYPE_TAB;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view type drives recycling, so a non-null convertView here was always built for the
		// same type and the tag cast matches.
		if (getItemViewType(position) == TYPE_RECORD) {
			RecordViewHolder holder;
			if (convertView == null) {
				holder = new RecordViewHolder();
				convertView = inflater.inflate(R.layout.activity_deposit_record_item, null);
				holder.amountText = (TextView) convertView.findViewById(R.id.text_deposit_amount);
				holder.applyTimeText = (TextView) convertView.findViewById(R.id.text_deposit_apply_time);
				convertView.setTag(holder);
			} else {
				holder = (RecordViewHolder) convertView.getTag();
			}
			// The amount is turned into text with String.valueOf before it is set, while the apply
			// time is shown as the entity stores it.
			holder.amountText.setText(String.valueOf(data.get(position).getAmount()));
			holder.applyTimeText.setText(data.get(position).getApplyTime());
		} else {
			TabViewHolder holder;
			if (convertView == null) {
				holder = new TabViewHolder();
				convertView = inflater.inflate(R.layout.activity_deposit_record_tab, null);
				holder.tabText = (TextView) convertView.findViewById(R.id.text_deposit_record_tab);
				convertView.setTag(holder);
			} else {
				holder = (TabViewHolder) convertView.getTag();
			}
			// Header rows have no field of their own, so the entity's apply time text serves as
			// the header label.
			holder.tabText.setText(data.get(position).getApplyTime());
		}

		return convertView;
	}

	public class RecordViewHolder {
		public TextView amountText;
		public TextView applyTimeText;
	}

	public class TabViewHolder {
		public TextView tabText;
	}

}
