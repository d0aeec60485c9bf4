/*
 * Wraps the first EditText found in a view tree and sets its hint. Every text change is passed on
 * through afterTextChanged to the registered listeners. Listeners only learn that the text changed
 * and read the text through getEditText.
 */
package com.mu.im.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索框：root是输入框本身，或者包含输入框的布局
 */
public class SearchItem {

	public interface CustomTextChangedListener {
		void update();
	}

	private EditText editText;
	/**
	 * Notified in the order they were added; a listener cannot be removed.
	 */
	private List<CustomTextChangedListener> listeners = new ArrayList<CustomTextChangedListener>();

	public SearchItem(View root, String hint) {
		// root must contain an EditText, since findEditText returns null otherwise.
		editText = findEditText(root);
		editText.setHint(hint);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after each edit, including clearing the field.
				for (CustomTextChangedListener listener : listeners) {
					listener.update();
				}
			}
		});
	}

	public EditText getEditText() {
		return editText;
	}

	public void addCustomTextChangedListener(CustomTextChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Depth-first: a child group is searched fully before its next sibling, so the first EditText
	 * in layout order is returned.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEditText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
