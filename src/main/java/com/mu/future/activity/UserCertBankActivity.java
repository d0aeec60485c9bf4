/*
 * Collects a bank card number and its reserved phone number, checks them locally, and sends them
 * for verification in a background task, storing them on success. On start, the holder's name and
 * a masked identity number are filled in from local storage, and when a prior bank verification is
 * stored, the card and phone fields show masked stored values. Touching a masked field clears it
 * and marks it changed, so a submit sends the typed value for changed fields and the stored value
 * for the others. If a stored last-verification time falls in the current month, the user must
 * confirm in a dialog before the task starts. The task's status code is turned into a toast, and
 * status 0 saves the sent values and closes the screen.
 */
package com.mu.future.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.ToastUtils;
import com.mu.future.R;
import com.mu.future.logic.CertificationService;
import com.mu.future.view.ActionProcessButton;
import com.mu.future.view.MuAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserCertBankActivity extends BaseActivity {

    /**
     * Set true by loadBasicInfo for malformed stored data and by failed checks, and set false by
     * passing checks; only the agree box listener reads it.
     */
    private boolean anyError = false;
    private EditText bankNumber;
    private EditText phone;
    private CheckBox agreeBox;
    /**
     * The two changed flags are set only by the touch listener and never reset here; they decide
     * whether the field text or the stored value is checked and sent.
     */
    private boolean isBankNumberChanged = false;
    private boolean isBankPhoneChanged = false;
    private ActionProcessButton commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cert_bank);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView name = (TextView) findViewById(R.id.text_cert_name);
        TextView identity = (TextView) findViewById(R.id.text_cert_id);
        agreeBox = (CheckBox) findViewById(R.id.argreeBtn);
        bankNumber = (EditText) findViewById(R.id.text_cert_bank_number);
        phone = (EditText) findViewById(R.id.text_cert_phone);
        commit = (ActionProcessButton) findViewById(R.id.btn_commit);
        agreeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // Commit is enabled only when the box is checked and anyError is false, so
                // malformed stored data keeps it disabled until a passing check clears the flag.
                if (checkBox.isChecked() && !anyError) {
                    commit.setEnabled(true);
                    return;
                }
                commit.setEnabled(false);
            }
        });
        commit.setOnClickNormalState(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Because of short-circuiting, the phone check runs only after the card check
                // passes, so at most one field error appears per submit.
                if (checkBankCard() && checkBankPhone()) {
                    LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);
                    final String cardNumber;
                    // An untouched field still shows masked text, so the full stored number is
                    // sent instead, or an empty string if nothing is stored.
                    if (isBankNumberChanged) {
                        cardNumber = bankNumber.getText().toString();
                    } else {
                        cardNumber = localStorage.getString(getString(R.string.preferences_credit_card), "");
                    }
                    final String cardPhone;
                    if (isBankPhoneChanged) {
                        cardPhone = phone.getText().toString();
                    } else {
                        cardPhone = localStorage.getString(getString(R.string.preferences_bank_phone), "");
                    }
                    // This time is written by onPostExecute after a successful verification; null
                    // means none was stored, so the task starts at once.
                    String dateStr = localStorage.getString(getString(R.string.preferences_bank_verify_time), null);
                    if (dateStr != null) {
                        try {
                            // The pattern must match the one used when saving in onPostExecute, or
                            // parsing throws.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date lastVerifyTime = dateFormat.parse(dateStr);
                            Date now = new Date();

                            // The year and month fields of the two dates are compared. A match shows
                            // a warning dialog, and verification runs only if OK is pressed.
                            if (now.getYear() == lastVerifyTime.getYear() && now.getMonth() == lastVerifyTime.getMonth()) {
                                // For example, a stored time in the same month and year opens the
                                // dialog, while the same month of an earlier year submits
                                // directly.
                                final MuAlertDialog dialog = new MuAlertDialog(UserCertBankActivity.this, R.layout.dialog_certification_bank_warning);
                                dialog.show();
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.setOnClick(R.id.dialog_btn_ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Progress 10 and a disabled button block a second submit;
                                        // onPostExecute or the catch in verify sets progress 100
                                        // and re-enables it.
                                        commit.setProgress(10);
                                        commit.setEnabled(false);
                                        execute(new BankVerifyTask(), new String[]{cardNumber, cardPhone});
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setOnClick(R.id.dialog_btn_cancel, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                commit.setProgress(10);
                                commit.setEnabled(false);
                                execute(new BankVerifyTask(), new String[]{cardNumber, cardPhone});
                            }
                        } catch (ParseException e) {
                            // On a parse failure no task starts and no message is shown.
                            e.printStackTrace();
                        }
                    } else {
                        commit.setProgress(10);
                        commit.setEnabled(false);
                        execute(new BankVerifyTask(), new String[]{cardNumber, cardPhone});
                    }
                }

            }
        }).build();
        // Runs after the listeners are set; it may set anyError and put masked or error texts into
        // the fields.
        loadBasicInfo(name, identity);

        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Both fields share this listener, so the view id picks which flag to set.
                if (view.getId() == R.id.text_cert_bank_number) {
                    isBankNumberChanged = true;
                }
                if (view.getId() == R.id.text_cert_phone) {
                    isBankPhoneChanged = true;
                }
                // Masked texts contain '*', so the first touch wipes them and the user types a
                // full value; typed text without '*' is kept. Returning false lets the EditText
                // still take focus and place the cursor.
                if (((EditText) view).getText().toString().contains("*")) {
                    ((EditText) view).setText("");
                }
                return false;
            }
        };

        bankNumber.setOnTouchListener(listener);
        phone.setOnTouchListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void loadBasicInfo(TextView nameView, TextView identityView) {
        LocalStorage localStorage = BeanFactory.getBean(LocalStorage.class);
        nameView.setText(localStorage.getString(getString(R.string.preferences_real_name), ""));
        int verifyStatus = localStorage.getInt(getString(R.string.preferences_verified), 0);
        String identityStr = localStorage.getString(getString(R.string.preferences_identitiy_card), null);

        // An 18-character id shows its first two characters, fourteen stars and its last two; a
        // 15-character id is also shown as 18 characters.
        if (identityStr != null && (identityStr.length() == 18 || identityStr.length() == 15)) {
            String identityHidden = identityStr.substring(0, 2) +
                    "**************" + identityStr.substring(identityStr.length() - 2);
            identityView.setText(identityHidden);
        } else {
            anyError = true;
            identityView.setText("身份证位数错误，验证失效");
        }

        // Status 2 is what onPostExecute stores after success; only then are the card and phone
        // fields prefilled.
        if (verifyStatus == 2) {
            String bankCardStr = localStorage.getString(getString(R.string.preferences_credit_card), null);
            if (bankCardStr != null && (bankCardStr.length() == 19 || bankCardStr.length() == 16)) {
                // Both 16- and 19-digit cards are shown as fifteen stars plus the last four
                // digits, so the masked length does not reveal which.
                String bankCardHidden = "***************" +
                        bankCardStr.substring(bankCardStr.length() - 4);
                bankNumber.setText(bankCardHidden);
            } else {
                anyError = true;
                bankNumber.setText("银行卡信息有误请重新提交");
            }

            String bankPhoneStr = localStorage.getString(getString(R.string.preferences_bank_phone), null);
            if (bankPhoneStr != null && bankPhoneStr.length() == 11) {
                // For an 11-digit phone, substring(7, 11) keeps the last four digits after seven
                // stars.
                String bankPhoneHidden = "*******" +
                        bankPhoneStr.substring(7, 11);
                phone.setText(bankPhoneHidden);
            } else {
                anyError = true;
                phone.setText("手机号信息有误请重新提交");
            }
        }

    }

    /**
     * An empty field fails; an untouched field passes without length or checksum tests because it
     * holds masked text; a changed field needs 16 or 19 characters with a matching Luhn last
     * digit.
     */
    private boolean checkBankCard() {
        String bankCardNumber = bankNumber.getText().toString();
        boolean valid = false;
        if (bankCardNumber.equals("")) {
            bankNumber.setError("请填写银行卡号");
            anyError = true;
        } else if(isBankNumberChanged) {
            if (bankCardNumber.length() != 16 && bankCardNumber.length() != 19) {
                bankNumber.setError("银行卡号位数不正确");
                anyError = true;
            } else {
                // The check digit computed from all but the last character must equal the last
                // character.
                char checkCode = getBankCardCheckCode(bankCardNumber.substring(0, bankCardNumber.length() - 1));
                if (bankCardNumber.charAt(bankCardNumber.length() - 1) != checkCode) {
                    bankNumber.setError("银行卡号填写错误");
                    anyError = true;
                } else {
                    anyError = false;
                    valid = true;
                }
            }
        } else {
            anyError = false;
            valid = true;
        }
        return valid;
    }

    // Luhn check digit for the card number without its last digit
    public static char getBankCardCheckCode(String nonCheckCodeCardId) {
        // Walks the digits from the right, doubling every other one starting with the rightmost,
        // and returns the digit that brings the total to a multiple of ten.
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhnSum = 0;
        // j counts positions from the right; even j are doubled because the check digit will sit
        // to their right.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                // A doubled digit above 9 is reduced to its digit sum, for example 8 becomes 16
                // and then 1 + 6 = 7.
                k = k / 10 + k % 10;
            }
            luhnSum += k;
        }
        // For 7992739871, the doubled digits give 2+7+6+4+9 = 28 and the others 7+9+7+9+7 = 39;
        // the total 67 leaves 7, so the result is '3'.
        return (luhnSum % 10 == 0) ? '0' : (char) ((10 - luhnSum % 10) + '0');
    }

    /**
     * Same shape as checkBankCard: empty fails, untouched passes, and a changed value needs
     * exactly 11 characters.
     */
    private boolean checkBankPhone() {
        String bankPhone = phone.getText().toString();
        boolean valid = false;
        if (bankPhone.equals("")) {
            phone.setError("请填写预留手机号");
            anyError = true;
        } else if(isBankPhoneChanged) {
            if (bankPhone.length() != 11) {
                phone.setError("手机号位数不正确");
                anyError = true;
            } else {
                anyError = false;
                valid = true;
            }
        } else {
            anyError = false;
            valid = true;
        }
        return valid;
    }

    /**
     * Calls the certification service off the UI thread and keeps the sent strings so a success
     * can store them.
     */
    private class BankVerifyTask extends AsyncTask<String, Void, Object> {

        /**
         * Assigned in doInBackground, which finishes before onPostExecute reads it.
         */
        private String[] sent;

        @Override
        protected Object doInBackground(String... params) {
            sent = params;
            return verify(params);
        }

        protected Object verify(String... args) {
            Object result = null;
            try {
                CertificationService certificationService = new CertificationService();
                // Sends the card number, an empty string and the phone; the result may be null, an
                // Integer or a Double, which onPostExecute handles.
                result = certificationService.authenticateBankCard(args[0], "", args[1]);
            } catch (Exception e) {
                // views may only be touched on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commit.setProgress(100);
                        commit.setEnabled(true);
                    }
                });
                // The exception leaves result null, so onPostExecute also shows the retry message.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object status) {
            String msg = null;
            if (status == null || status instanceof Integer || status instanceof Double) {
                if (status == null) {
                    msg = "出异常，请重试！";
                } else {
                    // Integer and Double are both reduced through Number, so a Double 0.0 counts
                    // as status 0.
                    int statusInt = ((Number) status).intValue();
                    if (statusInt == 120) {
                        msg = "用户不存在";
                    } else if (statusInt == 128) {
                        msg = "手机号码为空或者格式不正确";
                    } else if (statusInt == 400) {
                        msg = "W分不足";
                    } else if (statusInt == 401) {
                        msg = "M分不足";
                    } else if (statusInt == 407) {
                        msg = "第二步认证尚未开启，敬请期待";
                    } else if (statusInt == 408) {
                        msg = "暂不支持信用卡认证";
                    } else if (statusInt == 0) {
                        // Saves the values sent (not the masked texts of untouched fields), status
                        // 2 and the current time, in the same format that is parsed before the next
                        // submit.
                        BeanFactory.getBean(LocalStorage.class).put(
                                new String[]{getString(R.string.preferences_credit_card),
                                        getString(R.string.preferences_bank_phone),
                                        getString(R.string.preferences_verified),
                                        getString(R.string.preferences_bank_verify_time)},
                                new Object[]{sent[0],
                                        sent[1],
                                        Integer.valueOf(2),
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
                        // finish is requested before the toast; the toast still uses this activity
                        // as its context.
                        finish();
                        msg = "认证成功";
                    } else if (statusInt == 1) {
                        msg = "认证失败，请重试";
                    }
                }
                // Unknown codes leave msg null, so the button is reset without a toast.
                commit.setProgress(100);
                commit.setEnabled(true);
                if (msg != null) {
                    ToastUtils.showShortToast(UserCertBankActivity.this, msg);
                }
            }

        }
    }
}
