// Stand-in for the IM SDK's IMNotification (com.alibaba.mobileim.aop.custom): advice of the new-message notification.
package com.alibaba.mobileim.aop.custom;

import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;

public class IMNotification {

    public IMNotification(Pointcut pointcut) {
    }

    /** null: the notification's title and text. */
    public String getTicker(YWConversation conversation, YWMessage message, int readd) { return null; }

    public String getAppName() { return ""; }

    /** null: the last message's text. */
    public CharSequence getNotificationTips(YWConversation conversation, YWMessage lastMessage, int count, IMSmilyCache smilyManager) { return null; }

    public boolean needVibrator(YWConversation conversation, YWMessage lastMessage) { return true; }

    public boolean needSound(YWConversation conversation, YWMessage lastMessage) { return true; }

    /** null: opens the chat. */
    public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage lastMessage, int count) { return null; }

    /** 0: the default sound. */
    public int getNotificationSoundResId() { return 0; }
}
