/*
 * Edits the signed-in user's nickname, gender and address, and lets the user permanently cancel
 * the account. init fills the form from the launching intent's extras and wires two controls. The
 * commit button checks the nickname, disables itself and runs SaveBasicInfoTask off the UI thread,
 * whose onPostExecute toasts the outcome and re-enables the button. The cancellation link asks for
 * confirmation and runs LogoffTask. That task's result reaches clearAndLogoff through
 * ResultHandler by reflection, and on success it wipes local login data and returns to the login
 * screen.
 */
package com.mu.future.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.StringUtils;
import com.fm.commons.util.ToastUtils;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.logic.AppConfig;
import com.mu.future.logic.LoginService;
import com.mu.future.logic.ResultHandler;
import com.mu.future.logic.UserService;
import com.mu.future.view.ActionProcessButton;
import com.umeng.analytics.MobclickAgent;

public class MineBasicInfoActivity extends BaseActivity {

    private EditText nick;
    private EditText address;
    private RadioGroup gender;
    private ActionProcessButton commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_basic_info);
        setSupportActionBar((Toolbar)findViewById(R.id.my_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
    }

    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session covers only the
        // time the activity is visible.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {

        nick= (EditText)findViewById(R.id.text_mine_user_nick);
        gender = (RadioGroup)findViewById(R.id.radioGroup_mine_user_gender);
        address = (EditText)findViewById(R.id.text_mine_user_address);
        // Requires the intent to carry extras under the keys nick, gender and address, as
        // MineFragment supplies; getExtras returns null when there are none.
        Bundle bundle = this.getIntent().getExtras();

        String nickStr = bundle.getString("nick");
        int genderInt = bundle.getInt("gender");
        String addressStr = bundle.getString("address");

        nick.setText(nickStr);
        // 1 = male, 2 = female; once set the gender can no longer be changed
        RadioButton genderMale = (RadioButton)findViewById(R.id.radio_gender_male);
        genderMale.setChecked(genderInt==1);
        // Any value of 0 or below leaves both buttons enabled, including the 0 a missing gender
        // key yields; 1 or 2 locks the choice.
        genderMale.setEnabled(genderInt<=0);
        RadioButton genderFemale = (RadioButton)findViewById(R.id.radio_gender_female);
        genderFemale.setChecked(genderInt==2);
        genderFemale.setEnabled(genderInt<=0);
        address.setText(addressStr);

        commit = (ActionProcessButton)findViewById(R.id.btn_commit);
        commit.setOnClickNormalState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickStr = nick.getText().toString();
                String genderStr;
                // With nothing checked, the default branch still sends "1", the same code as male.
                switch (gender.getCheckedRadioButtonId()) {
                    case R.id.radio_gender_male:
                        genderStr = "1";
                        break;
                    case R.id.radio_gender_female:
                        genderStr = "2";
                        break;
                    default:
                        genderStr = "1";
                        break;
                }
                String addressStr = address.getText().toString();

                // The nickname is the only required field; the address is sent as typed, even when
                // empty.
                if(!StringUtils.isEmpty(nickStr)) {
                    // Disabling the button stops a second save from starting while one is pending;
                    // SaveBasicInfoTask.onPostExecute sets progress to 100 and re-enables it.
                    commit.setEnabled(false);
                    commit.setProgress(10);
                    // The parameter order nick, gender, address matches params[0], params[1] and
                    // params[2] in saveBasicInfo.
                    execute(new SaveBasicInfoTask(), new String[]{nickStr, genderStr, addressStr});
                }else {
                    ToastUtils.showShortToast(getApplicationContext(),"请填写昵称");
                    nick.requestFocus();
                }
            }
        }).build();

        TextView cancellation = (TextView) findViewById(R.id.btn_mine_cancellation);
        cancellation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MineBasicInfoActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("警告");
                builder.setMessage("永久注销会清除账号下所有数据，确认要执行该操作吗?");
                // The negative button carries the confirm label and starts LogoffTask; the
                // positive button has no listener and only closes the dialog.
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        execute(new LogoffTask());
                    }
                });
                builder.setPositiveButton("取消", null);
                builder.show();
            }
        });
    }

    /**
     * ResultHandler finds this method by reflection, using the name clearAndLogoff and a single
     * String parameter, so renaming it or changing its signature breaks the lookup in LogoffTask.
     * It acts only when res equals the message registered for code 0; any other outcome leaves the
     * user signed in.
     */
    public void clearAndLogoff(String res) {
        if (res.equals("注销成功")) {
            BeanFactory.getBean(LocalStorage.class).remove(AppConfig.fieldNames);
            MobclickAgent.onProfileSignOff();
            AppApplication.getInstance().ifFetchBalance = true;
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login screen
            // cannot return to this account's screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * 注销登录
     */
    private class LogoffTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            return requestLogoff(params);
        }

        protected Object requestLogoff(Void... params) {
            String phoneStr = BeanFactory.getBean(LocalStorage.class).getString(getString(R.string.preferences_login_name),"");
            Object resCode = null;
            // Any exception from the service is printed, and the task then returns null.
            try {
                resCode = new LoginService().logoff(phoneStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resCode;
        }

        protected void onPostExecute(Object result) {
            ResultHandler handler = new ResultHandler();
            // The argument handler.showToast() is evaluated only after the chain before
            // invokeMethod has run. So every message above is registered before the toast looks up
            // the one for the result code.
            handler.setCode(result)
                    .putMessage(120, "用户不存在")
                    .putMessage(310, "您已经实名认证，无法注销")
                    .putMessage(311, "该账户已被注销")
                    .putMessage(312, "注销功能暂未开放")
                    .putMessage(107, "您已有消费记录，无法注销")
                    .putMessage(0, "注销成功")
                    .putMessage(1, "注销失败")
                    .findMethod("clearAndLogoff", MineBasicInfoActivity.class, new Class[]{String.class})
                    .invokeMethod(MineBasicInfoActivity.this, new Object[]{handler.showToast()});
        }
    }

    private class SaveBasicInfoTask extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {
            return saveBasicInfo(params);
        }

        protected Object saveBasicInfo(String... params) {
            Object res = null;
            try {
                // A missing stored user id is the empty string, which makes parseInt throw
                // NumberFormatException; that is caught below and res stays null.
                int userId = Integer.parseInt(BeanFactory.getBean(LocalStorage.class)
                        .getString(getString(R.string.preferences_userid), ""));
                res = BeanFactory.getBean(UserService.class).updateBasicInfo(userId,params[0], params[1],params[2]);
            } catch (Exception e) {
                // views may only be touched on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commit.setProgress(100);
                        commit.setEnabled(true);
                    }
                });
                e.printStackTrace();
            }
            return res;
        }

        protected void onPostExecute(Object result) {
            // Runs even when saveBasicInfo returned null after an exception, and restores the
            // button whatever the code.
            new ResultHandler().setCode(result)
                    .putMessage(0, "保存成功")
                    .putMessage(1, "保存失败")
                    .putMessage(120,"您的账户已被注销")
                    .showToast();
            commit.setProgress(100);
            commit.setEnabled(true);
        }
    }
}
