/*
 * Backs a contact list view that shows letter section headers. setItems copies the given friends,
 * stamps each with the uppercase first letter of its nickname's spelling (or "#" when that is not
 * A–Z), sorts them with ContactComparator and refreshes. getView reuses rows through a ViewHolder
 * tag and shows the header only on the first row of each letter. It finds that row by comparing
 * the row's section, the character code of its sort letter, with the first position of that
 * section.
 */
package com.mu.im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.sdk.android.R;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.util.AsynImageLoader;
import com.mu.im.domain.Friend;
import com.mu.im.logic.ContactComparator;
import com.mu.im.util.PinYinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("DefaultLocale")
public class ContactAdapter extends BaseAdapter implements SectionIndexer {
	
	private Context context;
	private List<Friend> items;
	private AsynImageLoader imageLoader;
	
	public ContactAdapter(Context context) {
		this.context = context;
		// Starts empty so getCount is 0 before setItems; setItems later replaces it with the
		// sorted copy.
		items = new CopyOnWriteArrayList<Friend>();
		imageLoader = BeanFactory.getBean(AsynImageLoader.class);
	} 
	
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public void setItems(List<Friend> list) {
		// A null list is ignored and the current items are kept.
		if (list == null) {
			return;
		}
		items = markData(list);
		Collections.sort(items, new ContactComparator());
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.mu_custom_contact_item, null);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.contact_icon);
			holder.nickName = (TextView) convertView.findViewById(R.id.contact_nickName);
			holder.index = (TextView) convertView.findViewById(R.id.contact_index);
			holder.indexGroup = (ViewGroup) convertView.findViewById(R.id.contact_container);
			convertView.setTag(holder);
		}
		updateItem(position, convertView);
		return convertView;
	}
	
	private void updateItem(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Friend friend = items.get(position);
		String iconUrl = (friend.getIcon() == null) ? "" : friend.getIcon();
		imageLoader.showImageAsyn(holder.icon, iconUrl, R.drawable.avatar_appeal_customer);		// 头像加载
		holder.nickName.setText(friend.getNickName());
		int section = getSectionForPosition(position);
		// For sorted letters A, A, B, rows 0 and 2 show headers and row 1 does not, because the
		// first A is at 0. The explicit GONE matters because a recycled row may still be visible
		// from an earlier position.
		if (position == getPositionForSection(section)) {
			holder.indexGroup.setVisibility(View.VISIBLE);
			holder.index.setText(friend.getSortLetter());
		} else {
			holder.indexGroup.setVisibility(View.GONE);
		}
	}
	
	public Object[] getSections() {
		// No section labels are supplied; only the position/section mapping below is used.
		return null;
	}

	public int getPositionForSection(int section) {
		// Linear scan from the top returns the first row whose uppercased sort letter equals the
		// section code, or -1 if none does; for example, section 'B' (66) returns the first B row.
		for (int i = 0; i < getCount(); i++) {
			Friend friend = items.get(i);
			String sortStr = friend.getSortLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public int getSectionForPosition(int position) {
		Friend friend = items.get(position);
		String sortStr = friend.getSortLetter();
		// The section is the character code of the sort letter, for example 35 for "#".
		return sortStr.charAt(0);
	}
	
	private List<Friend> markData(List<Friend> list) {
		// Shallow copy: the list is new, but setSortLetter changes the same Friend objects the
		// caller passed in.
		List<Friend> newList = new ArrayList<Friend>(list);
		for (int i = 0; i < list.size(); i++) {
			Friend friend = newList.get(i);
			String nickName = friend.getNickName();
			// A spelling starting "zhang" gives "Z"; one starting with a digit fails the [A-Z]
			// test and gives "#".
			String sortString = PinYinUtils.getSpelling(nickName).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				friend.setSortLetter(sortString);
			} else {
				friend.setSortLetter("#");
			}
		}
		return newList;
	}
	
	/**
	 * Holds the views found at first inflation so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public ImageView icon;
		public TextView nickName;
		public TextView index;
		public ViewGroup indexGroup;
	}
}
