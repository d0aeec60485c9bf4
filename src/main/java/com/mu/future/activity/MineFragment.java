/*
 * Builds the account tab: a header with nickname, level and a stored maturity number, plus menu
 * rows for the profile, bank, certification, online service and guidance screens, a QR code dialog
 * and a logout prompt. Each onResume runs LoadUserInfoTask. Its onPostExecute stores nickname,
 * gender and address in fields that the profile row later passes to MineBasicInfoActivity as
 * extras. Logout removes the stored login fields, then logs out of IM and opens the login screen
 * in a cleared task.
 */
package com.mu.future.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.util.AsyncTaskUtils;
import com.fm.commons.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.logic.AppConfig;
import com.mu.future.logic.UserService;
import com.mu.future.module.QrCodeDialogHelper;
import com.mu.im.logic.DeployManager;
import com.mu.im.logic.IMCallback;

public class MineFragment extends BaseFragment {

    //用户安全信息：昵称/性别/通讯地址
    String nickStr;
    /**
     * Stays 0 until a loaded user has a sex value; MineBasicInfoActivity treats 0 as unset and
     * leaves gender editable.
     */
    int genderCode;
    String addressStr;

    /**
     * Header views are kept so that LoadUserInfoTask can refresh them after each load.
     */
    TextView userLevel;
    TextView userNick;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MineFragment() {
    }

    public static Fragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine, container, false);
        initUserInfo(v);
        initSettings(v);
        return v;
    }

    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the header after edits made in
        // MineBasicInfoActivity.
        AsyncTaskUtils.execute(new LoadUserInfoTask());
    }

    private void initUserInfo(View v) {
        userNick = (TextView) v.findViewById(R.id.text_mine_user_name);
        userLevel = (TextView) v.findViewById(R.id.text_mine_user_level);

        TextView matureTv = (TextView)v.findViewById(R.id.text_mine_user_mature);
        int mature = BeanFactory.getBean(LocalStorage.class).getInt(getString(R.string.preferences_bank_mature), 0);
        // The stored count, 0 by default, is appended to the layout's label text. It is read once
        // per view creation, not on resume.
        matureTv.setText(matureTv.getText() + String.valueOf(mature));
    }

    private void initSettings(View v) {
        installClickListener(v.findViewById(R.id.accountBasicInfoLayout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Values come from the last finished load; before one completes, nick and address
                // are null and gender is 0.
                bundle.putString("nick", nickStr);
                bundle.putInt("gender", genderCode);
                bundle.putString("address", addressStr);
                Intent intent = new Intent(getActivity(), MineBasicInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        menuItemClick(v.findViewById(R.id.bankInfoLayout), MineBankInfoActivity.class);

        installClickListener(v.findViewById(R.id.accountCertificationInfoLayout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored 0, or no stored value, means not certified and only shows a toast; any
                // other value opens MineCertInfoActivity.
                int verified = BeanFactory.getBean(LocalStorage.class).getInt(getString(R.string.preferences_verified),0);
                if(0==verified){
                    ToastUtils.showShortToast(getActivity(),"未进行实名认证");
                }else{
                    Intent intent = new Intent(getActivity(), MineCertInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        installClickListener(v.findViewById(R.id.recommendLayout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyQRCode();
            }
        });

        menuItemClick(v.findViewById(R.id.onlineServiceLayout), OnLineServiceActivity.class);
        menuItemClick(v.findViewById(R.id.guidanceLayout), GuidanceActivity.class);

        installClickListener(v.findViewById(R.id.exitBtn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("退出提示");
                builder.setMessage("确定要退出当前账号吗？");
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //退出登录
                        AppApplication.getInstance().ifFetchBalance = true;
                        // Local login data is removed before the IM logout. The login screen opens
                        // in onSuccess, and on error too, as that data is already gone.
                        BeanFactory.getBean(LocalStorage.class).remove(AppConfig.fieldNames);
                        // logoutIm reports back through this IMCallback; progress updates are
                        // ignored.
                        BeanFactory.getBean(DeployManager.class).logoutIm(new IMCallback() {
                            @Override
                            public void onSuccess(Object... objects) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                            @Override
                            public void onError(int code, String message) {
                                onSuccess();
                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        });
                    }
                });
                builder.setPositiveButton("取消", null);
                builder.show();
            }
        });
    }

    //打开展示QRCode的Dialog
    private void showMyQRCode() {
        QrCodeDialogHelper helper = new QrCodeDialogHelper();
        helper.showQrDialog(getActivity(),R.layout.activity_mine_qr_code);
    }

    /**
     * Fetches the user off the UI thread; any exception is printed and the result is null.
     */
    private class LoadUserInfoTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            return fetchUserInfo(params);
        }

        protected Object fetchUserInfo(Void... params) {
            Object userInfo = null;
            try {
                userInfo = BeanFactory.getBean(UserService.class).getUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return userInfo;
        }

        protected void onPostExecute(Object result) {

            // A null result means getUser threw, so the header and fields keep their previous
            // values.
            if (null == result) return;

            // Numbers in the map are read as Double, hence the casts; a level of 3.0 is shown as
            // "Lv3".
            LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) result;

            try {
                // A missing name, level or addressDetail throws NullPointerException and skips
                // every later assignment. For example, with no level the nickname updates, but
                // gender and address keep their old values.
                nickStr = map.get("name").toString();
                userNick.setText(nickStr);
                userLevel.setText("Lv" + Integer.valueOf(((Double) map.get("level")).intValue()).toString());
                // A null sex keeps the previous genderCode instead of throwing.
                if(null!=map.get("sex")) {
                    genderCode = ((Double) map.get("sex")).intValue();
                }
                addressStr= map.get("addressDetail").toString();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

}
