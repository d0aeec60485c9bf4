package com.mu.future.module;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mu.future.R;
import com.mu.future.adapter.GuidanceImgAdapter;

import java.util.ArrayList;

/**
 * The home page's carousel: the carousel pictures in a pager that moves on by itself every few
 * seconds while it is on screen.
 */
public class HomeViewPageModule {

	private static final long INTERVAL = 4000L;
	private static final int[] PICTURES = { R.drawable.carousel_pic_1, R.drawable.carousel_pic_2, R.drawable.carousel_pic_3 };

	private Activity activity;
	private ViewPager pager;

	public HomeViewPageModule(Activity activity, View root) {
		this.activity = activity;
		this.pager = (ViewPager) root.findViewById(R.id.pager_home_carousel);
	}

	public void setupViews() {
		ArrayList<Drawable> pictures = new ArrayList<Drawable>();
		for (int id : PICTURES) {
			pictures.add(activity.getResources().getDrawable(id));
		}
		pager.setAdapter(new GuidanceImgAdapter(activity, pictures));
		// A view posts only while attached; once the page is gone the runnable stays queued in it.
		pager.postDelayed(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % PICTURES.length, true);
				pager.postDelayed(this, INTERVAL);
			}
		}, INTERVAL);
	}
}
