/*
 * Keeps one RadioButton checked across the whole subtree. Each RadioButton found when a child is
 * added gets the same shared change listener. That listener remembers the checked button and
 * unchecks the one before it. A listener set through setOnCheckedChangeListener receives the id of
 * each newly checked button.
 */
package com.mu.future.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that makes the RadioButtons anywhere below it, also inside nested layouts,
 * exclusive like a RadioGroup does for its direct children.
 */
public class CustomRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CustomRadioGroup group, int checkedId);
	}

	private OnCheckedChangeListener listener;
	/**
	 * The button currently checked, or null before any button has been checked.
	 */
	private CompoundButton checked;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Skips unchecks, including the ones this listener causes itself through
			// setChecked(false) on the previous button. It also skips a repeated check of the
			// current button.
			if (!isChecked || button == checked) {
				return;
			}
			CompoundButton previous = checked;
			// Set before the previous button is unchecked, so the nested callback that
			// setChecked(false) triggers sees isChecked false and returns.
			checked = button;
			if (previous != null) {
				previous.setChecked(false);
			}
			if (listener != null) {
				listener.onCheckedChanged(CustomRadioGroup.this, button.getId());
			}
		}
	};

	public CustomRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// An inflated child arrives with its own children already in it.
		watch(child);
	}

	private void watch(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(childListener);
			// Replays the button's current state, so a button inflated as checked becomes the
			// group's checked button. If two buttons start checked, only the later one stays
			// checked.
			childListener.onCheckedChanged(button, button.isChecked());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				watch(group.getChildAt(i));
			}
		}
	}
}
