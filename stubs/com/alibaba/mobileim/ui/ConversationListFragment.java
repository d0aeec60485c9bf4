// Stand-in for the IM SDK's conversation-list page (com.alibaba.mobileim.ui): one account's conversations, built in code,
// customised by the CONVERSATION_FRAGMENT_UI_POINTCUT (IMConversationListUI) and CONVERSATION_FRAGMENT_OPERATION_POINTCUT
// (IMConversationListOperation) advices.
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.lib.presenter.conversation.CustomViewConversation;
import com.alibaba.mobileim.utility.IMSmilyCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationListFragment extends Fragment {

    private YWIMKit kit;
    private IMConversationListUI ui;
    private IMConversationListOperation operation;
    private YWContactHeadLoadHelper heads;
    private final List<YWConversation> rows = new ArrayList<>();
    private final Set<String> asked = new HashSet<>();
    private final Adapter adapter = new Adapter();
    private TextView offline;
    private EditText search;
    private final Runnable refresh = this::refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        kit = YWAPI.getIMKitInstance(args.getString(WxChattingActvity.EXTRA_LOGIN_USER_ID), args.getString(WxChattingActvity.EXTRA_APP_KEY));
        ui = AdviceBinder.getAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, IMConversationListUI.class);
        operation = AdviceBinder.getAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT, IMConversationListOperation.class);
        heads = new YWContactHeadLoadHelper(this);
        Context context = getActivity();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        if (ui.getCustomBackgroundResId() != 0) {
            page.setBackgroundResource(ui.getCustomBackgroundResId());
        }
        if (!ui.needHideTitleView(this)) {
            View title = ui.getCustomConversationListTitle(this, context, inflater);
            page.addView(title != null ? title : text(context, "消息"));
        }
        offline = text(context, "网络未连接，消息将在重新登录后收到");
        offline.setBackgroundColor(Color.rgb(255, 236, 179));
        page.addView(offline);
        if (ui.enableSearchConversations(this)) {
            search = new EditText(context);
            search.setHint("搜索");
            search.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                public void afterTextChanged(Editable s) {
                    refresh();
                }
            });
            page.addView(search);
        }
        FrameLayout box = new FrameLayout(context);
        final PullToRefreshDummyHeadListView pull = new PullToRefreshDummyHeadListView(context, null);
        pull.setPullLabel("下拉刷新");
        pull.setReleaseLabel("松开刷新");
        pull.setRefreshingLabel("正在刷新…");
        pull.setEnabled(ui.getPullToRefreshEnabled());
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            public void onPullDownToRefresh() {
                refresh();
                pull.onRefreshComplete(false, false);
            }

            public void onPullUpToRefresh() {
            }
        });
        box.addView(pull);
        ListView list = pull.getRefreshableView();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            YWConversation c = rows.get(position);
            if (!operation.onItemClick(this, c) && c.getConversationBody() instanceof YWP2PConversationBody) {
                startActivity(kit.getChattingActivityIntent(c.getConversationId(), kit.getIMCore().getAppKey()));
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> operation.onConversationItemLongClick(this, rows.get(position)));
        View empty = ui.getCustomEmptyViewInConversationUI(context);
        if (empty == null) {
            empty = text(context, "暂无会话");
        }
        box.addView(empty);
        list.setEmptyView(empty);
        page.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ui.onActivityCreated(savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ui.onResume(this);
        kit.getConversationService().addListener(refresh);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        kit.getConversationService().removeListener(refresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ui.onDestroy(this);
    }

    private void refresh() {
        if (getView() == null) {
            return;
        }
        offline.setVisibility(kit.getIMCore().getLoginUserId() != null || ui.needHideNullNetWarn(this) ? View.GONE : View.VISIBLE);
        String query = search == null ? "" : search.getText().toString();
        rows.clear();
        List<String> unknown = new ArrayList<>();
        for (YWConversation c : kit.getConversationService().getConversationList()) {
            if (name(c).contains(query) || c.getLatestContent().toString().contains(query)) {
                rows.add(c);
            }
            if (c.getConversationBody() instanceof YWP2PConversationBody && asked.add(c.getConversationId())) {
                unknown.add(c.getConversationId());
            }
        }
        adapter.notifyDataSetChanged();
        if (!unknown.isEmpty()) {
            kit.getContactService().fetchUserProfile(unknown, kit.getIMCore().getAppKey(), new IWxCallback() {
                public void onSuccess(Object... result) {
                    if (!((List<YWProfileInfo>) result[0]).isEmpty()) {
                        refresh();
                    }
                }

                public void onProgress(int progress) { }

                public void onError(int code, String info) { }
            });
        }
    }

    private String name(YWConversation c) {
        String name = operation.getConversationName(this, c);
        if (name == null && c.getConversationBody() instanceof YWP2PConversationBody) {
            IYWContact contact = ((YWP2PConversationBody) c.getConversationBody()).getContact();
            name = TextUtils.isEmpty(contact.getShowName()) ? contact.getUserId() : contact.getShowName();
        }
        return name == null ? c.getConversationId() : name;
    }

    private static TextView text(Context context, CharSequence s) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setPadding(16, 16, 16, 16);
        return t;
    }

    private class Adapter extends BaseAdapter {
        public int getCount() {
            return rows.size();
        }

        public Object getItem(int position) {
            return rows.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /** 0: the stock row; 1: a CustomViewConversation; 2 on: the advice's own types. */
        @Override
        public int getViewTypeCount() {
            return 2 + ui.getCustomItemViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            YWConversation c = rows.get(position);
            int custom = ui.getCustomItemViewType(c);
            return c instanceof CustomViewConversation ? 1 : custom >= 0 ? 2 + custom : 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            YWConversation c = rows.get(position);
            int type = getItemViewType(position);
            View row = null;
            if (type == 1) {
                row = ui.getCustomView(parent.getContext(), c, convertView, parent);
            } else if (type >= 2) {
                row = ui.getCustomItemView(ConversationListFragment.this, c, convertView, type - 2, heads, parent);
            }
            return row != null ? row : stockRow(parent.getContext(), c);
        }

        private View stockRow(Context context, YWConversation c) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView head = new ImageView(context);
            heads.setHeadView(head, c);
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            row.addView(head, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(text(context, name(c)));
            texts.addView(text(context, IMSmilyCache.getInstance().getSmilySpan(context, c.getLatestContent().toString(), 0, false)));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (c.getUnreadCount() > 0) {
                TextView unread = text(context, String.valueOf(c.getUnreadCount()));
                unread.setTextColor(Color.WHITE);
                unread.setBackgroundColor(Color.RED);
                row.addView(unread);
            }
            return row;
        }
    }
}
