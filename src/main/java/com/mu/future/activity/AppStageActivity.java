/*
 * Hosts the main screen: a pager of four pages switched by a custom radio group, with each tab
 * icon scaled to 28 by 28 dp. On creation it schedules heartbeats, creates a VerificationAction,
 * hands any saved home fragment back to the adapter, then logs into IM, whose success swaps the
 * conversation fragment into page 1. A new intent carrying the "Kill" flag shows a dialog that can
 * only be answered by finishing the activity. Back must be pressed twice within 2000 ms to exit
 * the process.
 */
package com.mu.future.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RadioButton;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.ToastUtils;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.action.VerificationAction;
import com.mu.future.adapter.HomePagerAdapter;
import com.mu.future.logic.HeartbeatService;
import com.mu.future.view.CustomRadioGroup;
import com.mu.future.view.NoSwipeViewPager;
import com.mu.im.activity.ConversationFragment;
import com.mu.im.logic.DeployManager;
import com.mu.im.logic.IMCallback;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class AppStageActivity extends FragmentActivity {

    /**
     * Switched only by page index from the radio group listener, pages 0 to 3.
     */
    private NoSwipeViewPager viewPager;
    private CustomRadioGroup radioGroup;

    /**
     * Set by the first back press and cleared by a posted runnable 2000 ms later; a second press
     * while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce;
    private HomePagerAdapter adapter;

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a true "Kill" extra reacts; any other new intent is ignored, and since setIntent is
        // not called, getIntent() still returns the launching intent.
        boolean kill = intent.getBooleanExtra("Kill", false);
        if (kill) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppStageActivity.this);
            builder.setTitle("下线提醒");
            builder.setMessage("您的账号在其他客户端登录");
            // Not cancelable, so the button, which finishes this activity, is the only way to
            // dismiss it.
            builder.setCancelable(false);
            builder.setPositiveButton("好", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppStageActivity.this.finish();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_stage);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; an absent "isReloadFriends" key reads as false.
        boolean isReloadFriends = bundle.getBoolean("isReloadFriends");
        // The adapter must exist before the saved home fragment is restored and before the IM
        // callback replaces page 1.
        initViewPager();
        initRadioGroup();

        HeartbeatService heartbeatService = BeanFactory.getBean(HeartbeatService.class);
        heartbeatService.scheduleHeartbeat();

        // The instance is not kept; the weak reference lets it refer to this activity without
        // holding it alive.
        new VerificationAction(new WeakReference<>(this));
        // On recreation the fragment stored under "HomeFragment" by onSaveInstanceState is handed
        // back to the adapter.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState, "HomeFragment");
            adapter.restoreHomeFragment(fragment);
        }
        loginIM(isReloadFriends);
    }

    /**
     * Reads the user id and uuid from local storage, each defaulting to an empty string, and
     * passes them to DeployManager; on success the analytics profile signs in with the user id and
     * page 1 gets the conversation fragment, while progress and errors are ignored.
     */
    private void loginIM(boolean isReloadFriends) {
        LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);
        // Final so the anonymous callback can read it for the analytics sign-in.
        final String userId = localStorage.getString(this.getString(R.string.preferences_userid), "");
        String uuid = localStorage.getString(this.getString(R.string.preferences_uuid), "");
        Log.d("AppStateActivity", "start loginIM");
        BeanFactory.getBean(DeployManager.class).loginIm(uuid, userId, isReloadFriends, new IMCallback() {
            @Override
            public void onSuccess(Object... objects) {
                MobclickAgent.onProfileSignIn(userId);
                // Page 1 is the one the conversation radio button selects.
                adapter.replaceFragment(1, ConversationFragment.getInstance().getFragment());
            }

            @Override
            public void onProgress(int progress) {
                //no-op
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so each visit to this screen is reported to the
        // analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Item 0 is the home fragment; putFragment accepts only a fragment currently added to this
        // manager, hence the isAdded check.
        Fragment fragment = adapter.getItem(0);
        if(fragment.isAdded())
            getSupportFragmentManager().putFragment(outState, "HomeFragment", fragment);
    }

    @Override
    public void onBackPressed() {
        if(doubleBackToExitPressedOnce) {
            // The flag is set on the application singleton before System.exit ends the process.
            AppApplication.getInstance().ifFetchBalance =  true;
            System.exit(0);
        } else {
            doubleBackToExitPressedOnce = true;
            ToastUtils.showShortToast(getApplicationContext(), "再按一次退出程序");
            // The Handler binds to this thread's looper, so the reset runs on the main thread;
            // e.g. presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s just show the
            // toast twice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    private void initViewPager() {
        viewPager = (NoSwipeViewPager) findViewById(R.id.pager_app_home);
        adapter = new HomePagerAdapter(getSupportFragmentManager(),this);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the shown one alive; from page 0 that is pages 1
        // and 2.
        viewPager.setOffscreenPageLimit(2);
    }

    private void initRadioGroup() {
        radioGroup = (CustomRadioGroup) findViewById(R.id.home_radio_button_group);

        RadioButton home = (RadioButton) findViewById(R.id.homeRadionBtn);
        RadioButton conversation = (RadioButton) findViewById(R.id.conversationRadionBtn);
        RadioButton contact = (RadioButton) findViewById(R.id.contactRadionBtn);
        RadioButton user = (RadioButton) findViewById(R.id.homeUserBtn);



        adjustImageBounds(home, 28, 28);
        for (RadioButton button : Arrays.asList(conversation, contact, user)) {

            adjustImageBounds(button, 28, 28);
        }
        radioGroup.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
                // Maps each button id to a pager index with a smooth scroll; any other id leaves
                // the page unchanged.
                switch (checkedId) {
                    case R.id.homeRadionBtn:
                        viewPager.setCurrentItem(0, true);
                        break;
                    case R.id.conversationRadionBtn:
                        viewPager.setCurrentItem(1, true);
                        break;
                    case R.id.contactRadionBtn:
                        viewPager.setCurrentItem(2, true);
                        break;
                    case R.id.homeUserBtn:
                        viewPager.setCurrentItem(3, true);
                        break;
                }
            }
        });
    }

    /**
     * 按像素调整RadioButton中图片的空间大小
     * @param  trueWidth dp width
     * @param  trueHeight    dp height
     */
    private void adjustImageBounds(RadioButton button, int trueWidth, int trueHeight) {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Refills dm with the default display's metrics before densityDpi is read.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        // dp to px is densityDpi / 160 * dp, truncated; e.g. 480 dpi gives 480 / 160 * 28 = 84 px,
        // and 240 dpi gives 42 px.
        int width = (int) (densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * trueWidth);
        int height = (int) (densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * trueHeight);

        Drawable[] drawables = button.getCompoundDrawables();
        // Index 1 is the top drawable in left, top, right, bottom order, so the button must have a
        // top drawable set in its layout.
        Drawable image = drawables[1];
        image.setBounds(0, 0, width, height);
        // setCompoundDrawables uses the bounds just set instead of the intrinsic size, and clears
        // the left, right and bottom drawables.
        button.setCompoundDrawables(null, image, null, null);
    }



}
