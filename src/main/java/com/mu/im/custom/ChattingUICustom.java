/*
 * Customizes the SDK chatting page: message bubble backgrounds, a dark title bar with back,
 * settings and @-message entries, rounded avatars and pictures, and a tip for tribes whose
 * messages are blocked. getCustomTitleView resolves a P2P title id and hands it to
 * setContactTitle, which reads the shared userProfileCache and, on a miss, fetches the profile and
 * writes it back. Received and sent pictures are masked into bubble nine-patches before display.
 * isUseChattingCustomViewAdvice and getChattingFragmentCustomViewAdvice apply the same intent
 * checks; the latter also requires the tribe to exist with message reception type 0. Its tip calls
 * receiveTribeMsg, which unblocks the tribe and hides the tip on the main thread.
 */
package com.mu.im.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;
import com.alibaba.mobileim.ui.atmessage.AtMsgListActivity;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.mobileim.utility.YWIMImageUtils;
import com.alibaba.sdk.android.R;
import com.fm.commons.logic.BeanFactory;
import com.mu.im.IMConfig;
import com.mu.im.activity.ContactSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class ChattingUICustom extends IMChattingPageUI {

	/**
	 * Profile cache obtained once per instance from BeanFactory. setContactTitle reads nicknames
	 * from it and writes fetched profiles back through isUpdate, so a later title for the same
	 * user needs no network fetch.
	 */
	private UserProfileCache userProfileCache = BeanFactory.getBean(UserProfileCache.class);
	public ChattingUICustom(Pointcut pointcut) {
		super(pointcut);
	}
	
	/**
     * 获取消息气泡的背景图片资源ID
     *
     * @param conversation 会话
     * @param message      消息
     * @param isMySend     消息发送方 <code>true</code>表示是自己发送的消息
     * @return 消息气泡的背景图片资源ID
     */
	@Override
    public int getMsgBackgroundResId(YWConversation conversation,
                                     YWMessage message, boolean isMySend) {
        // The bubble depends only on the message subtype and the send direction. backgroundResID
        // stays -1 for subtypes 66 and 17, and any subtype not listed here falls through to the
        // SDK default.
        int msgType = message.getSubType();
        int backgroundResID = -1;

        switch (msgType) {
            case 0:
            case 2:
                backgroundResID = isMySend ? R.drawable.demo_talk_pop_r_bg : R.drawable.demo_talk_pop_l_bg;
                break;
            case 1:
                // Subtypes 1 and 3 share the picture bubble pair, while 0 and 2 share the
                // demo_talk_pop pair. For example, a subtype 1 message sent by the user gets
                // demo_talk_pic_pop_r_bg.
                backgroundResID = isMySend ? R.drawable.demo_talk_pic_pop_r_bg : R.drawable.demo_talk_pic_pop_l_bg;
                break;
            case 3:
                backgroundResID = isMySend ? R.drawable.demo_talk_pic_pop_r_bg : R.drawable.demo_talk_pic_pop_l_bg;
                break;
            case 8:
                backgroundResID = isMySend ? R.drawable.aliwx_comment_r_bg : R.drawable.aliwx_comment_l_bg;
                break;
            //这些类型不设置气泡背景
            case 66:
            case 17:
                break;
            default:
                backgroundResID = super.getMsgBackgroundResId(conversation, message, isMySend);
        }
        return backgroundResID;
	}
	
	
	/**
	 * 自定义聊天页面顶部View，如果不需要自定义，直接返回null
	 * @param fragment 会话Fragment对象
	 * @param context  Activity上下文
	 * @param inflater 布局填充器，可用该方法填充需要自定义的顶部View回传回来
	 * @param conversation 聊天页面对应的会话
	 * @return 自定义顶部view,如果不需要自定义，请返回null
	 */
	@Override
	public View getCustomTitleView(final Fragment fragment, final Context context, LayoutInflater inflater, final YWConversation conversation) {
		// Inflating against a throwaway RelativeLayout with attachToRoot false lets the layout's
		// root parameters be resolved without attaching the view; the caller places the returned
		// container.
		View container = inflater.inflate(R.layout.demo_custom_chatting_title, new RelativeLayout(context), false);
		container.setBackgroundColor(Color.parseColor("#333333"));
		TextView titleView = (TextView) container.findViewById(R.id.title);
		// title stays null for every non-P2P conversation, and setContactTitle then returns at
		// once, leaving the layout's own title text in place.
		String title=null;
		if(conversation.getConversationType() == YWConversationType.P2P){
    		YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
    		// Both branches store a user id, not the show name. The show name only decides whether
    		// the local contact or the contact service's profile is consulted. The id is later the
    		// key for the nickname lookup.
    		if(!TextUtils.isEmpty(body.getContact().getShowName())){
    			title = body.getContact().getUserId();
    		}else{
    			IYWContact ywContact = IMConfig.getYwimKit().getContactService().getContactProfileInfo(body.getContact().getUserId(), body.getContact().getAppKey());
    			if(ywContact != null && !TextUtils.isEmpty(ywContact.getShowName())){
    				title = ywContact.getUserId();
    			}
    		}

    		// Falls back to the body's user id whenever neither check above set one.
    		if(TextUtils.isEmpty(title)){
    			title = body.getContact().getUserId();
    		}
		}
		titleView.setTextColor(Color.parseColor("#FFFFFF"));
		titleView.setTextSize(15);
		setContactTitle(titleView,title);
		TextView backView= (TextView) container.findViewById(R.id.back);
		backView.setTextColor(Color.parseColor("#FFFFFF"));
		backView.setTextSize(15);
		backView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.demo_common_back_btn_white, 0, 0, 0);
		backView.setGravity(Gravity.CENTER_VERTICAL);
		// Back finishes the activity hosting the chatting fragment.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.getActivity().finish();
			}
		});
		

		final ImageView titleBtn = (ImageView) container.findViewById(R.id.title_button);
		// Tribe chats show the tribe info icon. P2P chats keep the layout's image and open
		// ContactSettingActivity for the contact's app key and user id. Other conversation types
		// leave the button as inflated.
		if(conversation.getConversationType() == YWConversationType.Tribe){
			titleBtn.setImageResource(R.drawable.aliwx_tribe_info_icon);
			titleBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			titleBtn.setVisibility(View.VISIBLE);
		}else{
			if (conversation.getConversationType() == YWConversationType.P2P) {
				titleBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
						String appKey=body.getContact().getAppKey();
						String uid=body.getContact().getUserId();
						Intent intent = ContactSettingActivity.getContactSettingActivityIntent(context, appKey, uid);
						context.startActivity(intent);
					}
				});
				titleBtn.setVisibility(View.VISIBLE);
				// The FeedbackAccount preference defaults to an empty string, in which case the
				// button stays visible. When the preference matches the short user id derived from
				// the conversation id, the settings entry is hidden for that chat.
				String feedbackAccount = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "FeedbackAccount", "");
				if(!TextUtils.isEmpty(feedbackAccount)){
					if(feedbackAccount.equals(AccountUtils.getShortUserID(conversation.getConversationId()))){
						titleBtn.setVisibility(View.GONE);
					}
				}
			} 
		}
        // The @-message entry is shown only when the global tribe-@ feature flag is on and the
        // conversation body is a tribe body. Otherwise aliwx_at_content keeps the visibility it
        // was inflated with.
        if (YWSDKGlobalConfigDeploy.getInstance().enableTheTribeAtRelatedCharacteristic()) {
            if (conversation.getConversationBody() instanceof YWTribeConversationBody) {
                View tribeAtRemindLay = container.findViewById(R.id.aliwx_at_content);
                tribeAtRemindLay.setVisibility(View.VISIBLE);
                tribeAtRemindLay.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AtMsgListActivity.class);
                        // AtMsgListActivity receives its arguments in a nested Bundle under the
                        // "bundle" extra. It holds the conversation id, the tribe id, and, for a
                        // TribeConversation, the lid of its account; for any other conversation
                        // that value is null.
                        Bundle bundle = new Bundle();
                        bundle.putString("conversationId", conversation.getConversationId());
                        bundle.putLong("extraTribeId", ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId());
                        bundle.putString("extraUserId", conversation instanceof TribeConversation ? ((TribeConversation) conversation).mWxAccount.getLid() : null);
                        intent.putExtra("bundle", bundle);
                        context.startActivity(intent);
                    }
                });

            }
        }
        
		return container;
	}
	
	/**
	 * 设置联系人名称
	 * @param title 标题控件
	 * @param userId 联系人ID
	 */
	private void setContactTitle(final TextView title,String userId){
		// A null or empty id leaves the title unchanged. A cached profile sets the nick at once.
		// Otherwise the nick appears only after a successful fetch; on error nothing is shown or
		// stored.
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		YWProfileInfo contactInfo = userProfileCache.getProfile(userId);
		if (contactInfo == null) {
			// Spaces are stripped only from the id sent to the fetch. The cache lookup above used
			// the id as given, and the stored entry is keyed by the userId returned in the
			// profile.
			final String uid = userId.replaceAll(" ", "");
			final ArrayList<String> array = new ArrayList<String>();
			array.add(uid);
			IMConfig.getYwimKit().getContactService().fetchUserProfile(array, IMConfig.getAppKey(), new IWxCallback(){
				@Override
				public void onSuccess(Object... result) {
					if (result != null) {
						// result[0] is cast to a list of profiles and only its first entry is
						// used, because exactly one id was requested.
						List<YWProfileInfo> list = (List<YWProfileInfo>) result[0];
						if (list != null && !list.isEmpty()) {
							YWProfileInfo contact = list.get(0);
							userProfileCache.isUpdate(contact.userId,contact);
							title.setText(contact.nick);
						}
					}
				}
				@Override
				public void onProgress(int progress) {
				}
				
				@Override
				public void onError(int code, String info) {}
			});
		}else{
			title.setText(contactInfo.nick);
		}
	}
	
	
	/**
	 * 图片预览时，自定义顶部按钮的点击事件
	 * @param fragment
	 * @param message
	 * @return
	 */
	@Override
	public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) {
		// Shows a short toast on every tap of the preview title button.
		Toast.makeText(fragment.getActivity(), "你点击了该按钮~", Toast.LENGTH_SHORT).show();
		return false;
	}
	
	/**
	 * 聊天业务初始化完成的回调
	 */
	@Override
	public void onInitFinished(IMChattingBizService service) {
	}
	
	/**
	 * 设置聊天界面整体背景，如果不需要设置聊天界面整体背景，请返回 0
	 * @return 聊天界面整体背景Resource id
	 */
	@Override
	public int getChattingBackgroundResId() {
		return 0;
	}
	/**
	 * 设置聊天界面默认头像
	 * @return 默认头像id
	 */
	@Override
	public int getDefaultHeadImageResId() {
		return R.drawable.avatar_appeal_customer;
	}
	
	
	/**
	 * 圆角
	 * @return
	 */
    @Override
    public boolean needRoundChattingImage() {
        return true;
    }

    /**
     * 用气泡九宫图裁剪收到的图片消息
     * @param bmp
     * @return
     */
    
    @Override
    public Bitmap processBitmapOfLeftImageMsg(Bitmap bmp) {
    	// The output has the picture's own size and uses ARGB_8888, so it can keep transparency
    	// outside the bubble outline.
    	Bitmap cacheBitmap=Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
    	Bitmap bitmap=YWIMImageUtils.getFromCacheOrDecodeResource(R.drawable.left_bubble);
    	// The left_bubble bitmap comes from the SDK image cache or is decoded from the resource.
    	// Its nine-patch chunk lets it stretch to any picture size without distorting its corners.
    	NinePatch np=new NinePatch(bitmap,bitmap.getNinePatchChunk(),null);
    	Canvas canvas=new Canvas(cacheBitmap);
        Paint paint=new Paint();
        Rect rect=new Rect(0,0, bmp.getWidth(), bmp.getHeight());
        // The bubble is drawn first over the whole output, so it becomes the destination whose
        // alpha shapes the picture.
        np.draw(canvas, new RectF(0,0,bmp.getWidth(), bmp.getHeight()));
        canvas.drawARGB(0, 0, 0, 0);
        // SRC_ATOP keeps the picture only where the bubble already has pixels, weighted by the
        // bubble's alpha. For example, a 300x200 photo comes back as a 300x200 bitmap with the
        // picture inside the bubble outline and transparent pixels outside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return cacheBitmap;
    }
    
    @Override
    public Bitmap processBitmapOfRightImageMsg(Bitmap bmp) {
    	// Same masking as processBitmapOfLeftImageMsg, but it uses the right_bubble nine-patch for
    	// sent pictures.
    	Bitmap cacheBitmap=Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
    	Bitmap bitmap=YWIMImageUtils.getFromCacheOrDecodeResource(R.drawable.right_bubble);
    	NinePatch np=new NinePatch(bitmap,bitmap.getNinePatchChunk(),null);
    	Canvas canvas=new Canvas(cacheBitmap);
        Paint paint=new Paint();
        Rect rect=new Rect(0,0, bmp.getWidth(), bmp.getHeight());
        np.draw(canvas, new RectF(0,0,bmp.getWidth(), bmp.getHeight()));
        canvas.drawARGB(0, 0, 0, 0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return cacheBitmap;
    }


    /**
     * 当消息气泡为矩形时，设置气泡的圆角弧度
     * @return dp值
     */
    @Override
    public float getRoundRadiusDps() {
        return 12.6f;
    }
    
    
    
    /**
     * 是否使用圆角的聊天头像
     * @return
     */
    @Override
    public boolean isNeedRoundRectHead() {
        return true;
    }
     
   
    /**
     * 设置圆角的聊天头像的圆角弧度
     * @return
     */
    @Override
    public int getRoundRectRadius() {
        return 10;
    }

	/**
	 * 设置是否隐藏聊天页面顶部View
	 * @param fragment 会话Fragment对象
	 * @param conversation 聊天页面对应会话
	 * @return 是否隐藏顶部view
	 */
	@Override
	public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
		return false;
	}
	
	
    @Override
    public boolean needHideChattingReplyBar() {
        return false;
    }
    
    @Override
    public boolean needHideChattingReplyBar(YWConversation conversation) {
        return false;
    }
    
    @Override
    public boolean needHideFaceView() {
    	return false;
    }
    
    @Override
    public boolean needHideVoiceView() {
    	return false;
    }
    
    
	@Override
	public int getCustomChattingReplyBarHeight() {
		return 0;
	}

	@Override
	public int getCustomChattingInputEditTextHeight() {
		return 0;
	}

	@Override
	public int getFaceViewBgResId() {
		 return 0;
	}

	@Override
	public int getExpandViewCheckedBgResId() {
		 return 0;
	}
	
	
	@Override
	public int getExpandViewUnCheckedBgResId() {
		 return 0;
	}
	
	@Override
	public int getSendButtonBgId() {
		 return 0;
	}

	@Override
	public int getVoiceViewBgResId() {
		return 0;
	}

	@Override
	public int getKeyboardViewBgResId() {
		return 0;
	}

	@Override
	public boolean onlySupportAudio() {
		return false;
	}

	@Override
	public void modifyRightItemParentViewAfterSetValue(YWMessage message,RelativeLayout parentLayout,Fragment fragment, YWConversation conversation) {
	}

	@Override
	public void modifyLeftItemParentViewAfterSetValue(YWMessage message,RelativeLayout parentLayout,Fragment fragment, YWConversation conversation) {
	}

	@Override
	public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) {
	}


	@Override
	public List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment, YWConversation conversation,List<YWInputViewPlugin> pluginList) {
		// Passes the SDK's plugin list back unchanged, so the input bar keeps its plugins as
		// given.
		return pluginList;
	}

	@Override
	public void onSetAudioContentImage(ImageView audioContentImage, int type,int direction) {
	}
	
	/**
	 * 返回聊天界面额外的自定义View，屏蔽了群消息时显示接收群消息的提示
	 * @param intent
	 * @return
	 */
	@Override
	public View getChattingFragmentCustomViewAdvice(final Fragment fragment, Intent intent) {
		// The tip needs an intent that carries both extras, a positive tribe id and the Tribe
		// conversation type value. A missing or mismatched value yields no view.
		if (null == intent
				|| !intent.hasExtra("extraTribeId")
				|| !intent.hasExtra("conversationType")) {
			return null;
		}
		long tribeId = intent.getLongExtra("extraTribeId", 0);
		int conversationType = intent.getIntExtra("conversationType", -1);
		if (tribeId <= 0 || conversationType != YWConversationType.Tribe.getValue()) {
			return null;
		}
		
		YWIMKit ywimKit = IMConfig.getYwimKit();
		// Returns no view while the IM kit is null, because the tribe lookup below goes through
		// it.
		if (null == ywimKit) {
			return null;
		}
		
		//获取当前群
		final YWTribe tribe = ywimKit.getTribeService().getTribe(tribeId);
		// A tribe that can't be found by id, or one whose message reception type is anything but
		// 0, gets no tip.
		if (null == tribe 
				|| tribe.getMsgRecType() != 0 /* 是否屏蔽群消息 */) {
			return null;
		}
		
		
		/*配置一个提示信息
		   */
		final TextView tribeTipView = new TextView(fragment.getActivity());
		final Context context = fragment.getActivity();
		// The tip is full width, takes its height from hint_text_view_height and has a top margin
		// equal to title_bar_height, so it sits just below the title bar.
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (context.getResources().getDimension(R.dimen.hint_text_view_height)));
		params.setMargins(0, (int) context.getResources().getDimension(R.dimen.title_bar_height), 0, 0);
		tribeTipView.setLayoutParams(params);
		tribeTipView.setGravity(Gravity.CENTER);
		tribeTipView.setBackgroundResource(R.color.third_text_color);
		tribeTipView.setText("你屏蔽了本群的消息，点击接收群消息");
		tribeTipView.setTextColor(context.getResources().getColor(R.color.aliwx_common_bg_white_color));
		
		// Tapping asks for confirmation first. Only the positive button unblocks the tribe; cancel
		// just dismisses the dialog.
		tribeTipView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new WxAlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("接收群消息可能会产生较大数据流量，您确定接收吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes at once. The tip is hidden later, and only when the
						// unblock call reports success.
						receiveTribeMsg(tribe,tribeTipView);						
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		
		return tribeTipView;
	}
	
	/**
	 * 
	 * 是否启用getChattingFragmentCustomViewAdvice
	 */

	@Override

	public boolean isUseChattingCustomViewAdvice(Fragment fragment,Intent intent) {

		// Decides on the intent extras alone. Unlike getChattingFragmentCustomViewAdvice it
		// doesn't look up the tribe, so it can return true while that method still returns null.
		if (null == intent 
				
				|| !intent.hasExtra("extraTribeId")

				|| !intent.hasExtra("conversationType")) {

			return false;

		}
		 
		long tribeId = intent.getLongExtra("extraTribeId", 0);
		int conversationType = intent.getIntExtra("conversationType", -1);
		if (tribeId <= 0 || conversationType != YWConversationType.Tribe.getValue()) {
			return false;
		}
		
		return true;
		
	}
	
	
    private void receiveTribeMsg(YWTribe tribe,final View view) {
    	
    	// Unblocks through the kit's IM core tribe service; the view passed in is the tip built by
    	// getChattingFragmentCustomViewAdvice. Errors and progress are ignored, so a failed
    	// unblock leaves the tip visible for another try.
    	IMConfig.getYwimKit().getIMCore().getTribeService().unblockTribe(tribe,new IWxCallback() {
			
		 
			@Override
			public void onSuccess(Object... result) {
				
				//这里做UI的操作 ,需要在主线程中做更新操作。
				//在子线程中申明Handler时必须设置Looper
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						view.setVisibility(View.GONE);
					}
				});
				
			}
			
			@Override
			public void onProgress(int progress) {
			}
			
			@Override
			public void onError(int code, String info) {
			}
			
		}); 

    }
	
	@Override
	public int getCustomTextColor(final YWConversation conversation, boolean rightItem, int position){
		// Delegates unchanged to the SDK's default text color.
		return super.getCustomTextColor(conversation, rightItem, position);
	}

}
