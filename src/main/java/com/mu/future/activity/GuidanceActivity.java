package com.mu.future.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.mu.future.R;
import com.mu.future.adapter.GuidanceImgAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuidanceActivity extends BaseActivity{
	private ViewPager viewPager;
	private GuidanceImgAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidance);
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		// The loop relies on the resource ids of guidance_1 to guidance_19 staying consecutive;
		// res/values/public.xml pins them to these values. Every page is decoded here, before the
		// pager is shown.
		ArrayList<Drawable> listImage = new ArrayList<Drawable>();
		// 19 guidance images with consecutive drawable ids
		for(int i = 2130838046; i <= 2130838064; i++){
			Drawable drawable = this.getResources().getDrawable(i);
			listImage.add(drawable);
		}
		adapter = new GuidanceImgAdapter(this, listImage);
		// Only pages next to the current one are kept as views; the drawables themselves stay in
		// listImage.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
