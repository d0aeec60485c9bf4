/*
 * Supplies global SDK switches from a lazily created singleton that is built once with a null
 * pointcut; every feature hook here returns true. getInstance uses double-checked locking, and the
 * volatile field lets threads that skip the lock see a fully built instance.
 */
package com.mu.im.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

public class YWSDKGlobalConfigDeploy extends YWSDKGlobalConfig {

	public static volatile YWSDKGlobalConfigDeploy mInstance = null;


    public static YWSDKGlobalConfigDeploy getInstance() {
        if(mInstance == null) {
        	synchronized (YWSDKGlobalConfigDeploy.class) {
	            if(mInstance == null) {
	                mInstance = new YWSDKGlobalConfigDeploy(null);
                }
            }
        }
        return mInstance;
    }

    private YWSDKGlobalConfigDeploy(Pointcut pointcut) {
        super(pointcut);
    }
    
    @Override
    public boolean enableTheTribeAtRelatedCharacteristic() {
    	return true;
    }

    @Override
    public boolean enableAutoLogin() {
        return true;
    }

    @Override
	public boolean enableBlackList() {
		return true;
	}

    @Override
    public boolean enableCompressContactHead() {
        return true;
    }
    
    /**
     * 是否启用会话输入状态状态*/
    @Override
    public boolean enableInputStatus() {
    	return true;
    }
    
    /**
     * 是否启用消息已读设置状态*/
    @Override
    public boolean enableMsgReadStatus() {
    	return true;
    }

    /**
     * 是否启用会话草稿*/
    @Override
    public boolean enableConversationDraft() {
    	return true;
    }

    @Override
	public long getReadyProfileReUpdateTimeGap() {
		// 24 × 3600 evaluates to 86400; the long suffix keeps the product in long arithmetic.
		return 24 * 3600L;
	}
}
