// Stand-in for the IM SDK's IMChattingBizService (com.alibaba.mobileim.aop.custom): the chatting page handed to IMChattingPageUI.onInitFinished.
package com.alibaba.mobileim.aop.custom;

public interface IMChattingBizService {
}
