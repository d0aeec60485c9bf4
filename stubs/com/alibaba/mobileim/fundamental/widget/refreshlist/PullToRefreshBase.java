// Stand-in for the IM SDK's PullToRefreshBase (com.alibaba.mobileim.fundamental.widget.refreshlist): a view that refreshes
// when pulled down past its header's height from the top.
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { PULL_DOWN_TO_REFRESH }

    public interface OnRefreshListener2 {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    private final TextView header;
    private final T refreshableView;
    private final int threshold;
    private OnRefreshListener2 listener;
    private String pullLabel = "", refreshingLabel = "", releaseLabel = "";
    private boolean refreshing, disableScrollingWhileRefreshing = true, dragging;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (56 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setMinHeight(threshold);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its top, so a pull down refreshes rather than scrolls. */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
    }

    /** The stand-in's header is a label; it draws no indicator either way. */
    public void setShowIndicator(boolean show) {
    }

    public void setDisableScrollingWhileRefreshing(boolean disable) {
        disableScrollingWhileRefreshing = disable;
    }

    public void setPullLabel(String label) {
        pullLabel = label;
    }

    public void setRefreshingLabel(String label) {
        refreshingLabel = label;
    }

    public void setReleaseLabel(String label) {
        releaseLabel = label;
    }

    public void resetHeadLayout() {
        header.setText(pullLabel);
        header.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        this.listener = listener;
    }

    public void onRefreshComplete(boolean loadedNew, boolean hasMore) {
        refreshing = false;
        resetHeadLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return disableScrollingWhileRefreshing;
        }
        if (!isEnabled()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isReadyForPullDown()
                && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !isEnabled()) {
            return refreshing;
        }
        float pulled = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                header.setVisibility(pulled > 0 ? VISIBLE : GONE);
                header.setText(pulled > threshold ? releaseLabel : pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (pulled > threshold) {
                    refreshing = true;
                    header.setText(refreshingLabel);
                    if (listener != null) {
                        listener.onPullDownToRefresh();
                    }
                } else {
                    resetHeadLayout();
                }
                return true;
            default:
                dragging = false;
                resetHeadLayout();
                return true;
        }
    }
}
