// Stand-in for the IM SDK's YWContactHeadLoadHelper (com.alibaba.mobileim.kit.contact): sets a conversation's head; the
// stand-in fetches no pictures, it shows the default head the conversation-list advice names.
package com.alibaba.mobileim.kit.contact;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.conversation.YWConversation;

public class YWContactHeadLoadHelper {

    private final Fragment fragment;

    public YWContactHeadLoadHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setHeadView(ImageView view, YWConversation conversation) {
        int head = AdviceBinder.getAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT, IMConversationListOperation.class)
                .getConversationDefaultHead(fragment, conversation);
        view.setImageResource(head != 0 ? head : android.R.drawable.sym_def_app_icon);
    }
}
