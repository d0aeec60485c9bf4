/*
 * Base fragment with click helpers: menuItemClick starts the target class as an activity from the
 * host activity, and installClickListener skips null views.
 */
package com.mu.future.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {


    void menuItemClick(View itemView, final Class<?>targetClass) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(getActivity(), targetClass));
            }
        });
    }

    void installClickListener(View button, View.OnClickListener listener) {
        if(button != null) {
            button.setOnClickListener(listener);
        }
    }

}
