// Stand-in for the IM SDK's @-message list (com.alibaba.mobileim.ui.atmessage): the messages of a tribe that name the user;
// no tribes exist in the stand-in, so the list is empty.
package com.alibaba.mobileim.ui.atmessage;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AtMsgListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView empty = new TextView(this);
        empty.setGravity(Gravity.CENTER);
        empty.setText("没有@我的消息");
        setContentView(empty);
    }
}
