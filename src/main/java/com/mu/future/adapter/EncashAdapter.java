/*
 * Binds a list of encash orders to single-layout ListView rows that show each order's id and date.
 * getView inflates the row layout only when no recycled view is offered, caches its two TextViews
 * in a static holder kept in the view's tag, and rebinds them from the entity at that position.
 * getItem returns the entity type directly, so callers need no cast.
 */
package com.mu.future.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mu.future.R;
import com.mu.future.domain.EncashEntity;

import java.util.List;

/**
 * 兑现单列表适配器
 * 
 */
public class EncashAdapter extends BaseAdapter {

    private Context context;
    private List<EncashEntity> data;
    private LayoutInflater inflater;

    /**
     * 兑现单列表适配器构造函数
     *
     * @param context 兑现单列表上下文
     * @param data 兑现单列表数据
     */
    public EncashAdapter(Context context, List<EncashEntity> data) {
        // The list is stored as given, not copied, so changes the caller makes to it show after
        // notifyDataSetChanged.
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public EncashEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EncashViewHolder holder;
        if (convertView == null) {
            holder = new EncashViewHolder();
            convertView = inflater.inflate(R.layout.activity_encash_item, null);

            holder.orderIdText = (TextView) convertView.findViewById(R.id.text_encash_record_id);
            holder.dateTimeText = (TextView) convertView.findViewById(R.id.text_encash_record_date);

            convertView.setTag(holder);
        } else {
            holder = (EncashViewHolder) convertView.getTag();
        }

        // Both values pass through String.valueOf, so whatever type the getters return is turned
        // into text before setText.
        holder.orderIdText.setText(String.valueOf(data.get(position).getOrderId()));
        holder.dateTimeText.setText(String.valueOf(data.get(position).getDateTime()));

        return convertView;
    }

    static class EncashViewHolder {
        public TextView orderIdText;
        public TextView dateTimeText;
    }

}
