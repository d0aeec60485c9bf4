/*
 * Shows one deposit record from the Intent extras set by DepositRecordActivity and colors the two
 * progress stages according to the result. It also sets up an appeal button and a confirmed cancel
 * flow. init reads the extras and binds every view, and onNewIntent reruns it with new extras. The
 * cancel button opens a dialog, whose OK button starts CancelDepositTask. That task hands the
 * server's code to ResultHandler, which maps codes to messages, starts this activity again with a
 * CANCELED result for code 0, and passes the shown message to stateWriteBack. stateWriteBack marks
 * the entity at intentPosition in the list screen's data.
 */
package com.mu.future.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.util.StringUtils;
import com.mu.future.R;
import com.mu.future.domain.DepositEntity;
import com.mu.future.listener.ThrottledClickListener;
import com.mu.future.logic.DepositService;
import com.mu.future.logic.ResultHandler;
import com.mu.future.view.MuAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 出金记录详情页
 *
 */
public class DepositRecordDetailActivity extends BaseActivity {

    /**
     * Index into DepositRecordActivity's data list, header rows included, taken from the position
     * extra and used by stateWriteBack.
     */
    private int intentPosition;
    /**
     * Record id sent with the cancel request and passed on to AppealActivity.
     */
    private long depositID;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because init reads getIntent(); without it the redraw would show the
        // extras from creation.
        setIntent(intent);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_record_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        TextView amount = (TextView) findViewById(R.id.deposit_amount);
        TextView fee = (TextView) findViewById(R.id.deposit_fee);
        TextView creditCard = (TextView) findViewById(R.id.deposit_credit_card);
        TextView depositResult = (TextView) findViewById(R.id.deposit_result);
        final LinearLayout layoutDepositAppeal = (LinearLayout) findViewById(R.id.layout_deposit_appeal);
        TextView textDepositStageOne = (TextView) findViewById(R.id.text_deposit_stage_one);
        ImageView imgDepositStageOne = (ImageView) findViewById(R.id.img_deposit_stage_one);
        TextView depositApplyTime = (TextView) findViewById(R.id.deposit_apply_time);
        TextView textDepositStageTwo = (TextView) findViewById(R.id.text_deposit_stage_two);
        ImageView imgDepositStageTwo = (ImageView) findViewById(R.id.img_deposit_stage_two);
        TextView depositDealTime = (TextView) findViewById(R.id.deposit_deal_time);
        TextView depositResultPrompt = (TextView) findViewById(R.id.deposit_result_prompt);
        Button depositAppeal = (Button) findViewById(R.id.btn_deposit_appeal);
        RelativeLayout cancelDepositLayout = (RelativeLayout) findViewById(R.id.layout_deposit_cancel);
        Button cancelDepositBtn = (Button) findViewById(R.id.btn_deposit_cancel);

        // Every key read below is one put by DepositRecordActivity's click listener, except
        // result, which a relaunch after a cancel overrides with CANCELED.
        Bundle bundle = getIntent().getExtras();
        intentPosition = bundle.getInt("position");
        depositID = bundle.getLong("depositID");
        amount.setText(bundle.getString("amount"));
        fee.setText(bundle.getString("fee"));
        // Shows the bank name followed by the card's last four digits in parentheses, for example
        // card 1234567890 gives (7890).
        creditCard.setText(bundle.getString("bankName") + "(" + getLastFourOfBankCard(bundle.getString("bankCard")) + ")");
        depositResult.setText(bundle.getString("result"));
        depositApplyTime.setText(bundle.getString("applyTime"));
        depositDealTime.setText(bundle.getString("dealTime"));

        // PROCESSING highlights stage one and shows the cancel button. CANCELED hides the appeal
        // and cancel sections. Any other result highlights stage two, with the prompt depending
        // on success and, for a failure, on appealState.
        if(StringUtils.isSame(bundle.getString("result"), DepositEntity.PROCESSING)){
            textDepositStageOne.setTextColor(getResources().getColor(R.color.green_low));
            imgDepositStageOne.setImageDrawable(getResources().getDrawable(R.drawable.deposit_progress_dealing));
            textDepositStageTwo.setTextColor(getResources().getColor(R.color.black_text));
            imgDepositStageTwo.setImageDrawable(getResources().getDrawable(R.drawable.deposit_progress_dealed));
            depositResult.setTextColor(Color.parseColor("#ff9933"));
            depositResultPrompt.setText("正在处理，请您耐心等待");
            cancelDepositLayout.setVisibility(View.VISIBLE);
        } else if(StringUtils.isSame(bundle.getString("result"), DepositEntity.CANCELED)){
            depositResult.setTextColor(Color.parseColor("#999999"));
            // A canceled record shows neither the appeal section nor the cancel section.
            layoutDepositAppeal.setVisibility(View.GONE);
            cancelDepositLayout.setVisibility(View.GONE);
        } else{
            textDepositStageOne.setTextColor(getResources().getColor(R.color.black_text));
            imgDepositStageOne.setImageDrawable(getResources().getDrawable(R.drawable.deposit_progress_dealed));
            textDepositStageTwo.setTextColor(getResources().getColor(R.color.green_low));
            imgDepositStageTwo.setImageDrawable(getResources().getDrawable(R.drawable.deposit_progress_dealing));
            if(StringUtils.isSame(bundle.getString("result"), DepositEntity.SUCCESS)){
                depositResult.setTextColor(Color.parseColor("#22ac22"));
                depositResultPrompt.setText(getString(R.string.deposit_success_prompt));
            } else{
                depositResult.setTextColor(Color.parseColor("#999999"));
                // For a failure, an appealState of NORMAL selects deposit_fail_prompt, and any
                // other state selects deposit_fail_prompt2.
                if(StringUtils.isSame(bundle.getString("appealState"), "NORMAL")) {
                    depositResultPrompt.setText(getString(R.string.deposit_fail_prompt));
                } else{
                    depositResultPrompt.setText(getString(R.string.deposit_fail_prompt2));
                }
            }
        }
        Date now = new Date();
        // If appealStart is null or malformed, the parse throws and the button keeps its layout
        // state and text, because the exception is only printed.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = format.parse(bundle.getString("appealStart"));
            // Enabled by time alone, once appealStart is not after now, whatever appealState
            // holds.
            depositAppeal.setEnabled(isAppeal(bundle));
            // NORMAL before appealStart gives deposit_wait_appeal, and NORMAL at or after it gives
            // deposit_apply_appeal. PLEADING gives deposit_appeal_processing, and any other state
            // gives deposit_appeal_closed.
            depositAppeal.setText(StringUtils.isSame(bundle.getString("appealState"), "NORMAL") ? (now.compareTo(d) < 0 ? getString(R.string.deposit_wait_appeal) : getString(R.string.deposit_apply_appeal)) : (StringUtils.isSame(bundle.getString("appealState"), "PLEADING") ?
                    getString(R.string.deposit_appeal_processing) :
                    getString(R.string.deposit_appeal_closed)));
        } catch(Exception e){
            e.printStackTrace();
        }

        depositAppeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("depositID" ,depositID);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The click time, in the same pattern used for parsing, is sent to AppealActivity
                // as the appeal time.
                String appealTime = format.format(new Date());
                bundle.putString("appealTime", appealTime);
                Intent intent = new Intent();
                intent.setClass(DepositRecordDetailActivity.this, AppealActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Clicks go through ThrottledClickListener with a 2000 ms argument, and the handler only
        // opens a confirmation dialog.
        cancelDepositBtn.setOnClickListener(new ThrottledClickListener(2000L) {
            @Override
            public void onThrottledClick(View v) {
                final MuAlertDialog dialog = new MuAlertDialog(DepositRecordDetailActivity.this, R.layout.dialog_cancel_deposit_warning);//自定义布局的Dialog
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setOnClick(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel request starts only from the dialog's OK button, and the
                        // dialog is dismissed right after the task is queued.
                        execute(new CancelDepositTask());
                        dialog.dismiss();
                    }
                });
                dialog.setOnClick(R.id.dialog_btn_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Asks DepositService to cancel depositID in the background. Any exception is swallowed, so
     * the result is null and ResultHandler receives that.
     */
    private class CancelDepositTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            return cancelDeposit(params);
        }

        protected Object cancelDeposit(Void... params) {
            Object result = null;
            try {
                result = BeanFactory.getBean(DepositService.class).cancelDeposit(depositID);
            } catch (Exception exception) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Given to the handler for code 0, so a successful cancel starts this activity again,
            // with this record's extras and the canceled result.
            Intent intent = new Intent(DepositRecordDetailActivity.this, DepositRecordDetailActivity.class)
                    .putExtras(getIntent().getExtras()).putExtra("result", DepositEntity.CANCELED);
            // FLAG_ACTIVITY_NEW_TASK is added to the relaunch intent before it is handed to the
            // handler.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ResultHandler handler = new ResultHandler();
            // Codes map to messages, with 402 and 403 sharing one text, and only code 0 starts the
            // relaunch intent. stateWriteBack(String) is found by reflection and given the string
            // showToast returns. Its equality check relies on the code-0 text matching the one
            // here exactly.
            handler.setCode(result).putMessage(202, "记录不存在").putMessage(401, "当前时间段，不允许取消")
                    .putMessage(402, "正在取消中").putMessage(403, "正在取消中").putMessage(0, "取消成功")
                    .putMessage(1, "取消失败").startIntentIf(intent, 0).findMethod("stateWriteBack", DepositRecordDetailActivity.class, new Class<?>[]{String.class})
                    .invokeMethod(DepositRecordDetailActivity.this, new Object[]{handler.showToast()});
        }
    }

    /**
     * Only the code-0 success message changes anything. It relies on
     * DepositRecordActivity.activity still being the list that opened this record, with the same
     * entity at intentPosition.
     */
    public void stateWriteBack(String msg){
        if(msg.equals("取消成功")) {
            List<DepositEntity> data = ((DepositRecordActivity) DepositRecordActivity.activity).data;
            DepositEntity vo =  data.get(intentPosition);
            vo.setDealResult(DepositEntity.CANCELED);
            // The same entity is stored back at its index, and the list screen's onResume redraws
            // it with the CANCELED result.
            data.set(intentPosition, vo);
        }
    }

    /**
     * True only when appealStart is present, non-empty, and not later than the current time.
     */
    private boolean isAppeal(Bundle bundle) throws ParseException {

        // The && chain short-circuits, so parse runs only on a present, non-empty string, and a
        // malformed one throws ParseException to the caller.
        return bundle.containsKey("appealStart") && !StringUtils.isEmpty(bundle.getString("appealStart"))
                && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bundle.getString("appealStart")).getTime() <= System.currentTimeMillis();
    }

    /**
     * Null or empty gives "", four characters or fewer come back unchanged, and a longer string
     * keeps only its last four characters.
     */
    private String getLastFourOfBankCard(String bankCard){
        if(StringUtils.isEmpty(bankCard)){
            bankCard = "";
        } else if(bankCard.length()>4){
            bankCard = bankCard.substring(bankCard.length()-4);
        }
        return bankCard;
    }
}
