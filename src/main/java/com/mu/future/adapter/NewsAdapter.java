/*
 * Feeds a list view with one row per ArticleEntity, showing the article's image, title, keywords
 * and modify time. Tapping the detail text opens NewsDetailActivity with the article's online URL.
 * getView inflates item_news only when the list gives no recycled row, and keeps the five child
 * views in a NewsViewHolder stored as the row's tag, so a recycled row is rebound without new
 * lookups. The list passed in is kept rather than copied, so changes to it show once the list view
 * redraws.
 */
package com.mu.future.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.commons.util.AsynImageLoader;
import com.fm.commons.util.StringUtils;
import com.mu.future.R;
import com.mu.future.activity.NewsDetailActivity;
import com.mu.future.domain.ArticleEntity;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
	
	private List<ArticleEntity> data;
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private AsynImageLoader imageLoader;
	
	/**
	 * The raw List is stored unchecked as List<ArticleEntity>, so an element of another type only
	 * fails with a ClassCastException when a row reads it.
	 */
	public NewsAdapter(Context context, List data){
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = new AsynImageLoader();
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public ArticleEntity getItem(int position) {
		return this.data.get(position);
	}

	/**
	 * The row position doubles as the id, so ids do not follow an item if the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class NewsViewHolder {

		public ImageView newsImage;
		
		public TextView newsTitle;
		
		public TextView newsKeyword;
		
		public TextView newsTime;
		
		public TextView newsDetail;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_news, null);
			holder = new NewsViewHolder();
			holder.newsImage = (ImageView) convertView.findViewById(R.id.news_image);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			holder.newsKeyword = (TextView) convertView.findViewById(R.id.news_keyword);
			holder.newsTime = (TextView) convertView.findViewById(R.id.news_time);
			holder.newsDetail = (TextView) convertView.findViewById(R.id.news_detail);
			convertView.setTag(holder);
		}else{
			holder = (NewsViewHolder) convertView.getTag();
		}
		
		// 图片
		String tmpUrl = this.data.get(position).getTmpUrl();
		// With an empty URL no load is started and the ImageView is emptied, as in a new row; the
		// cleared tag keeps a load still running for a recycled row's earlier URL off it.
		if(!StringUtils.isEmpty(tmpUrl)) {
			imageLoader.showImageAsyn(holder.newsImage, tmpUrl, R.drawable.carousel_pic_1);
		} else {
			holder.newsImage.setTag(null);
			holder.newsImage.setImageDrawable(null);
		}
		
		// 标题
		holder.newsTitle.setText(this.data.get(position).getTitle());
		// 关键字
		holder.newsKeyword.setText(this.data.get(position).getKeyWords());
		// 修改时间
		holder.newsTime.setText(this.data.get(position).getModifyTime());
		// 详细
		holder.newsDetail.setOnClickListener(new View.OnClickListener() {
			// Every bind sets a fresh listener and reads the list when tapped, so a recycled row
			// opens the article now at its position, not the one it first showed.
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// 线上URL
				b.putString("onLineUrl", data.get(position).getOnLineUrl());
				Intent intent = new Intent();
				intent.putExtras(b);
				intent.setClass(context, NewsDetailActivity.class);
				context.startActivity(intent);
			}
		});
	
		return convertView;
	}

}
