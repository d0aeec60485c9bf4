/*
 * Customizes the SDK's conversation list screen by overriding hooks of IMConversationListUI that
 * the SDK calls while it builds that screen. The title bar, the empty view and two kinds of list
 * rows are built here. Each row view keeps a holder object in its tag, so a recycled row reuses
 * its looked-up children. Login state comes from the kit held by IMConfig and decides the title
 * text and whether the mark-all-read button is wired. A lazily set up smiley cache and a
 * per-instance map of rendered spans back setSmilyContent, which calls initSmilyManager first so
 * the width and size fields hold real values.
 */
package com.mu.im.custom;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.lib.presenter.conversation.CustomViewConversation;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.sdk.android.R;
import com.mu.im.IMConfig;

import java.util.HashMap;
import java.util.Map;

public class ConversationListUICustom extends IMConversationListUI {
    /**
     * Only its length is used: one entry makes getCustomItemViewTypeCount report a single custom
     * row type.
     */
    private final int viewTypeArray[] = {0};
    /**
     * Pixel width that message text is ellipsized to; stays 0 until initSmilyManager runs.
     */
    private int contentWidth;
    IMSmilyCache smilyManager;
    /**
     * Maps message text to its rendered smiley span so repeated rows skip rendering again; nothing
     * here removes entries, so it grows with each distinct text shown.
     */
    private Map<String, CharSequence> mSmilyContentCache = new HashMap<String, CharSequence>();
    int defaultSmilySize = 0;
    
    public ConversationListUICustom(Pointcut pointcut) {
        super(pointcut);
    }
  
    @Override
    public View getCustomConversationListTitle(Fragment fragment,
                                               Context context, LayoutInflater inflater) {
        // Inflated against a throwaway RelativeLayout with attachToRoot false, so the root's
        // layout params resolve without the view being added anywhere; the caller places the
        // returned view.
        RelativeLayout rl = null ;
        rl = (RelativeLayout) inflater.inflate(R.layout.demo_custom_conversation_title_bar,
                new RelativeLayout(context), false) ;
        rl.setBackgroundColor(Color.parseColor("#333333"));
        TextView cvsListTitle = (TextView) rl.findViewById(R.id.title_txt) ;
        cvsListTitle.setTextColor(Color.WHITE);
        cvsListTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        final YWIMKit ywIMkit = IMConfig.getYwimKit();
        YWIMCore imCore = null;
        // imCore stays null when there is no kit, so the next condition covers both missing cases
        // at once.
        if(ywIMkit == null){
        	imCore = null;
        }else{
        	imCore = IMConfig.getYwimKit().getIMCore();
        }
        // With kit and core present the title starts as the messages text and is switched back to
        // the not-logged-in text below if the session lacks a user id or app key; the button setup
        // still runs in that case, since that check only changes the text.
        if(ywIMkit == null || imCore == null){
        	cvsListTitle.setText("未登录");
        }else{
        	cvsListTitle.setText("我的消息");
        	final String userid = imCore.getLoginUserId();
            final String appkey = imCore.getAppKey();
            if((TextUtils.isEmpty(userid) || TextUtils.isEmpty(appkey))){
            	cvsListTitle.setText("未登录");
            }
            ((TextView) rl.findViewById(R.id.left_button)).setVisibility(View.GONE);
            ((TextView) rl.findViewById(R.id.right_button)).setOnClickListener(new OnClickListener() {
				// The captured ywIMkit is non-null here because this listener is only created on
				// the branch where the kit passed the null check.
				@Override
				public void onClick(View v) {
					ywIMkit.getConversationService().markAllReaded();
					//同时将桌面角标数目置为零
					ywIMkit.setShortcutBadger(0);
				}
			});
        }
        return rl;
    }

    @Override
    public void setCustomTitleProgressBar(Fragment fragment, View parent,
                                          boolean show) {

    }

    @Override
    public boolean needHideTitleView(Fragment fragment) {
        return false;
    }
    
    @Override
    public boolean needHideNullNetWarn(Fragment fragment) {
        return false;
    }
    
    @Override
    public boolean getPullToRefreshEnabled() {
    	return true;
    }
    
    @Override
    public int getTribeConversationHead(Fragment fragment,YWConversation conversation) {
    	return R.drawable.avatar_appeal_customer;
    }
    @Override
	public String getCustomTopConversationColor() {
		return "#e1f5fe";
	}
    
    @Override
    public boolean enableSearchConversations(Fragment fragment) {
     return true;
    }
    
    @Override
    public View getCustomView(Context context, YWConversation conversation, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new layout is inflated and a
        // holder attached; otherwise the holder stored earlier is read back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.demo_conversation_custom_view_item, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The children are looked up again on every call, even for a recycled row, so the holder
        // only carries them between these lines.
        holder.conversationName = (TextView) convertView.findViewById(R.id.conversation_name);
        holder.conversationContent = (TextView) convertView.findViewById(R.id.conversation_content);
        
        // The conversation passed in must be a CustomViewConversation, or this cast throws
        // ClassCastException.
        CustomViewConversation ywConversation = (CustomViewConversation) conversation;
        // A null or empty name falls back to a fixed placeholder label, so the row never shows a
        // blank name.
        if (TextUtils.isEmpty(ywConversation.getConversationName())) {
            holder.conversationName.setText("可自定义View布局的会话");
        } else {
            holder.conversationName.setText(ywConversation.getConversationName());
        }
        holder.conversationContent.setText(ywConversation.getLatestContent());
        return convertView;
    }

    @Override
    public void onDestroy(Fragment fragment) {
    	super.onDestroy(fragment);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
    	super.onActivityCreated(savedInstanceState, fragment);
    }

    @Override
    public void onResume(Fragment fragment) {
    	super.onResume(fragment);
    }
    
    @Override
    public View getCustomEmptyViewInConversationUI(Context context) {
    	TextView emptyView = new TextView(context);
    	emptyView.setText("还没有会话哦，快去找人聊聊吧!");
    	emptyView.setGravity(Gravity.CENTER);
    	// setTextSize with a bare float uses scaled pixels, so this is 18sp.
    	emptyView.setTextSize(18);
		return emptyView;
    }
    
    @Override
    public int getCustomBackgroundResId() {
    	// Returns 0, which is not a valid Android resource id.
    	return 0;
    }
    
    @Override
    public int getCustomItemViewTypeCount() {
    	return viewTypeArray.length;
    }
    
    @Override
    public int getCustomItemViewType(YWConversation conversation) {
    	return super.getCustomItemViewType(conversation);
    }
    
    @Override
    public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, int viewType,
    								YWContactHeadLoadHelper headHelper, ViewGroup parent) {
        View typeView;
    	ImageView headView;
        TextView nameView;
        TextView numView;
        
        // A new row gets its three children looked up once and stored in a ViewHolder1 tag; a
        // recycled row reads them back, so the cast requires convertView to have been created by
        // this branch.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
            ViewHolder1 holder = new ViewHolder1();
            typeView = inflater.inflate(R.layout.demo_custom_conversation_item_1, parent, false);
            holder.head = (ImageView) typeView.findViewById(R.id.head);
            holder.name = (TextView) typeView.findViewById(R.id.name);
            holder.unread = (TextView) typeView.findViewById(R.id.unread);
            headView = holder.head;
            nameView = holder.name;
            numView = holder.unread;
            typeView.setTag(holder);
        }else{
        	typeView = convertView;
        	ViewHolder1 holder = (ViewHolder1)convertView.getTag();
        	headView = holder.head;
            nameView = holder.name;
            numView = holder.unread;
        }
        
        // The name stays empty unless the body is a YWCustomConversationBody whose identity equals
        // gm, in which case the system-messages label is used.
        String strName = "";
        if (conversation.getConversationBody() instanceof YWCustomConversationBody) {
        	YWCustomConversationBody customConversationBody = (YWCustomConversationBody) conversation.getConversationBody();
            // getIdentity() must not return null here, since equals is called on its result.
            if (customConversationBody.getIdentity().equals("gm")) {
            	headHelper.setHeadView(headView, conversation);
				strName = "系统消息";
			}
		}
        // The fixed avatar goes in as background first; setHeadView then runs for every row, so a
        // gm row gets setHeadView twice with the same arguments.
        headView.setBackgroundResource(R.drawable.avatar_appeal_customer);
        headHelper.setHeadView(headView, conversation);
        nameView.setText(strName);
        
        // The badge is hidden first so a recycled row does not keep an old count; counts above 99
        // are capped, e.g. 150 shows 99+, 7 shows 7, and 0 leaves the badge hidden.
        numView.setVisibility(View.GONE);
        int num = conversation.getUnreadCount();
		if (num > 0) {
			numView.setVisibility(View.VISIBLE);
			if (num > 99) {
				numView.setText("99+");
			} else {
				numView.setText(String.valueOf(num));
			}
		}
        
		
		// The filled row goes to the base implementation, and its return value is what the list
		// shows.
		return super.getCustomItemView(fragment, conversation, typeView, viewType, headHelper, parent);
    }
    
    static class ViewHolder {
        TextView conversationName;
        TextView conversationContent;
    }
    
    /**
     * Holds the head, name and unread views of a getCustomItemView row, kept in that row's tag.
     */
    public class ViewHolder1 {
        ImageView head;
        TextView name;
        TextView unread;
    }
    
    /**
     * Holder type that setSmilyContent takes; that method reads and sets only its content field.
     */
    public class ViewHolder2 {
        ImageView head;
        TextView name;
        TextView content;
        TextView atMsgNotify;
        TextView draftNotify;
        /**
         * 消息时间
         */
        TextView time;
        /**
         * 新消息提醒数量
         */
        TextView unread;
    }
    
    /**
     * When source or the text paint is null, the text is rendered whole. Otherwise it is first
     * ellipsized to contentWidth with the view's paint and ellipsize mode, then rendered. In both
     * cases the span is cached under the raw source string.
     */
    private void setSmilyContent(Context context, String source, ViewHolder2 viewHolder) {
		initSmilyManager(context);
		if (source == null || viewHolder.content.getPaint() == null) {
			CharSequence smilyContent = mSmilyContentCache.get(source);
			if (smilyContent != null) {
				viewHolder.content.setText(smilyContent);
			} else {
				smilyContent = smilyManager.getSmilySpan(context, source, defaultSmilySize, false);
				mSmilyContentCache.put(source, smilyContent);
				viewHolder.content.setText(smilyContent);
			}
		} else {
			String cacheKey = source;
			CharSequence smilyContent = mSmilyContentCache.get(cacheKey);
			if (smilyContent != null) {
				viewHolder.content.setText(smilyContent);
			} else {
				CharSequence ellipsized = TextUtils.ellipsize(source, viewHolder.content.getPaint(), contentWidth, viewHolder.content.getEllipsize());
				smilyContent = smilyManager.getSmilySpan(context, String.valueOf(ellipsized), defaultSmilySize, false);
				// The key is the unellipsized text, so a cached span matches only while
				// contentWidth and the view's font stay as they were when it was built;
				// contentWidth is fixed after the first initSmilyManager run.
				mSmilyContentCache.put(cacheKey, smilyContent);
				viewHolder.content.setText(smilyContent);
			}
		}
	}
    
    private void initSmilyManager(Context context) {
    	// The body runs once per instance; after smilyManager is set, later calls keep the sizes
    	// measured with the first context.
    	if (smilyManager == null) {
    		smilyManager = IMSmilyCache.getInstance();
			// getDimension returns pixels as a float, truncated to int here.
			defaultSmilySize = (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width);
			// Text width is screen width minus two column margins, the head image and the right
			// margin; for example 1080 − 2×24 − 144 − 36 = 852 pixels.
			contentWidth = context.getResources().getDisplayMetrics().widthPixels
					- 2 * context.getResources().getDimensionPixelSize(R.dimen.aliwx_column_up_unit_margin) - context.getResources().getDimensionPixelSize(R.dimen.aliwx_common_head_size)
					- context.getResources().getDimensionPixelSize(R.dimen.aliwx_message_content_margin_right);
		}
    	
    }
}
