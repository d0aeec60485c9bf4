// Stand-in for the IM SDK's YWMessage (com.alibaba.mobileim.conversation): a text message.
package com.alibaba.mobileim.conversation;

public class YWMessage {

    private final String authorUserId;
    private final String content;

    YWMessage(String authorUserId, String content) {
        this.authorUserId = authorUserId;
        this.content = content;
    }

    /** 0: text, the only kind the stand-in carries. */
    public int getSubType() {
        return 0;
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    public String getContent() {
        return content;
    }
}
