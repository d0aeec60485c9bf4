// Stand-in for the IM SDK's YWTribe (com.alibaba.mobileim.gingko.model.tribe): a group chat (no tribes exist in the stand-in).
package com.alibaba.mobileim.gingko.model.tribe;

public interface YWTribe {
    long getTribeId();

    /** 0: the tribe's messages are received. */
    int getMsgRecType();
}
