// Stand-in for the IM SDK's CustomViewConversation (com.alibaba.mobileim.lib.presenter.conversation): a conversation whose
// row the app draws (IMConversationListUI.getCustomView); the stand-in creates none.
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;

public class CustomViewConversation extends YWConversation {

    private final String conversationName;

    public CustomViewConversation(String identity, String conversationName) {
        super(identity, YWConversationType.Custom, new YWCustomConversationBody(identity));
        this.conversationName = conversationName;
    }

    public String getConversationName() {
        return conversationName;
    }
}
