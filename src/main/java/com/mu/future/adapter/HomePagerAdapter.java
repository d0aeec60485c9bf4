/*
 * Supplies the four pages of the home ViewPager from a fixed list of fragments built in the
 * constructor, with the home fragment at index 0. Pages can be swapped in place. Because
 * getItemPosition returns POSITION_NONE, the pager drops and refetches every page after
 * notifyDataSetChanged, so a new fragment actually shows.
 */
package com.mu.future.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mu.future.activity.HomeFragment;
import com.mu.future.activity.MineFragment;
import com.mu.im.activity.ContactsFragment;
import com.mu.im.activity.ConversationFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private Context context;

    public HomePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.fragments = new ArrayList<>();
        fragments.add(new HomeFragment());      // 首页界面
        // The conversation page comes from ConversationFragment's shared instance rather than a
        // new object.
        fragments.add(ConversationFragment.getInstance().getPrepareFragment());      // 会话 界面
        fragments.add(new ContactsFragment());      // 联系人 界面
        fragments.add(new MineFragment());      // 我的 界面
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * 恢复 index 0 的 Fragment
     */
    public void restoreHomeFragment(Fragment fragment) {
        // Unlike replaceFragment, this does not call notifyDataSetChanged, so the pager can keep
        // showing the old page until a refresh happens.
        fragments.set(0, fragment);
    }

    /**
     * 替换指定 index 的 Fragment
     *
     */
    public void replaceFragment(int index, Fragment fragment) {
        // Out-of-range indexes are ignored without error. Removing and then adding at the same
        // index keeps the list at four entries and leaves the others in order.
        if (index >= fragments.size() || index < 0)
            return;

        fragments.remove(index);
        fragments.add(index, fragment);

        notifyDataSetChanged();
    }
}
