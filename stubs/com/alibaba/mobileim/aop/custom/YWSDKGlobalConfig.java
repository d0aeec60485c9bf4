// Stand-in for the IM SDK's YWSDKGlobalConfig (com.alibaba.mobileim.aop.custom): global switches; the stand-in reads the
// profile re-update gap (its other features are not in the stand-in).
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class YWSDKGlobalConfig {

    public YWSDKGlobalConfig(Pointcut pointcut) {
    }

    public boolean enableTheTribeAtRelatedCharacteristic() { return false; }

    public boolean enableAutoLogin() { return false; }

    public boolean enableBlackList() { return false; }

    public boolean enableCompressContactHead() { return false; }

    public boolean enableInputStatus() { return false; }

    public boolean enableMsgReadStatus() { return false; }

    public boolean enableConversationDraft() { return false; }

    /** Seconds a fetched profile is answered from memory before it is fetched again. */
    public long getReadyProfileReUpdateTimeGap() { return 0; }
}
