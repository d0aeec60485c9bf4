// Stand-in for the IM SDK's PointCutEnum (com.alibaba.mobileim.aop): the points the stand-in asks advices at.
package com.alibaba.mobileim.aop;

public enum PointCutEnum implements Pointcut {
    CHATTING_FRAGMENT_UI_POINTCUT,
    CONVERSATION_FRAGMENT_UI_POINTCUT,
    CONVERSATION_FRAGMENT_OPERATION_POINTCUT,
    NOTIFICATION_POINTCUT,
    YWSDK_GLOBAL_CONFIG_POINTCUT,
    TRIBE_ACTIVITY_AT_MSG_LIST
}
