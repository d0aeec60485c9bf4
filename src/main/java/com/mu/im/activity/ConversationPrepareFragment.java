/*
 * Inflates an empty layout once and caches it in root. Later onCreateView calls detach that same
 * view from its previous parent, since a view may have only one, and return it instead of
 * inflating again.
 */
package com.mu.im.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.R;

/**
 * 会话列表未就绪时显示的空Fragment
 */
public class ConversationPrepareFragment extends Fragment {

	private View root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (root != null) {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				parent.removeView(root);
			}
			return root;
		}

		// 所有的过渡动画都为空
		getActivity().getWindow().setWindowAnimations(0);
		root = inflater.inflate(R.layout.mu_custom_conversations_empty_fragment, container, false);

		return root;
	}
}
