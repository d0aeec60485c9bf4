// Stand-in for the IM SDK's IMConversationListOperation (com.alibaba.mobileim.aop.custom): advice of the conversation list's rows and clicks.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMConversationListOperation {

    public IMConversationListOperation(Pointcut pointcut) {
    }

    /** The stand-in loads no heads from the network; it shows the default head. */
    public String getConversationHeadPath(Fragment fragment, YWConversation conversation) { return null; }

    /** 0: the framework's stock picture. */
    public int getConversationDefaultHead(Fragment fragment, YWConversation conversation) { return 0; }

    /** null: the contact's nick, else its user id. */
    public String getConversationName(Fragment fragment, YWConversation conversation) { return null; }

    /** true when the click is handled; false opens the chat. */
    public boolean onItemClick(Fragment fragment, YWConversation conversation) { return false; }

    public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) { return false; }
}
