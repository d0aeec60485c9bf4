package com.mu.future.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A container that is shown (expanded) or hidden (collapsed); the toggle view, an arrow, points
 * down while it is expanded.
 */
public class CollapsableLinearLayout extends LinearLayout {

	private boolean expanded;
	private ImageView toggleView;

	public CollapsableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		expanded = getVisibility() == VISIBLE;
	}

	public void setToggleView(ImageView toggleView) {
		this.toggleView = toggleView;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void toggle() {
		show(!expanded);
	}

	public void collapse() {
		show(false);
	}

	/**
	 * Collapses this container because another one was opened.
	 */
	public void collapseOther() {
		collapse();
	}

	private void show(boolean expand) {
		expanded = expand;
		setVisibility(expand ? VISIBLE : GONE);
		if (toggleView != null) {
			toggleView.setRotation(expand ? 90 : 0);
		}
	}
}
