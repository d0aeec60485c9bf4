/*
 * Shows encash records in one of two row styles fixed at construction. With isEncash set, rows use
 * the drawn layout and also show apply time and status; otherwise they use the appeal layout. The
 * style never changes for an adapter, so one view type is enough and any recycled view already has
 * the right layout. getView fills a holder from the inflated layout, keeps it in the view's tag,
 * and rebinds the ten shared fields plus, in the drawn style, the two extra ones.
 */
package com.mu.future.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fm.commons.util.TimeUtils;
import com.mu.future.R;
import com.mu.future.domain.EncashEntity;

import java.util.List;

/**
 * 兑现单记录适配器
 *
 */
public class EncashRecordAdapter extends BaseAdapter {

    private Context context;
    private boolean isEncash;
    private List<EncashEntity> data;
    private LayoutInflater inflater;

    /**
     * 兑现单记录适配器构造函数
     *
     * @param context 兑现单记录上下文
     * @param data 兑现单记录数据
     * @param isEncash 兑现单记录类型是否为已兑现
     */
    public EncashRecordAdapter(Context context, List data, boolean isEncash) {
        // The raw List is stored as List<EncashEntity> without a check, so callers must pass only
        // EncashEntity items or getView fails with ClassCastException when it reads one.
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isEncash = isEncash;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        EncashRecordViewHolder holder;
        if (convertView == null) {
            holder = new EncashRecordViewHolder();

            // Apply time and status are looked up only in the drawn layout. In the other style
            // those holder fields stay null, and they are read only under the same isEncash test
            // below.
            if (isEncash) {
                convertView = inflater.inflate(R.layout.activity_encash_record_drawed_item, null);

                holder.applyTimeText = (TextView) convertView.findViewById(R.id.encash_apply_time);
                holder.statusText = (TextView) convertView.findViewById(R.id.encash_status);
            } else {
                convertView = inflater.inflate(R.layout.activity_encash_record_appeal_item, null);
            }

            // These ids are looked up in whichever layout was inflated, so both layouts need views
            // with these ids for the bindings below.
            holder.idText = (TextView) convertView.findViewById(R.id.text_encash_record_id);
            holder.dateText = (TextView) convertView.findViewById(R.id.text_encash_record_date);
            holder.userIdText = (TextView) convertView.findViewById(R.id.encash_user_id);
            holder.totalPriceText = (TextView) convertView.findViewById(R.id.encash_total_price);
            holder.convCashText = (TextView) convertView.findViewById(R.id.encash_conv_cash);
            holder.convMscoreText = (TextView) convertView.findViewById(R.id.encash_conv_mscore);
            holder.convScoreText = (TextView) convertView.findViewById(R.id.encash_conv_score);
            holder.wCostText = (TextView) convertView.findViewById(R.id.encash_wcost);
            holder.payWayText = (TextView) convertView.findViewById(R.id.encash_pay_way);
            holder.shopNameText = (TextView) convertView.findViewById(R.id.encash_shop_name);

            convertView.setTag(holder);
        } else {
            holder = (EncashRecordViewHolder) convertView.getTag();
        }

        holder.idText.setText(data.get(position).getOrderId());
        // The date string goes through TimeUtils.localizeTimeString before display, while the
        // apply time at the end is shown as stored.
        holder.dateText.setText(TimeUtils.localizeTimeString(data.get(position).getDateTime()));
        holder.userIdText.setText(String.valueOf(data.get(position).getUserId()));
        holder.totalPriceText.setText(String.valueOf(data.get(position).getTotalPrice()));
        // Appending "" turns these values into text, as String.valueOf does on the lines around
        // them.
        holder.convCashText.setText(data.get(position).getConvCash() + "");
        holder.convMscoreText.setText(data.get(position).getconvM() + "");
        holder.convScoreText.setText(data.get(position).getconvS() + "");
        holder.wCostText.setText(String.valueOf(data.get(position).getwCost()));
        holder.payWayText.setText(data.get(position).getPayWay());
        holder.shopNameText.setText(data.get(position).getShopName());

        // This test uses the same flag as at inflation, so the two extra fields are set only when
        // they were found.
        if (isEncash) {
            holder.applyTimeText.setText(data.get(position).getApplyTime());
            holder.statusText.setText(data.get(position).getEncashStatusStr());
        }

        return convertView;
    }

    static class EncashRecordViewHolder {
        public TextView idText;
        public TextView dateText;
        public TextView userIdText;
        public TextView totalPriceText;
        public TextView convCashText;
        public TextView convMscoreText;
        public TextView convScoreText;
        public TextView wCostText;
        public TextView payWayText;
        public TextView shopNameText;
        public TextView applyTimeText;
        public TextView statusText;
    }
}
