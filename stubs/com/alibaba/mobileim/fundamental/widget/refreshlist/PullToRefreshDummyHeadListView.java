// Stand-in for the IM SDK's PullToRefreshDummyHeadListView (com.alibaba.mobileim.fundamental.widget.refreshlist): a
// DummyHeadListView that refreshes when pulled down from its top.
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;

public class PullToRefreshDummyHeadListView extends PullToRefreshBase<DummyHeadListView> {

    public PullToRefreshDummyHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DummyHeadListView createRefreshableView(Context context, AttributeSet attrs) {
        return new DummyHeadListView(context, null);
    }

    @Override
    protected boolean isReadyForPullDown() {
        DummyHeadListView list = getRefreshableView();
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
