/*
 * Lists exchange records between header rows. Each record row is a collapsible combo: a clickable
 * title with amount and apply time, over a hidden panel showing pearl balance, ratio and ceiling.
 * Every combo view created is recorded in collapsablelist. A click on a title toggles its own
 * panel and calls collapseOther on each other expanded one. Header rows reuse the deposit record
 * tab layout and show the apply time.
 */
package com.mu.future.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mu.future.R;
import com.mu.future.domain.ExchangeEntity;
import com.mu.future.view.CollapsableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ExcgRecordAdapter extends BaseAdapter {
	private Context context;
	private List<ExchangeEntity> data;
	/**
	 * The list grows by one for each combo view inflated, not for each row. Recycled views are not
	 * added again, so its size follows how many combo views the ListView has created.
	 */
	private List<CollapsableLinearLayout> collapsablelist = new ArrayList<CollapsableLinearLayout>();
	private LayoutInflater inflater;
	private static int TYPE_TAB = 0;
	private static int TYPE_RECORD = 1;

	public ExcgRecordAdapter(Context context, List<ExchangeEntity> data) {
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
		return data.get(position).isRecord() ? TYPE_RECORD : TYPE_TAB;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_RECORD) {
			ComboViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mscore_exchange_combo, null);
				holder = new ComboViewHolder();
				holder.titleContainer = (RelativeLayout) convertView.findViewById(R.id.combo_title_container);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.combo_arrow_image);
				holder.productsContainer = (CollapsableLinearLayout) convertView.findViewById(R.id.combo_products_container);
				// The arrow becomes the container's toggle view. The detail child is inflated once
				// per new combo view and added to the container, so later binds only change text.
				holder.productsContainer.setToggleView(holder.arrowImage);
				holder.amountText = (TextView) convertView.findViewById(R.id.text_excg_amount);
				holder.applyTimeText = (TextView) convertView.findViewById(R.id.text_excg_apply_time);

				View child = inflater.inflate(R.layout.mscore_exchange_combo_child, null);
				holder.pearlBalanceText = (TextView) child.findViewById(R.id.text_pearl_balance);
				holder.ratioText = (TextView) child.findViewById(R.id.text_excg_ratio);
				holder.ceilingText = (TextView) child.findViewById(R.id.text_excg_ceilling);
				holder.productsContainer.addView(child);
				collapsablelist.add(holder.productsContainer);
				convertView.setTag(holder);
			} else {
				holder = (ComboViewHolder) convertView.getTag();
			}
			holder.amountText.setText(data.get(position).getApplyAmount());
			holder.applyTimeText.setText(data.get(position).getApplyTime());
			holder.pearlBalanceText.setText(data.get(position).getPearlBalance());
			holder.ratioText.setText(data.get(position).getExcgRatio());
			holder.ceilingText.setText(data.get(position).getExcgCeilling());

			// Collapsing on each bind stops a recycled view from showing the expanded state it had
			// for an earlier row.
			holder.productsContainer.collapse();
			final ComboViewHolder clickHolder = holder;
			// The listener is set anew on every bind; clickHolder is a final copy so the anonymous
			// class can capture the current holder.
			holder.titleContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickHolder.productsContainer.toggle();
					for (int i = 0; i < collapsablelist.size(); i++) {
						// equals separates the clicked container from the rest, and only the
						// others that report isExpanded get collapseOther.
						if (!clickHolder.productsContainer.equals(collapsablelist.get(i))) {
							if (collapsablelist.get(i).isExpanded()) {
								collapsablelist.get(i).collapseOther();
							}
						}
					}
				}
			});

		} else {
			TabViewHolder holder;
			if (convertView == null) {
				holder = new TabViewHolder();
				// Header rows borrow the deposit record tab layout and its text id.
				convertView = inflater.inflate(R.layout.activity_deposit_record_tab, null);
				holder.tabText = (TextView) convertView.findViewById(R.id.text_deposit_record_tab);
				convertView.setTag(holder);
			} else {
				holder = (TabViewHolder) convertView.getTag();
			}

			holder.tabText.setText(data.get(position).getApplyTime());
		}

		return convertView;
	}

	public class ComboViewHolder {
		public RelativeLayout titleContainer;
		public CollapsableLinearLayout productsContainer;
		public ImageView arrowImage;
		public TextView applyTimeText;
		public TextView amountText;
		public TextView pearlBalanceText;
		public TextView ratioText;
		public TextView ceilingText;
	}

	public class TabViewHolder {
		public TextView tabText;
	}

}
