/*
 * Adjusts the SDK conversation list: head image paths, a default avatar, a fixed name for the P2P
 * contact whose user id is "gm", and click handling. Tribe conversations get their own head path,
 * and all others share a default one. onItemClick consumes the click, with a toast, when the IM
 * kit is missing. It also consumes the click for the "gm" P2P conversation, which it marks read.
 * Any other conversation returns false, and long clicks are never consumed.
 */
package com.mu.im.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.sdk.android.R;
import com.fm.commons.http.ContextHolder;
import com.fm.commons.util.ToastUtils;
import com.mu.im.IMConfig;

public class ConversationListOperationCustom extends IMConversationListOperation {

	public ConversationListOperationCustom(Pointcut pointcut) {
		super(pointcut);
	}
	
	@Override
	public String getConversationHeadPath(final Fragment fragment, YWConversation conversation) {
		
		// The fragment parameter is unused; only the conversation type chooses between the two
		// paths.
		String headPath = "http://img.example/head/default.png";
		//如果会话类型是群组消息，可以设置群聊头像
		if (conversation.getConversationType() == YWConversationType.Tribe) {
			headPath = "http://cdn.example/res/ugc/tribe_head.png";
			
		}
		
		return headPath;
		
	}
	
    @Override
    public int getConversationDefaultHead(Fragment fragment, YWConversation conversation) {
    	// Every path returns avatar_appeal_customer; for Custom conversations the identity test
    	// chooses between equal drawables.
    	int defaultHead = R.drawable.avatar_appeal_customer;//头像
		//自定义会话类型处理
		if (conversation.getConversationType() == YWConversationType.Custom) {
			YWCustomConversationBody customConversationBody = (YWCustomConversationBody) conversation.getConversationBody();
			if (customConversationBody.getIdentity().equals("gm")) {
				defaultHead = R.drawable.avatar_appeal_customer;
			} else {
				defaultHead = R.drawable.avatar_appeal_customer;
			}

		}
		
		return defaultHead;
		
    }

	@Override
	public String getConversationName(Fragment fragment, YWConversation conversation) {
		// Returns null for every conversation except a P2P one whose contact user id is "gm",
		// which gets the fixed system-message name.
		String name = null;
    	if (conversation.getConversationBody() instanceof YWP2PConversationBody) {
    		//判断单聊会话ID号和系统一致
    		if (((YWP2PConversationBody) conversation
                    .getConversationBody()).getContact().getUserId().equals("gm")) {
    			name = "系统消息";
    		}
    	}
		return name;
	}
	
	@Override
	public boolean onItemClick(final Fragment fragment, YWConversation conversation) {
		boolean isConsumed = false;
		//需要在登陆成功后获取IMKit
		YWIMKit imKit = IMConfig.getYwimKit();
		// Without a kit the click is consumed, and a long toast is shown through the context held
		// by ContextHolder.
		if (imKit == null) {
			isConsumed = true;
			ToastUtils.showLongToast(ContextHolder.get(), "网络异常，聊天模块未登录，无法开启会话");
			return isConsumed;
		} else {
			// Only P2P conversations that also have a P2P body are examined; tribe and other types
			// leave isConsumed false.
			if (conversation.getConversationType() == YWConversationType.P2P
                    && (conversation.getConversationBody() instanceof YWP2PConversationBody)) {
				//判断单聊会话ID号和系统一致
				if (((YWP2PConversationBody) conversation
                        .getConversationBody()).getContact().getUserId().equals("gm")) {
					//标记会话为已阅读
					IMConfig.getYwimKit().getConversationService().markReaded(conversation);
					isConsumed = true;
				} else {
					// 代表不开启自定义会话页面，使用SDK自带的会话界面
					isConsumed = false;
				}
			}
		}
		return isConsumed;
	}	
	
	/**
     * 如果返回true，代表消费了该事件，而返回false，则不消费该事件
     * @param fragment
     * @param conversation
     * @return
     */
    @Override
    public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

	
}
