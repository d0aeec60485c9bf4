// Stand-in for the IM SDK's IMTribeAtPageOperation (com.alibaba.mobileim.aop.custom): advice of the @-message list.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.ui.WxChattingActvity;

public class IMTribeAtPageOperation {

    public IMTribeAtPageOperation(Pointcut pointcut) {
    }

    public Class<?> getChattingActivityClass() {
        return WxChattingActvity.class;
    }
}
