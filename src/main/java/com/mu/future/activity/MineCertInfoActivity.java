/*
 * Shows the signed-in user's real-name certification details, all read once from LocalStorage in
 * onCreate. The id card, bank card and bank phone are partly masked. Any substring failure during
 * masking is caught and reported with a long toast, so the screen stays open.
 */
package com.mu.future.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.ToastUtils;
import com.mu.future.R;
import com.umeng.analytics.MobclickAgent;

public class MineCertInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_cert_info);
        setSupportActionBar((Toolbar)findViewById(R.id.my_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Every value defaults to an empty string when its preference is absent, and an empty id
        // card already fails the masking at substring(0, 2).
        LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);

        final String userId = localStorage.getString(getString(R.string.preferences_userid), "");
        final String realName = localStorage.getString(getString(R.string.preferences_real_name), "");
        final String identityCard = localStorage.getString(getString(R.string.preferences_identitiy_card), "");
        final String birthDate =  localStorage.getString(getString(R.string.preferences_birth_date),"");
        final String bankName = localStorage.getString(getString(R.string.preferences_bank_name), "");
        final String bankCard = localStorage.getString(getString(R.string.preferences_credit_card), "");
        final String bankPhone = localStorage.getString(getString(R.string.preferences_bank_phone),"");

        // Masking assumes fixed lengths. An 18-character id card shows characters 0-1 and 16-17. A
        // bank card shows 15 stars plus its last 4. An 11-digit phone shows 7 stars plus its last
        // 4. A shorter value throws, and every field after it stays blank.
        try{
            ((TextView)this.findViewById(R.id.text_user_id)).setText(userId);
            ((TextView)this.findViewById(R.id.text_user_name)).setText(realName);

            ((TextView)this.findViewById(R.id.text_user_idcard)).setText(identityCard.substring(0, 2) + "**************" + identityCard.substring(16, 18));
            ((TextView)this.findViewById(R.id.text_user_birth)).setText(birthDate);
            ((TextView)this.findViewById(R.id.text_user_bank_name)).setText(bankName);
            ((TextView)this.findViewById(R.id.text_user_credit_card)).setText("***************" + bankCard.substring(bankCard.length() - 4));
            // Only indexes 7 to 10 are shown, so a 12-character value still shows four characters
            // and hides its last one.
            String phone_number = "*******"+ bankPhone.substring(7,11);
            ((TextView)this.findViewById(R.id.text_user_bank_phone)).setText(phone_number);
        }catch(StringIndexOutOfBoundsException e){
            // The screen stays open after this toast, and nothing is retried or read again.
            ToastUtils.showLongToast(getApplicationContext(),"加载部分实名信息失败\n需要重新认证缺失的信息");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started here and ended in onPause, so analytics counts only the time the activity is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
