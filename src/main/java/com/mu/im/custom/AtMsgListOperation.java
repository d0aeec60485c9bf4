/*
 * Subclasses the SDK's tribe @-message page operation only to return WxChattingActvity as the
 * chatting activity class that page uses.
 */
package com.mu.im.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageOperation;
import com.alibaba.mobileim.ui.WxChattingActvity;

public class AtMsgListOperation extends IMTribeAtPageOperation {

    public AtMsgListOperation(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public Class<?> getChattingActivityClass() {
        return WxChattingActvity.class;
    }

}
