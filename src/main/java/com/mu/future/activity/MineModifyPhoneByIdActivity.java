/*
 * Shows the activity_mine_modify_phone_by_id layout and adds no logic beyond the base activity's
 * creation.
 */
package com.mu.future.activity;

import android.os.Bundle;

import com.mu.future.R;

public class MineModifyPhoneByIdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_modify_phone_by_id);
    }
}
