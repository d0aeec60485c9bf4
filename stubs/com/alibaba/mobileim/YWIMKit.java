// Stand-in for the IM SDK's YWIMKit (com.alibaba.mobileim): one account's IM client, its services and its pages.
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.contact.YWContactService;
import com.alibaba.mobileim.conversation.YWConversationService;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeService;
import com.alibaba.mobileim.ui.ConversationListFragment;
import com.alibaba.mobileim.ui.WxChattingActvity;

public class YWIMKit {

    private final String userId;
    private final String appKey;
    private final YWIMCore core;
    private final YWConversationService conversationService;
    private boolean enableNotification;
    private int shortcutBadger;

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
        core = new YWIMCore(userId, appKey);
        conversationService = new YWConversationService(this, userId, appKey);
    }

    public void setEnableNotification(boolean enable) {
        enableNotification = enable;
    }

    public boolean isEnableNotification() {
        return enableNotification;
    }

    /** Opens the P2P chat of this account with userId. */
    public Intent getChattingActivityIntent(String userId, String appKey) {
        return new Intent(IMChannel.getApplication(), WxChattingActvity.class)
                .putExtra(WxChattingActvity.EXTRA_LOGIN_USER_ID, this.userId)
                .putExtra(WxChattingActvity.EXTRA_USER_ID, userId)
                .putExtra(WxChattingActvity.EXTRA_APP_KEY, appKey)
                .putExtra("conversationType", YWConversationType.P2P.getValue());
    }

    /** A new conversation-list page of this account. */
    public Fragment getConversationFragment() {
        Fragment fragment = new ConversationListFragment();
        Bundle args = new Bundle();
        args.putString(WxChattingActvity.EXTRA_LOGIN_USER_ID, userId);
        args.putString(WxChattingActvity.EXTRA_APP_KEY, appKey);
        fragment.setArguments(args);
        return fragment;
    }

    public YWContactService getContactService() {
        return YWContactService.INSTANCE;
    }

    public YWConversationService getConversationService() {
        return conversationService;
    }

    public YWTribeService getTribeService() {
        return core.getTribeService();
    }

    public YWIMCore getIMCore() {
        return core;
    }

    /**
     * In this stub the login service is the same object as getIMCore(), so login and logout run on
     * YWIMCore; in the IM SDK the login service is a separate object.
     */
    public YWIMCore getLoginService() {
        return core;
    }

    /** The launcher badge's count (kept; the stand-in has no launcher). */
    public void setShortcutBadger(int count) {
        shortcutBadger = count;
    }
}
