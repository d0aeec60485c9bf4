// Stand-in for the IM SDK's conversation body (com.alibaba.mobileim.conversation): the other side of a conversation.
package com.alibaba.mobileim.conversation;

public abstract class YWConversationBody {
}
