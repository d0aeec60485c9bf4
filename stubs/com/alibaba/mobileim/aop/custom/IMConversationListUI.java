// Stand-in for the IM SDK's IMConversationListUI (com.alibaba.mobileim.aop.custom): advice of the conversation-list page.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

public class IMConversationListUI {

    public IMConversationListUI(Pointcut pointcut) {
    }

    /** null: a plain title. */
    public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater) { return null; }

    public void setCustomTitleProgressBar(Fragment fragment, View parent, boolean show) { }

    public boolean needHideTitleView(Fragment fragment) { return false; }

    public boolean needHideNullNetWarn(Fragment fragment) { return false; }

    public boolean getPullToRefreshEnabled() { return false; }

    public int getTribeConversationHead(Fragment fragment, YWConversation conversation) { return 0; }

    /** Colour of pinned rows (the stand-in pins none). */
    public String getCustomTopConversationColor() { return null; }

    public boolean enableSearchConversations(Fragment fragment) { return false; }

    /** Row of a CustomViewConversation. */
    public View getCustomView(Context context, YWConversation conversation, View convertView, ViewGroup parent) { return convertView; }

    public void onDestroy(Fragment fragment) { }

    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) { }

    public void onResume(Fragment fragment) { }

    /** null: a plain empty text. */
    public View getCustomEmptyViewInConversationUI(Context context) { return null; }

    public int getCustomBackgroundResId() { return 0; }

    public int getCustomItemViewTypeCount() { return 0; }

    /** A type in [0, getCustomItemViewTypeCount()) has its row from getCustomItemView; -1 is the stock row. */
    public int getCustomItemViewType(YWConversation conversation) { return -1; }

    public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, int viewType,
                                  YWContactHeadLoadHelper headHelper, ViewGroup parent) { return convertView; }
}
