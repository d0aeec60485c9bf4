// Stand-in for the IM SDK's YWCustomConversationBody (com.alibaba.mobileim.conversation): a custom conversation (the
// stand-in creates none).
package com.alibaba.mobileim.conversation;

public class YWCustomConversationBody extends YWConversationBody {

    private final String identity;

    public YWCustomConversationBody(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}
