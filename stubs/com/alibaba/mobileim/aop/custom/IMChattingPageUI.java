// Stand-in for the IM SDK's IMChattingPageUI (com.alibaba.mobileim.aop.custom): advice of the chatting page. The stand-in's
// chat (text messages, no faces, voice, pictures or plugins) asks the members its page has a place for.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.RecordButton;

import java.util.List;

public class IMChattingPageUI {

    public IMChattingPageUI(Pointcut pointcut) {
    }

    /** 0 or less: no bubble. */
    public int getMsgBackgroundResId(YWConversation conversation, YWMessage message, boolean isMySend) { return 0; }

    /** null: a plain title. */
    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) { return null; }

    public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) { return false; }

    public void onInitFinished(IMChattingBizService service) { }

    public int getChattingBackgroundResId() { return 0; }

    public int getDefaultHeadImageResId() { return 0; }

    public boolean needRoundChattingImage() { return false; }

    public Bitmap processBitmapOfLeftImageMsg(Bitmap bmp) { return bmp; }

    public Bitmap processBitmapOfRightImageMsg(Bitmap bmp) { return bmp; }

    public float getRoundRadiusDps() { return 0; }

    public boolean isNeedRoundRectHead() { return false; }

    public int getRoundRectRadius() { return 0; }

    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) { return false; }

    public boolean needHideChattingReplyBar() { return false; }

    public boolean needHideChattingReplyBar(YWConversation conversation) { return false; }

    public boolean needHideFaceView() { return false; }

    public boolean needHideVoiceView() { return false; }

    /** 0: the stock height (also for the two below). */
    public int getCustomChattingReplyBarHeight() { return 0; }

    public int getCustomChattingInputEditTextHeight() { return 0; }

    public int getFaceViewBgResId() { return 0; }

    public int getExpandViewCheckedBgResId() { return 0; }

    public int getExpandViewUnCheckedBgResId() { return 0; }

    /** 0: the stock send button. */
    public int getSendButtonBgId() { return 0; }

    public int getVoiceViewBgResId() { return 0; }

    public int getKeyboardViewBgResId() { return 0; }

    public boolean onlySupportAudio() { return false; }

    public void modifyRightItemParentViewAfterSetValue(YWMessage message, RelativeLayout parentLayout, Fragment fragment, YWConversation conversation) { }

    public void modifyLeftItemParentViewAfterSetValue(YWMessage message, RelativeLayout parentLayout, Fragment fragment, YWConversation conversation) { }

    public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) { }

    public List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment, YWConversation conversation, List<YWInputViewPlugin> pluginList) { return pluginList; }

    public void onSetAudioContentImage(ImageView audioContentImage, int type, int direction) { }

    public View getChattingFragmentCustomViewAdvice(Fragment fragment, Intent intent) { return null; }

    public boolean isUseChattingCustomViewAdvice(Fragment fragment, Intent intent) { return false; }

    /** 0: the stock text colour. */
    public int getCustomTextColor(YWConversation conversation, boolean rightItem, int position) { return 0; }
}
