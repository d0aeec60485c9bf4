// Stand-in for the IM SDK's YWConversationType (com.alibaba.mobileim.conversation).
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P(1), Tribe(2), Custom(3);

    private final int value;

    YWConversationType(int value) {
        this.value = value;
    }

    /** The value a chat intent carries as "conversationType". */
    public int getValue() {
        return value;
    }
}
