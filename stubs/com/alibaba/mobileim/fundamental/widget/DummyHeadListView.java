// Stand-in for the IM SDK's DummyHeadListView (com.alibaba.mobileim.fundamental.widget): the list inside a pull-to-refresh view.
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DummyHeadListView extends ListView {

    public DummyHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
