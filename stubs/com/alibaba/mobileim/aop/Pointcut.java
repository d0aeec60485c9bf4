// Stand-in for the IM SDK's Pointcut (com.alibaba.mobileim.aop): the point an advice (customisation class) is bound to.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
