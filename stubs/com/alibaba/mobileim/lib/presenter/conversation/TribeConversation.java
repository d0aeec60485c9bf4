// Stand-in for the IM SDK's TribeConversation (com.alibaba.mobileim.lib.presenter.conversation): a tribe chat (none exist).
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;

public class TribeConversation extends YWConversation {

    /** The account the tribe chat belongs to. */
    public final WxAccount mWxAccount;

    public TribeConversation(String conversationId, YWTribeConversationBody body, String lid) {
        super(conversationId, YWConversationType.Tribe, body);
        mWxAccount = new WxAccount(lid);
    }

    public static class WxAccount {
        private final String lid;

        WxAccount(String lid) {
            this.lid = lid;
        }

        public String getLid() {
            return lid;
        }
    }
}
