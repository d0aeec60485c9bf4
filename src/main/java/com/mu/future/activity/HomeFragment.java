/*
 * Shows the user's four balances (score, wscore, mscore, cash) on the home screen and links its
 * buttons to other activities. A new instance starts from the balances in LocalStorage, while a
 * recreated one starts from its saved state. Each onResume either starts FetchBalanceTask or
 * redisplays the fields it already holds. FetchBalanceTask shows the fetched balances, stores them
 * and clears the application-wide ifFetchBalance flag. The cash button runs CheckCashFeatureTask,
 * which opens the cash screen only when the server reports the feature open.
 */
package com.mu.future.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.AsyncTaskUtils;
import com.fm.commons.util.NumberUtils;
import com.fm.commons.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.logic.EncashService;
import com.mu.future.logic.UserService;
import com.mu.future.module.HomeViewPageModule;
import com.mu.future.module.QrCodeDialogHelper;

import java.util.Arrays;

public class HomeFragment extends BaseFragment {


    /**
     * 获取账户余额的异步任务
     */
    private AsyncTask<?, ?, ?> balanceTask = null;

    /**
     * 创建Fragment对象
     *
     * @return HomeFragment对象
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getDouble returns 0.0 for a missing key, so a missing value shows as zero; saved
        // values are passed through formatTwoScale again.
        if (savedInstanceState != null) {
            score = NumberUtils.formatTwoScale(savedInstanceState.getDouble("score"));
            wscore = NumberUtils.formatTwoScale(savedInstanceState.getDouble("wscore"));
            mscore = NumberUtils.formatTwoScale(savedInstanceState.getDouble("mscore"));
            cash = NumberUtils.formatTwoScale(savedInstanceState.getDouble("cash"));
        } else {
            // A new instance starts from the balances stored by the last fetch or the login.
            LocalStorage storage = BeanFactory.getBean(LocalStorage.class);
            // Keys come from string resources and are the same keys FetchBalanceTask writes; 0 is
            // used when nothing is stored.
            score = storage.get(getString(R.string.preferences_bank_score), Double.class, 0d);
            wscore = storage.get(getString(R.string.preferences_bank_wscore), Double.class, 0d);
            mscore = storage.get(getString(R.string.preferences_bank_mscore), Double.class, 0d);
            cash = storage.get(getString(R.string.preferences_bank_cash), Double.class, 0d);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        /** 初始化主页面轮播图 */
        new HomeViewPageModule(getActivity(), view).setupViews();

        /** 初始化主页面监听 */
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // FetchBalanceTask clears the flag when a fetch succeeds, so later resumes skip the network
        // call and redisplay the cached fields.
        if (AppApplication.getInstance().ifFetchBalance) {
            // The reference is kept only so that onPause can cancel the task.
            balanceTask = AsyncTaskUtils.execute(new FetchBalanceTask());
        } else {
            homeScoreText.setText(NumberUtils.doubleToStringTwoScale(score));
            homeWScoreText.setText(NumberUtils.doubleToStringTwoScale(wscore));
            homeMScoreText.setText(NumberUtils.doubleToStringTwoScale(mscore));
            homeCashText.setText(NumberUtils.doubleToStringTwoScale(cash));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag still being set means no fetch has succeeded yet. A cancelled AsyncTask never
        // runs onPostExecute, so the flag stays set and the next onResume fetches again.
        if (balanceTask != null && AppApplication.getInstance().ifFetchBalance) {
            // cancel(true) may also interrupt the thread that is waiting on getUserBank.
            balanceTask.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Raw values are saved under the four keys that onActivityCreated reads back.
        outState.putDouble("score", score);
        outState.putDouble("wscore", wscore);
        outState.putDouble("mscore", mscore);
        outState.putDouble("cash", cash);
    }

    private void init(View view) {
        // 签到
        menuItemClick(view.findViewById(R.id.siginBtn), SignInActivity.class);

        // 账户余额
        RadioButton homeScoreBtn = (RadioButton) view.findViewById(R.id.homeScoreBtn);
        RadioButton homeWScoreBtn = (RadioButton) view.findViewById(R.id.homeWScoreBtn);
        RadioButton homeMScoreBtn = (RadioButton) view.findViewById(R.id.homeMScoreBtn);
        RadioButton homeCashBtn = (RadioButton) view.findViewById(R.id.homeCashBtn);

        homeScoreText = (TextView) view.findViewById(R.id.text_home_score);
        homeWScoreText = (TextView) view.findViewById(R.id.text_home_wscore);
        homeMScoreText = (TextView) view.findViewById(R.id.text_home_mscore);
        homeCashText = (TextView) view.findViewById(R.id.text_home_cash);

        // Each of the four balance buttons gets its top icon resized to 48 by 48
        // density-independent pixels.
        for (RadioButton btn : Arrays.asList(homeScoreBtn, homeWScoreBtn, homeMScoreBtn, homeCashBtn)) {
            adjustImageBounds(btn, 48, 48);
        }

        menuItemClick(homeScoreBtn, UserScoreActivity.class);
        menuItemClick(homeWScoreBtn, UserWScoreActivity.class);
        menuItemClick(homeMScoreBtn, UserMScoreActivity.class);
        menuItemClick(homeCashBtn, UserCashActivity.class);
        // Registered after the menuItemClick call on the same button, this asks the server through
        // CheckCashFeatureTask whether the cash feature is open before leaving the screen.
        installClickListener(homeCashBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsyncTaskUtils.execute(new CheckCashFeatureTask());
            }
        });

        // 用户认证
        menuItemClick(view.findViewById(R.id.homeCerBtn), UserCertPreActivity.class);
        // 资金转码
        menuItemClick(view.findViewById(R.id.homeTransduceBtn), TransduceActivity.class);
        // 资金提现
        menuItemClick(view.findViewById(R.id.homeEncashBtn), EncashActivity.class);
        // 礼品
        menuItemClick(view.findViewById(R.id.homeGiftBtn), GiftActivity.class);
        // 新闻
        menuItemClick(view.findViewById(R.id.homeNewsBtn), NewsActivity.class);
        // 绑定开户网点
        menuItemClick(view.findViewById(R.id.homeAccountBtn), MineBankInfoActivity.class);
        // 二维码
        installClickListener(view.findViewById(R.id.homeQRBtn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QrCodeDialogHelper().showQrDialog(getActivity(), R.layout.activity_mine_qr_code);
            }
        });
    }

    /**
     * Converts originW by originH to pixels with the ratio densityDpi / 160 (DENSITY_DEFAULT); at
     * 480 dpi, 48 becomes 48 * 3 = 144. The button needs a top compound drawable, which becomes
     * its only one because left, right and bottom are set to null. setCompoundDrawables uses the
     * bounds set here instead of the drawable's intrinsic size.
     */
    private void adjustImageBounds(RadioButton btn, int originW, int originH) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int newW = (int) (originW * (dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        int newH = (int) (originH * (dm.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));

        Drawable[] drawables = btn.getCompoundDrawables();
        drawables[1].setBounds(0, 0, newW, newH);
        btn.setCompoundDrawables(null, drawables[1], null, null);
    }

    /**
     * The balances held in memory are written by onActivityCreated and FetchBalanceTask, and read
     * by onResume and onSaveInstanceState.
     */
    private double score;

    private double wscore;

    private double mscore;

    private double cash;

    /**
     * Assigned in init, these four views must exist before onResume or FetchBalanceTask writes to
     * them.
     */
    private TextView homeScoreText;

    private TextView homeWScoreText;

    private TextView homeMScoreText;

    private TextView homeCashText;

    /**
     * 获取最新余额数据
     *
     */
    private class FetchBalanceTask extends AsyncTask<Void, Void, Object> {

        /**
         * Taken from the fetched map and only stored under its own key; it is never shown on this
         * screen.
         */
        int mature;

        @Override
        protected Object doInBackground(Void... params) {
            Object ret = null;
            // Any exception leaves the result null, which onPostExecute treats as a failed fetch.
            try {
                UserService service = BeanFactory.getBean(UserService.class);
                ret = service.getUserBank();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object object) {
            // Gson parses numbers in an untyped map as Double, hence the Double values. When the
            // fetch failed, the old values are still shown, but not stored, and the flag stays set.
            if (object != null) {
                LinkedTreeMap<String, Double> balances = (LinkedTreeMap<String, Double>) object;
                score = NumberUtils.formatTwoScale(balances.get("score"));
                wscore = NumberUtils.formatTwoScale(balances.get("wscore"));
                mscore = NumberUtils.formatTwoScale(balances.get("mscore"));
                cash = NumberUtils.formatTwoScale(balances.get("cash"));
                mature = balances.get("mature").intValue();
            }

            // Text is set whether or not the fetch worked, so a failure still shows the balances
            // held in memory.
            homeScoreText.setText(NumberUtils.doubleToStringTwoScale(score));
            homeWScoreText.setText(NumberUtils.doubleToStringTwoScale(wscore));
            homeMScoreText.setText(NumberUtils.doubleToStringTwoScale(mscore));
            homeCashText.setText(NumberUtils.doubleToStringTwoScale(cash));
            if (object == null) {
                return;
            }

            // The five keys and the five values are paired by position.
            BeanFactory.getBean(LocalStorage.class).put(
                    new String[]{
                            getString(R.string.preferences_bank_score),
                            getString(R.string.preferences_bank_wscore),
                            getString(R.string.preferences_bank_mscore),
                            getString(R.string.preferences_bank_cash),
                            getString(R.string.preferences_bank_mature)
                    },
                    new Object[]{ score, wscore, mscore, cash, mature });
            // Cleared only after a successful fetch, so a failed one is retried on the next resume.
            AppApplication.getInstance().ifFetchBalance = false;
        }
    }

    private class CheckCashFeatureTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays null on exception; Boolean.TRUE.equals(null) is false, so a failed check
            // counts as not open.
            Boolean ret = null;
            try {
                EncashService service = BeanFactory.getBean(EncashService.class);
                ret = service.isWFunOpen();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean open) {

            // The screen may have been left (its activity destroyed) while the check ran.
            if (getActivity() == null) {
                return;
            }
            // if open, let's show user cash manager
            if (Boolean.TRUE.equals(open)) {
                Intent intent = new Intent().setClass(getActivity(), UserCashActivity.class);
                startActivity(intent);
            } else {
                // Any result other than TRUE, including a failed check, shows the not-yet-open
                // toast.
                ToastUtils.showShortToast(getActivity(), "功能暂未开放,敬请期待");
            }
        }
    }

}
