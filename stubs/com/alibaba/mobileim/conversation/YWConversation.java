// Stand-in for the IM SDK's YWConversation (com.alibaba.mobileim.conversation): one account's conversation, its messages
// and unread count, kept in memory.
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YWConversation {

    private final String conversationId;
    private final YWConversationType type;
    private final YWConversationBody body;
    final List<YWMessage> messages = new ArrayList<>();
    int unreadCount;
    /** Order of the latest message among all conversations. */
    long latest;

    public YWConversation(String conversationId, YWConversationType type, YWConversationBody body) {
        this.conversationId = conversationId;
        this.type = type;
        this.body = body;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    public YWConversationBody getConversationBody() {
        return body;
    }

    /** For a P2P chat, the other side's user id. */
    public String getConversationId() {
        return conversationId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public List<YWMessage> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public CharSequence getLatestContent() {
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getContent();
    }
}
