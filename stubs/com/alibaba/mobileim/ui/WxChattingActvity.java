// Stand-in for the IM SDK's chatting activity (com.alibaba.mobileim.ui.WxChattingActvity, so spelled): a P2P chat of the
// logged-in account, built in code, customised by the CHATTING_FRAGMENT_UI_POINTCUT advice (IMChattingPageUI).
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

public class WxChattingActvity extends FragmentActivity {

    public static final String EXTRA_LOGIN_USER_ID = "loginUserId";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_APP_KEY = "appKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ChattingFragment fragment = new ChattingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public static class ChattingFragment extends Fragment implements IMChattingBizService {

        private YWIMKit kit;
        private YWConversation conversation;
        private IMChattingPageUI ui;
        private BaseAdapter adapter;
        private ListView list;
        private final Runnable refresh = () -> {
            adapter.notifyDataSetChanged();
            list.setSelection(adapter.getCount() - 1);
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            kit = YWAPI.getIMKitInstance(args.getString(EXTRA_LOGIN_USER_ID), args.getString(EXTRA_APP_KEY));
            conversation = kit.getConversationService().getConversation(args.getString(EXTRA_USER_ID));
            ui = AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, IMChattingPageUI.class);
            Context context = getActivity();
            FrameLayout frame = new FrameLayout(context);
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            frame.addView(page);
            if (ui.getChattingBackgroundResId() != 0) {
                page.setBackgroundResource(ui.getChattingBackgroundResId());
            }
            if (!ui.needHideTitleView(this, conversation)) {
                View title = ui.getCustomTitleView(this, context, inflater, conversation);
                if (title == null) {
                    String name = ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getShowName();
                    title = text(context, TextUtils.isEmpty(name) ? conversation.getConversationId() : name);
                }
                page.addView(title);
            }
            list = new ListView(context);
            list.setDivider(null);
            adapter = new MessageAdapter();
            list.setAdapter(adapter);
            page.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            if (!ui.needHideChattingReplyBar() && !ui.needHideChattingReplyBar(conversation)) {
                page.addView(replyBar(context));
            }
            if (ui.isUseChattingCustomViewAdvice(this, getActivity().getIntent())) {
                View custom = ui.getChattingFragmentCustomViewAdvice(this, getActivity().getIntent());
                if (custom != null) {
                    frame.addView(custom);
                }
            }
            ui.onInitFinished(this);
            return frame;
        }

        private View replyBar(Context context) {
            LinearLayout bar = new LinearLayout(context);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            if (ui.getCustomChattingReplyBarHeight() > 0) {
                bar.setMinimumHeight(ui.getCustomChattingReplyBarHeight());
            }
            final EditText input = new EditText(context);
            if (ui.getCustomChattingInputEditTextHeight() > 0) {
                input.setHeight(ui.getCustomChattingInputEditTextHeight());
            }
            bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(context);
            send.setText("发送");
            if (ui.getSendButtonBgId() != 0) {
                send.setBackgroundResource(ui.getSendButtonBgId());
            }
            send.setOnClickListener(v -> {
                String text = input.getText().toString();
                if (text.trim().length() > 0) {
                    kit.getConversationService().sendMessage(conversation, text);
                    input.setText("");
                }
            });
            bar.addView(send);
            return bar;
        }

        @Override
        public void onResume() {
            super.onResume();
            kit.getConversationService().setOpenChat(conversation.getConversationId());
            kit.getConversationService().addListener(refresh);
            refresh.run();
        }

        @Override
        public void onPause() {
            super.onPause();
            kit.getConversationService().removeListener(refresh);
            kit.getConversationService().setOpenChat(null);
        }

        private static TextView text(Context context, CharSequence s) {
            TextView t = new TextView(context);
            t.setText(s);
            t.setPadding(16, 16, 16, 16);
            return t;
        }

        private class MessageAdapter extends BaseAdapter {
            public int getCount() {
                return conversation.getMessages().size();
            }

            public Object getItem(int position) {
                return conversation.getMessages().get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                YWMessage message = conversation.getMessages().get(position);
                boolean mine = message.getAuthorUserId().equals(getArguments().getString(EXTRA_LOGIN_USER_ID));
                Context context = parent.getContext();
                RelativeLayout row = new RelativeLayout(context);
                ImageView head = new ImageView(context);
                head.setId(1);
                int headRes = ui.getDefaultHeadImageResId();
                head.setImageResource(headRes != 0 ? headRes : android.R.drawable.sym_def_app_icon);
                int size = (int) (40 * context.getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams hp = new RelativeLayout.LayoutParams(size, size);
                hp.addRule(mine ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
                row.addView(head, hp);
                TextView content = text(context, message.getContent());
                int bubble = ui.getMsgBackgroundResId(conversation, message, mine);
                if (bubble > 0) {
                    content.setBackgroundResource(bubble);
                }
                int color = ui.getCustomTextColor(conversation, mine, position);
                content.setTextColor(color != 0 ? color : Color.BLACK);
                RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cp.addRule(mine ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, 1);
                row.addView(content, cp);
                if (mine) {
                    ui.modifyRightItemParentViewAfterSetValue(message, row, ChattingFragment.this, conversation);
                } else {
                    ui.modifyLeftItemParentViewAfterSetValue(message, row, ChattingFragment.this, conversation);
                }
                return row;
            }
        }
    }
}
