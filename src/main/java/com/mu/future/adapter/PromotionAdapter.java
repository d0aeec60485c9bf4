/*
 * Lists BankDetailEntity records as collapsible rows, each with a date and memo title above a
 * hidden child that shows the account type, memo and signed amount. getView inflates
 * bank_detail_product_combo plus one child header only for new rows, and keeps all the views in a
 * PromotionViewHolder tag. Each new row's container is also added to collapsablelist, which a
 * title tap walks so that opening one row closes the others. Every bind collapses the row first,
 * so a recycled row never shows its previous record expanded.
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

import com.fm.commons.util.TimeUtils;
import com.mu.future.R;
import com.mu.future.domain.BankDetailEntity;
import com.mu.future.view.CollapsableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PromotionAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<BankDetailEntity> data;
	
	private Context context;
	
	/**
	 * One label is given at construction and shown in every row's ctype text, whatever the
	 * record's own ctype field holds.
	 */
	private String accountType = "";
	
	/**
	 * Grows by one container for each freshly inflated row and is never cleared within this class.
	 */
	private List<CollapsableLinearLayout> collapsablelist = new ArrayList<CollapsableLinearLayout>();
	
	public PromotionAdapter(Context context, List<BankDetailEntity> data, String accountType){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
        this.accountType = accountType;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public BankDetailEntity getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class PromotionViewHolder {
		
		public RelativeLayout titleContainer;
		public TextView dateText;
		public TextView titleText;
		public ImageView arrowImage;
        public CollapsableLinearLayout productsContainer;
        
		public TextView logDetailText;
		public TextView ctypeText;
		public TextView offsetText;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PromotionViewHolder holder; 
		if(convertView == null) {
			
			convertView = inflater.inflate(R.layout.bank_detail_product_combo,null);
			holder = new PromotionViewHolder();
			
			holder.titleContainer = (RelativeLayout) convertView.findViewById(R.id.combo_title_container);			
			holder.dateText = (TextView) convertView.findViewById(R.id.text_bank_detail_date);
			holder.titleText = (TextView) convertView.findViewById(R.id.text_bank_detail_title);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.combo_arrow_image);
			holder.productsContainer = (CollapsableLinearLayout) convertView.findViewById(R.id.combo_products_container);
			holder.productsContainer.setToggleView(holder.arrowImage);
			
			// 子节点
			View header = inflater.inflate(R.layout.bank_detail_product_combo_child, null);
			holder.logDetailText = (TextView) header.findViewById(R.id.logDetail);
			holder.ctypeText = (TextView) header.findViewById(R.id.text_bank_detail_ctype);
			holder.offsetText = (TextView) header.findViewById(R.id.text_bank_detail_offset);
			
			holder.productsContainer.addView(header);
			this.collapsablelist.add(holder.productsContainer);
			convertView.setTag(holder);
			
		} else {
			holder = (PromotionViewHolder) convertView.getTag();
		}

        holder.dateText.setText(TimeUtils.getMoreReadableTime(this.data.get(position).getCreateTime()));
        holder.titleText.setText(this.data.get(position).getMeno());
        
        // 资金详情
		holder.ctypeText.setText(accountType);
		holder.logDetailText.setText(this.data.get(position).getMeno());
		
		// Positive amounts get an explicit plus sign, while zero and negatives use the default
		// double text: 12.5 gives "+12.5", -3.0 gives "-3.0" and 0 gives "0.0".
		if(this.data.get(position).getOffset() > 0) {
			holder.offsetText.setText("+"+this.data.get(position).getOffset());
		} else {
			holder.offsetText.setText(this.data.get(position).getOffset()+"");
		}

		// 折叠
		holder.productsContainer.collapse();
		
		// The listener captures the final holder, so it acts on whichever record the row shows
		// now. After toggling this row it calls collapseOther on every other tracked container
		// that reports itself expanded.
		holder.titleContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.productsContainer.toggle();
				for(int i=0; i<collapsablelist.size(); i++) {
					if(!holder.productsContainer.equals(collapsablelist.get(i))) {
						if(collapsablelist.get(i).isExpanded()) {
							collapsablelist.get(i).collapseOther();
						}
					}
				}
			}
		});

		return convertView;
	}

}
