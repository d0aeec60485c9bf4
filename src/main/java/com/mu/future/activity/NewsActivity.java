/*
 * Shows a news screen with eight tabbed categories, each a NewsFragment that loads its articles
 * page by page from ArticleService on a background task. onCreate builds one tab per category and
 * passes the category number, 1 to 8, as the fragment's "newsType" argument. It also keeps the
 * selected tab centred in the horizontal tab strip. Each fragment fetches page 0 when its view is
 * created, appends every returned page to the list it shares with its adapter, and asks for the
 * next page when the list comes to rest at its last row. All paging fields are read and written on
 * the main thread; the background step only calls the service.
 */
package com.mu.future.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fm.commons.util.AsyncTaskUtils;
import com.fm.commons.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.R;
import com.mu.future.adapter.NewsAdapter;
import com.mu.future.domain.ArticleEntity;
import com.mu.future.logic.ArticleService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯管理
 */
public class NewsActivity extends AppCompatActivity {
    /**
     * Wraps the tab widget so the tabs can scroll sideways; the tab-change listener scrolls it to
     * centre the chosen tab.
     */
    private HorizontalScrollView horizontalScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        //初始化ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //初始化滚动标签
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scroll_news_tabwidget);

        final FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; tab fragments are placed in the realtabcontent container
        // through the support fragment manager.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        //动态加载fragment
        final String[] spec = {"", "官方动态", "企业风采", "业务解读", "常见问题", "区域新闻", "新品体验", "大众创业", "社会公益"};
        // Index 0 of spec is a blank so that i serves as both the label index and the newsType;
        // tab i gets tag "tab"+i and sits at child index i-1 of the tab widget.
        for (int i = 1; i<=8; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("newsType", i);
            // FragmentTabHost creates a NewsFragment with this bundle as its arguments, which is
            // where the fragment reads its category.
            tabHost.addTab(tabHost.newTabSpec("tab"+i).setIndicator(createTabView(tabHost.getContext(), spec[i])),
                    NewsFragment.class, bundle);
        }

        //返回按钮
        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsActivity.this.finish();
            }
        });

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TabWidget tabs = tabHost.getTabWidget();

                int scrollOffset = 0;
                // The default display's width is in pixels, the same unit as the tab's getLeft and
                // getWidth, so the arithmetic below mixes them directly.
                int screenWidth = NewsActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                // Centres the selected tab by taking its midpoint minus half the screen width. For
                // a tab with left 800 and width 120 on a 720-pixel screen, the offset is 800 + 60
                // - 360 = 500.
                switch (tabId) {
                    case "tab1":
                        scrollOffset = tabs.getChildAt(0).getLeft() + tabs.getChildAt(0).getWidth() / 2 - screenWidth / 2;
                        break;
                    case "tab2":
                        scrollOffset = tabs.getChildAt(1).getLeft() + tabs.getChildAt(1).getWidth() / 2 - screenWidth / 2;
                        break;
                    case "tab3":
                        scrollOffset = tabs.getChildAt(2).getLeft() + tabs.getChildAt(2).getWidth() / 2 - screenWidth / 2;
                        break;
                    case "tab4":
                        scrollOffset = tabs.getChildAt(3).getLeft() + tabs.getChildAt(3).getWidth() / 2 - screenWidth / 2;
                        break;
                    case "tab5":
                        scrollOffset = tabs.getChildAt(4).getLeft() + tabs.getChildAt(4).getWidth() / 2 - screenWidth / 2;
                        break;
                    case "tab6":
                        scrollOffset = tabs.getChildAt(5).getLeft() + tabs.getChildAt(5).getWidth() / 2 - screenWidth / 2;
                        break;
                    case "tab7":
                        scrollOffset = tabs.getChildAt(6).getLeft() + tabs.getChildAt(6).getWidth() / 2 - screenWidth / 2;
                        break;
                    case "tab8":
                        scrollOffset = tabs.getChildAt(7).getLeft() + tabs.getChildAt(7).getWidth() / 2 - screenWidth / 2;
                        break;
                }

                // Tabs near the start give a negative offset, e.g. left 0 and width 120 give 0 +
                // 60 - 360 = -300, which is clamped to 0; an unmatched tab id also leaves 0.
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }

                horizontalScrollView.smoothScrollTo(scrollOffset, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the MobclickAgent.onPause call below so the analytics agent can time this
        // screen; each resume report needs its matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private static View createTabView(final Context context, final String text) {
        // Inflated without a parent; the view is attached later, when addTab uses it as the tab
        // indicator.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    /**
     * One list page for a single news category, read from the "newsType" argument that
     * NewsActivity puts in each tab's bundle.
     */
    public static class NewsFragment extends Fragment {
        private NewsAdapter adapter;
        /**
         * The same list object the adapter displays; onPostExecute appends to it and then notifies
         * the adapter.
         */
        private List<ArticleEntity> data;
        private int newsType;

        /**
         * Overwritten from the server's "currentPage" after each load. totalPages stays 0 until
         * the first load succeeds, so no next page is requested before then. Both start again
         * with each new view, whose list starts empty.
         */
        private int curPageIndex = 0;
        private int totalPages;
        /** Set while a next page is being fetched, so the bottom asks for it only once. */
        private boolean loading;

        @TargetApi(12)
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_news, container, false);
            final ListView list = (ListView) rootView.findViewById(R.id.news_list);
            Bundle args = getArguments();
            // Requires the bundle supplied through addTab; with no arguments this call would
            // throw.
            newsType = args.getInt("newsType");

            data = new ArrayList<>();
            curPageIndex = totalPages = 0;

            // The first page is requested with index 0 and without setting loading, before the
            // adapter is attached; its rows still show because the adapter wraps this same list.
            AsyncTaskUtils.execute(new NewsPageTask(newsType, curPageIndex));

            adapter = new NewsAdapter(getActivity(), data);
            list.setAdapter(adapter);

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Loads more only once scrolling has stopped with the last row visible, so a fling
                // past the bottom triggers a single request when it settles.
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    //当既不滑动，又到底端时，下一页
                    if (scrollState == SCROLL_STATE_IDLE &&
                            list.getLastVisiblePosition() == (list.getCount() - 1)) {
                        // curPageIndex holds the server's currentPage, so the request is for one
                        // past it. E.g. currentPage 1 and totalPage 3 lead to requests for pages 2
                        // and then 3; at currentPage 3, 3 < 3 fails and no more are asked for.
                        if(curPageIndex < totalPages && !loading) {
                            loading = true;
                            AsyncTaskUtils.execute(new NewsPageTask(newsType, curPageIndex+1));
                        }
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {}
            });
            return rootView;
        }

        /**
         * Runs one page request: doInBackground calls the service off the main thread, and
         * onPostExecute, back on the main thread, updates the enclosing fragment's paging state
         * and list.
         */
        private class NewsPageTask extends AsyncTask<Void, Void, Object> {
            private ArticleService newsLogic = new ArticleService();
            private int newsType;
            private int pageIndex;

            public NewsPageTask(int newsType, int pageIndex) {
                this.newsType = newsType;
                this.pageIndex = pageIndex;
            }

            /**
             * Any exception from the service is printed and becomes a null result. onPostExecute
             * shows a toast for a null result and leaves the list and the paging state unchanged.
             */
            protected Object fetchPage(Void... params) {
                Object result = null;

                try {
                    result = newsLogic.getArticles(newsType, pageIndex);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(final Object result) {
                // Cleared before anything else, so after a failed load the next idle stop at the
                // bottom retries the same page, since curPageIndex is unchanged.
                loading = false;

                if (result != null) {
                    // The result is read as a Gson LinkedTreeMap, where JSON numbers arrive as
                    // Double, hence the Double casts; it must hold totalPage, currentPage and a
                    // pageData list of maps, or the casts throw.
                    LinkedTreeMap<String, Object> res = (LinkedTreeMap<String, Object>) result;
                    totalPages = ((Double) res.get("totalPage")).intValue();
                    curPageIndex = ((Double) res.get("currentPage")).intValue();

                    ArrayList<LinkedTreeMap<String, Object>> dataList = (ArrayList<LinkedTreeMap<String, Object>>) res.get("pageData");
                    // Each pageData entry becomes an ArticleEntity appended after the earlier
                    // pages, so the list grows in the order the pages arrive.
                    for (LinkedTreeMap<String, Object> item : dataList) {
                        ArticleEntity articleEntity = new ArticleEntity();
                        articleEntity.setTitle((String) item.get("title"));
                        articleEntity.setKeyWords((String) item.get("keywords"));
                        articleEntity.setModifyTime((String) item.get("modifyTime"));
                        articleEntity.setTmpUrl((String) item.get("tmpUrl"));
                        articleEntity.setOnLineUrl((String) item.get("onLineUrl"));
                        data.add(articleEntity);
                    }
                    adapter.notifyDataSetChanged();
                } else if (getActivity() != null) {
                    ToastUtils.showShortToast(getActivity(), "出异常，请重试！");
                }
            }

            @Override
            protected Object doInBackground(Void... params) {
                return fetchPage(params);
            }
        }
    }
}
