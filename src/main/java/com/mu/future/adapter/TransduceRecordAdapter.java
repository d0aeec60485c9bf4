/*
 * Lists TransduceEntity records one row each, writing the store ID, time, score cost, income type
 * and income into five text views. getView inflates activity_transduce_record_item only when no
 * recycled row is given, and keeps the looked-up views in a TransduceRecordViewHolder set as the
 * row's tag. Because String.valueOf receives each String field as an Object, a null field shows as
 * the text "null".
 */
package com.mu.future.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mu.future.R;
import com.mu.future.domain.TransduceEntity;

import java.util.List;

public class TransduceRecordAdapter extends BaseAdapter {
	
	private List<TransduceEntity> data;
	
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * The raw List is stored unchecked as List<TransduceEntity>, so a wrong element type only
	 * fails when a row is bound.
	 */
	public TransduceRecordAdapter(Context context, List data){
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class TransduceRecordViewHolder {

		public TextView storeText;
		
		public TextView timeText;
		
		public TextView scoreCostText;
		
		public TextView incomeTypeText;
		
		public TextView incomeText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TransduceRecordViewHolder holder;
		if(convertView == null){
			// With no parent passed, the root layout parameters of the item layout are not applied
			// to the row.
			convertView = inflater.inflate(R.layout.activity_transduce_record_item, null);
			holder = new TransduceRecordViewHolder();
			holder.storeText = (TextView) convertView.findViewById(R.id.text_transduce_store);
			holder.timeText = (TextView) convertView.findViewById(R.id.text_transduce_time);
			holder.scoreCostText = (TextView) convertView.findViewById(R.id.text_transduce_score_c);
			holder.incomeTypeText = (TextView) convertView.findViewById(R.id.text_transduce_income_type);
			holder.incomeText = (TextView) convertView.findViewById(R.id.text_transduce_income);
			convertView.setTag(holder);
		}else{
			holder = (TransduceRecordViewHolder) convertView.getTag();
		}
		
		// 店铺
		holder.storeText.setText(String.valueOf(this.data.get(position).getStoreID()));
		// 时间
		holder.timeText.setText(String.valueOf(this.data.get(position).getTime()));
		// 消耗积分
		holder.scoreCostText.setText(String.valueOf(this.data.get(position).getScoreCost()));
		// 收入类型
		holder.incomeTypeText.setText(String.valueOf(this.data.get(position).getIncomeType()));
		// 收入
		holder.incomeText.setText(String.valueOf(this.data.get(position).getIncome()));
	
		return convertView;
	}

}
