/*
 * Shows one unsettled encash entry from the values EncashActivity put in the launch bundle and
 * lets the user claim its reward. Submit disables the button and runs EncashApplyTask, which calls
 * drawReward off the UI thread with the record id and order time. A numeric or null result is read
 * as a failure code and shown as a toast. Any other result counts as success: it returns RESULT_OK
 * with the row position, sets ifFetchBalance, opens the records screen and finishes.
 */
package com.mu.future.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.util.ToastUtils;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.logic.EncashService;
import com.mu.future.view.ActionProcessButton;
import com.umeng.analytics.MobclickAgent;

public class EncashApplyActivity extends BaseActivity {

    private TextView             orderId;
    private TextView             orderTime;
    private ActionProcessButton  submit;
    /**
     * Row index in the caller's list, returned unchanged on success so that screen can drop the
     * row.
     */
    private int intentPosition;
    /**
     * Record id sent to drawReward. getInt gives 0 if the extra is absent.
     */
    private int dbRecordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encash_apply);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.orderId   = (TextView) this.findViewById(R.id.text_encash_record_id);
        this.orderTime = (TextView) this.findViewById(R.id.text_encash_record_date);
        TextView userId = (TextView) this.findViewById(R.id.encash_user_id);
        TextView totalPrice = (TextView) this.findViewById(R.id.encash_total_price);
        TextView convCash = (TextView) this.findViewById(R.id.encash_conv_cash);
        TextView convMscore = (TextView) this.findViewById(R.id.encash_conv_mscore);
        TextView convScore = (TextView) this.findViewById(R.id.encash_conv_score);
        TextView wCost = (TextView) this.findViewById(R.id.encash_wcost);
        TextView payWay = (TextView) this.findViewById(R.id.encash_pay_way);
        TextView shopName = (TextView) this.findViewById(R.id.encash_shop_name);
        TextView expirationDate = (TextView) this.findViewById(R.id.encash_expiration_date);

        this.submit = (ActionProcessButton) this.findViewById(R.id.btn_encash_submit);

        // 获得传递过来的参数的bundle对象
        Bundle bundle = getIntent().getExtras();
        intentPosition = bundle.getInt("position");
        dbRecordId = bundle.getInt("encashId");

        this.orderId.setText(bundle.getString("encashOrderId"));
        this.orderTime.setText(bundle.getString("encashTime"));
        userId.setText(bundle.getString("encashUserId"));
        totalPrice.setText(bundle.getString("encashTotalPrice"));
        convCash.setText(bundle.getString("encashConvCash"));
        convMscore.setText(bundle.getString("encashConvMscore"));
        convScore.setText(bundle.getString("encashConvScore"));
        wCost.setText(bundle.getString("encashWcost"));
        payWay.setText(bundle.getString("encashPayWay"));
        shopName.setText(bundle.getString("encashShopName"));
        expirationDate.setText(bundle.getString("encashExpirationDate"));

        this.submit.setOnClickNormalState(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The button is disabled with progress shown so no second claim is sent while one
                // is running. onPostExecute enables it again.
                EncashApplyActivity.this.submit.setEnabled(false);
                EncashApplyActivity.this.submit.setProgress(10);

                // Argument order matters, because doInBackground casts params[0] to Integer and
                // params[1] to String. The time sent is the displayed text, which came from the
                // encashTime extra.
                execute(new EncashApplyTask(), dbRecordId, orderTime.getText().toString());
            }
        }).build();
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

    private class EncashApplyTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object... params) {

            Object result = null;
            try {
                EncashService service = BeanFactory.getBean(EncashService.class);
                result = service.drawReward((Integer) params[0],(String) params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                // views may only be touched on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the button at once. onPostExecute then receives null and
                        // restores it again, alongside the generic error toast.
                        EncashApplyActivity.this.submit.setProgress(100);
                        EncashApplyActivity.this.submit.setEnabled(true);
                    }
                });
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            String msg = null;

            // Status codes may arrive as Integer or Double, and both are read as a number. For
            // example, 106.0 becomes 106 and shows the already-claimed message. Null becomes 0 and
            // falls through to the generic error. A code not listed sets no message, so only the
            // button is reset.
            if (result == null || result instanceof Integer || result instanceof Double) {
                int statusCode = result == null ? 0 : ((Number) result).intValue();
                if (statusCode == 101) {
                    msg = "记录不存在";
                } else if (statusCode == 102) {
                    msg = "该笔订单记录已失效";
                } else if (statusCode == 104) {
                    msg = "W分不足";
                } else if (statusCode == 105) {
                    msg = "此商品不支持领取奖励";
                } else if (statusCode == 106) {
                    msg = "已领取,无法重复领取";
                } else if (statusCode == 109) {
                    msg = "该笔订单记录已申请作废";
                } else if (statusCode == 120) {
                    msg = "用户不存在";
                } else if(statusCode == 401) {
                    msg = "尚未实名制";
                } else if (result == null) {
                    msg = "出异常，请重试！";
                }
            }
            else {
                // Any result that is neither null nor a number is treated as success.
                msg = "申请成功，奖励积分已发放到积分账户";

                // setResult runs before finish so EncashActivity receives the position. The
                // records screen is started before this screen closes.
                Intent data = new Intent();
                data.putExtra("position",intentPosition);
                setResult(RESULT_OK,data);
                AppApplication.getInstance().ifFetchBalance = true;
                startIntent(EncashRecordActivity.class);
                finish();
            }

            // Runs on every path, success included, so the button does not stay disabled.
            EncashApplyActivity.this.submit.setProgress(100);
            EncashApplyActivity.this.submit.setEnabled(true);

            if(msg != null){
                ToastUtils.showShortToast(EncashApplyActivity.this, msg);
            }
        }
    }
}
