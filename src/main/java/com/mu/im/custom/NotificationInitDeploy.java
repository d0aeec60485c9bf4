/*
 * Configures SDK notifications: they are enabled at construction, and vibration and sound flags
 * are loaded from LocalStorage and returned to the SDK through needVibrator and needSound. The
 * setters update the in-memory flag and persist it under a fixed key. The getters read storage
 * directly with true as the default, so a flag that was never saved counts as on. Ticker, tips and
 * intent hooks return null and the sound resource hook returns 0.
 */
package com.mu.im.custom;

import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.mu.im.IMConfig;

public class NotificationInitDeploy extends IMNotification {

    /**
     * Both stay true when no kit exists at construction, because the stored preferences are then
     * not loaded.
     */
    private boolean mNeedVibrator = true;
    private boolean mNeedSound = true;
    
    /**
     * Field initializers run before the constructor body, so storage is ready when the constructor
     * calls the getters.
     */
    private LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);
    
    private static String NEED_VIBRATION = "munion_im_need_vibration";
    private static String NEED_SOUND = "munion_im_need_sound";

    public NotificationInitDeploy(Pointcut pointcut) {
        super(pointcut);
        YWIMKit ywimKit = IMConfig.getYwimKit();
        if (ywimKit != null) {
            ywimKit.setEnableNotification(true);
            mNeedSound = getNeedSound();
            mNeedVibrator = getNeedVibration();
        }
    }

    /**
     * The change applies to the next notification because needVibrator returns this field rather
     * than reading storage again.
     */
    public void setNeedVibrator(boolean needVibrator) {
        this.mNeedVibrator = needVibrator;
        localStorage.put(new String[]{NEED_VIBRATION}, new Object[]{mNeedVibrator});
    }

    public void setNeedSound(boolean needSound) {
        this.mNeedSound = needSound;
        localStorage.put(new String[]{NEED_SOUND}, new Object[]{mNeedSound});
    }
    
    public boolean getNeedVibration() {
    	return localStorage.getBoolean(NEED_VIBRATION, true);
    }
    
    public boolean getNeedSound() {
    	return localStorage.getBoolean(NEED_SOUND, true);
    }

    @Override
    public String getTicker(YWConversation conversation, YWMessage message, int readd) {
        return null;
    }

    @Override
    public String getAppName() {
        return "我信-我的未来: ";
    }

    @Override
    public CharSequence getNotificationTips(YWConversation conversation, YWMessage lastMessage, int count, IMSmilyCache smilyManager) {
        	return null;
    }

    @Override
    public boolean needVibrator(YWConversation conversation, YWMessage lastMessage) {
        return mNeedVibrator;
    }

    @Override
    public boolean needSound(YWConversation conversation, YWMessage lastMessage) {
        return mNeedSound;
    }

    @Override
    public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage lastMessage, int count) {
        return null;
    }

    @Override
    public int getNotificationSoundResId() {
        return 0;
    }

}
