/*
 * Shows the two verification steps and enables each according to the verified flag in
 * LocalStorage. The flag is read again in every onResume, so the buttons reflect any verification
 * completed on the screens this one opens.
 */
package com.mu.future.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.mu.future.R;
import com.umeng.analytics.MobclickAgent;

public class UserCertPreActivity extends BaseActivity {
    private int verifyState;
    private Button firstCertBtn;
    private Button secondCertBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cert_pre);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setButtonState();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        firstCertBtn = (Button) findViewById(R.id.firstCert);
        // The first button opens the ID verification screen; the second, bound below, opens bank
        // verification.
        menuItemClick(firstCertBtn, UserCertInfoActivity.class);

        secondCertBtn = (Button) findViewById(R.id.secondCert);
        menuItemClick(secondCertBtn, UserCertBankActivity.class);
    }

    public void setButtonState() {
        // The default of -1, or any value other than 0, 1 or 2, matches no case, so the buttons
        // keep their layout defaults. State 1 is the value UserCertInfoActivity writes after a
        // successful ID check. State 2 marks both steps done and disables the first.
        verifyState = BeanFactory.getBean(LocalStorage.class).getInt(getString(R.string.preferences_verified), -1);
        switch (verifyState) {
            case 0 :
                firstCertBtn.setEnabled(true);
                secondCertBtn.setEnabled(false);
                break;
            case 1 :
                firstCertBtn.setText(getString(R.string.firstCertStr) + "   ✓");
                firstCertBtn.setEnabled(true);
                secondCertBtn.setEnabled(true);
                break;
            case 2:
                firstCertBtn.setEnabled(false);
                firstCertBtn.setText(getString(R.string.firstCertStr) + "   ✓");
                secondCertBtn.setEnabled(true);
                secondCertBtn.setText(getString(R.string.secondCertStr) + "   ✓");
                break;
        }
    }
}
