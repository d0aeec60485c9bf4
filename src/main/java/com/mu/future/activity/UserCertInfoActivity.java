/*
 * Runs the real-name verification screen. The user scans an ID card through CameraActivity, which
 * fills the name, ID number, birth date and card image. The user then requests an SMS captcha and
 * submits, and CertSubmitTask sends the data off the UI thread through CertificationService.
 * onPostExecute turns the numeric result into a toast. On code 0 it writes the verified profile to
 * LocalStorage and closes the screen. A global layout listener scrolls the form up while the soft
 * keyboard covers it.
 */
package com.mu.future.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentavan.idcardscanner.lib.IDCardInfo;
import com.fm.commons.http.ContextHolder;
import com.fm.commons.logic.BeanFactory;
import com.fm.commons.logic.LocalStorage;
import com.fm.commons.thread.UIThread;
import com.fm.commons.util.StringUtils;
import com.fm.commons.util.ToastUtils;
import com.mu.future.AppApplication;
import com.mu.future.R;
import com.mu.future.action.CaptchaSender;
import com.mu.future.listener.CaptchaClickListener;
import com.mu.future.logic.CertificationService;
import com.mu.future.view.ActionProcessButton;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserCertInfoActivity extends BaseActivity {
    /**
     * Request code used when CameraActivity is launched from the scan button; onActivityResult
     * only handles results that carry it.
     */
    public static final int REQUEST_SCANNER = 1001;

    private int certState;               // 认证状态
    private EditText captcha;            // 验证码
    private Button getCaptcha;           // 获取验证码按钮
    private Button startScan;            // 开始扫描按钮
    private ImageView scanImg;           // 扫描图片实景
    private EditText name;               // 姓名
    private EditText birthdate;          // 生日
    private EditText idCard;                 // 身份证
    private EditText phone;              // 手机号码
    private IDCardInfo cardInfo;
    private ActionProcessButton commit;  // 认证按钮
    private LinearLayout rootView;

    private static final int PERMISSIONS_REQUEST_OPEN_CAMERA = 1;
    /**
     * Window x and y of the name field. It is captured once by the keyboard listener, and only the
     * y value is used to compute the scroll offset.
     */
    private int[] location = new int[2];
    /**
     * Stays true until location has been captured. Later layouts reuse the first reading, because
     * reading it again after scrollTo would give a position that already includes the scroll.
     */
    private boolean flag = true;

    /**
     * Takes four params in fixed order: ID number, name, captcha and PNG bytes. doInBackground
     * casts them by position, so changing the order in the commit listener breaks the casts.
     */
    class CertSubmitTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            Object result = null;

            try {
                // A missing user id falls back to "0". A stored value that is not numeric throws
                // NumberFormatException, which the catch turns into a null result.
                int userId = Integer.parseInt(BeanFactory.getBean(LocalStorage.class).getString(
                        UserCertInfoActivity.this.getString(R.string.preferences_userid), "0"));
                CertificationService service = new CertificationService();
                result = service.authenticateUserInfo(userId, (String) params[0], (String) params[1],
                        (String) params[2], (byte[]) params[3]);
            } catch (Exception e) {
                // views may only be touched on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserCertInfoActivity.this.commit.setProgress(100);
                        UserCertInfoActivity.this.commit.setEnabled(true);
                    }
                });
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // 验证码错误、用户已被认证、用户不存在
            String msg = null;

            // Only null, Integer or Double results are handled. Any other result type skips the
            // whole block, so no toast appears and the button keeps the disabled state set on
            // submit.
            if (result == null || result instanceof Integer || result instanceof Double) {
                if (result == null) {
                    msg = "出异常，请重试！";
                } else {
                    // Double is accepted here as well and truncated by intValue, so a result of
                    // 100.0 is matched as the captcha error code 100.
                    int errCode = ((Number) result).intValue();

                    if (100 == errCode) {
                        msg = "您输入的验证码有误";
                    } else if (120 == errCode) {
                        msg = "用户不存在";
                    } else if (404 == errCode) {
                        msg = "您的身份证已被认证";
                    } else if (406 == errCode) {
                        msg = "您还未成年，不能进行认证";
                    } else if (0 == errCode) {
                        msg = "认证成功";

                        // Keys and values are parallel arrays matched by index, six of each. The
                        // verified flag is written as 1, which UserCertPreActivity reads to show
                        // the first step as done and enable the second step.
                        BeanFactory.getBean(LocalStorage.class).put(
                                new String[] {UserCertInfoActivity.this.getString(R.string.preferences_verified),
                                        UserCertInfoActivity.this.getString(R.string.preferences_real_name),
                                        UserCertInfoActivity.this.getString(R.string.preferences_birth_date),
                                        UserCertInfoActivity.this.getString(R.string.preferences_identitiy_card),
                                        UserCertInfoActivity.this.getString(R.string.preferences_phone),
                                        UserCertInfoActivity.this.getString(R.string.preferences_id_verify_time)
                                },
                                new Object[] {1, UserCertInfoActivity.this.name.getText().toString(),
                                        UserCertInfoActivity.this.birthdate.getText().toString(),
                                        UserCertInfoActivity.this.idCard.getText().toString(),
                                        UserCertInfoActivity.this.phone.getText().toString(),
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                                });

                        // The screen closes only on success; every other code leaves the form
                        // filled so the user can correct it and resubmit.
                        UserCertInfoActivity.this.finish();
                    } else {
                        msg = "认证失败";
                    }
                }
                // Restores the submit button from the progress 10 set on click, for every handled
                // result including success.
                UserCertInfoActivity.this.commit.setProgress(100);
                UserCertInfoActivity.this.commit.setEnabled(true);
                ToastUtils.showShortToast(UserCertInfoActivity.this, msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cert_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // The captcha countdown is resumed only while certState is 0.
        if (certState == 0) {
            AppApplication app = (AppApplication) ContextHolder.get();
            int captchaCount = app.getCaptchaCounter("certUserInfo");

            // Any counter value other than 120 is treated as a countdown still running. For
            // example, a count of 45 disables the button, shows "(45s)" and resumes ticking one
            // second later.
            if(captchaCount != 120) {
                getCaptcha.setEnabled(false);
                getCaptcha.setText("获取验证码\n(" + String.valueOf(app.getCaptchaCounter
                        ("certUserInfo")) + "s)");
                // CaptchaCountdown gets the button and the same "certUserInfo" key that the
                // captcha click listener uses, so both share one counter in AppApplication.
                UIThread.postDelayed(app.new CaptchaCountdown(getCaptcha, "certUserInfo"), 1000L);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_SCANNER) {
                if (resultCode == RESULT_OK) {
                    // The scanner returns its fields as string extras, and they overwrite whatever
                    // the user typed.
                    name.setText(data.getStringExtra("idCardName"));
                    idCard.setText(data.getStringExtra("idCardNum"));
                    birthdate.setText(data.getStringExtra("idCardBirth"));

                    byte[] bytes = data.getByteArrayExtra("idCardImg");
                    // A missing image extra makes bytes null, and the NullPointerException from
                    // bytes.length is caught below. In that case the text fields are already set
                    // but no image is shown.
                    Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    int imgWidth = scanImg.getWidth();
                    int realWidth = bm.getWidth();
                    int realHeight = bm.getHeight();

                    // Scales the bitmap so its width matches the ImageView. For example, a
                    // 1200x760 scan in a 600 px wide view gives scaleSize 0.5 and a 600x380
                    // bitmap.
                    if (imgWidth != realWidth) {
                        float scaleSize= (float) imgWidth / realWidth;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleSize, scaleSize);
                        bm = Bitmap.createBitmap(bm, 0, 0, realWidth, realHeight, matrix, true);
                    }

                    scanImg.setImageBitmap(bm);
                    scanImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    Toast.makeText(this, "未能识别结果", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // This is the code that the scan button's permission request passes.
        if (requestCode == PERMISSIONS_REQUEST_OPEN_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Shown only when the camera was refused. Its one button asks for the permission
                // again, so the user can retry without pressing scan.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("摄像头权限将用于实名认证时对您的身份证进行识别,请在权限对话框选择允许");
                builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(UserCertInfoActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                PERMISSIONS_REQUEST_OPEN_CAMERA);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Looks up all views first, because the listeners and setHistoryCertInfo below read those
     * fields.
     */
    private void init() {
        rootView = (LinearLayout) findViewById(R.id.activity_user_cert_info);
        captcha = (EditText) findViewById(R.id.text_cert_captcha);
        getCaptcha = (Button) findViewById(R.id.btn_require_captcha);
        startScan = (Button) findViewById(R.id.btn_scan);
        scanImg = (ImageView) findViewById(R.id.img_idcard_result);
        name = (EditText) findViewById(R.id.text_cert_name);
        birthdate = (EditText) findViewById(R.id.text_cert_birthdate);
        idCard = (EditText) findViewById(R.id.text_cert_id);
        phone = (EditText) findViewById(R.id.text_cert_phone);
        commit = (ActionProcessButton) findViewById(R.id.btn_commit);

        installClickListener(getCaptcha);
        installClickListener(startScan);
        installClickListener(commit);
        setAutoScrollLayout();

        setHistoryCertInfo();           // 设置历史认证信息
    }

    private void setHistoryCertInfo() {
        LocalStorage ls = BeanFactory.getBean(LocalStorage.class);

        // Previously saved name, birth date and ID are shown only when certState is non-zero;
        // otherwise they stay empty until a scan fills them.
        if (certState != 0) {
            name.setText(ls.getString(getString(R.string.preferences_real_name), ""));
            birthdate.setText(ls.getString(getString(R.string.preferences_birth_date), ""));
            idCard.setText(ls.getString(getString(R.string.preferences_identitiy_card), ""));
        }

        // The phone field is always prefilled from the stored login name, and this is the number
        // the captcha is sent to.
        phone.setText(ls.getString(getString(R.string.preferences_login_name), ""));
    }

    private void installClickListener(Button btn) {
        // Chooses the handler by view id. Any button whose id is not one of these three gets no
        // listener.
        switch (btn.getId()) {
            case R.id.btn_require_captcha:
                btn.setOnClickListener(new CaptchaClickListener("certUserInfo") {
                    @Override
                    public void onClick(View v) {
                        // The name is filled by a scan, so an empty name blocks the captcha
                        // request and tells the user to scan first. The base countdown in
                        // super.onClick starts only when a captcha is actually sent.
                        if (!StringUtils.isEmpty(UserCertInfoActivity.this.name.getText().toString())) {
                            super.onClick(v);
                            new CaptchaSender(new WeakReference<>(UserCertInfoActivity.this)).sendCaptcha
                                    ("8", UserCertInfoActivity.this.phone.getText().toString());
                        } else {
                            ToastUtils.showShortToast(UserCertInfoActivity.this.getApplicationContext(), "请先扫描身份证");
                        }
                    }
                });

                break;

            case R.id.btn_scan:
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without camera permission the scan only requests it, and the user has to
                        // tap again after granting. With permission it opens the scanner directly.
                        if (ContextCompat.checkSelfPermission(UserCertInfoActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // This request code is what onRequestPermissionsResult checks
                            // against.
                            ActivityCompat.requestPermissions(UserCertInfoActivity.this, new String[]{android.Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_OPEN_CAMERA);
                        } else {
                            Intent intent = new Intent(UserCertInfoActivity.this, CameraActivity.class);
                            startActivityForResult(intent, REQUEST_SCANNER);
                        }
                    }
                });

                break;

            case R.id.btn_commit:
                // The commit listener is registered through ActionProcessButton's
                // setOnClickNormalState, and the button is then built with build().
                commit.setOnClickNormalState(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is disabled and its progress shown before submitting, so
                        // repeated taps cannot start a second task. The result handling re-enables
                        // it.
                        commit.setEnabled(false);
                        commit.setProgress(10);
                        //Todo: 处理身份证照片

                        Bitmap bitmap;
                        // The submitted image is taken from what the ImageView shows, so it is the
                        // scaled bitmap from onActivityResult, not the original scan; before a scan
                        // the empty view has none. PNG is lossless, so the quality value 100 has
                        // no effect.
                        scanImg.setDrawingCacheEnabled(true);
                        scanImg.buildDrawingCache();
                        bitmap = scanImg.getDrawingCache();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        // With no bitmap the stream stays empty, so a zero-length array is
                        // submitted as the image.
                        byte[] byteArray = baos.toByteArray();

                        // The array order is idCard, name, code, image, matching the casts in
                        // doInBackground.
                        UserCertInfoActivity.this.execute(new CertSubmitTask(),
                                new Object[]{idCard.getText().toString(),
                                name.getText().toString(), captcha.getText().toString(),
                                byteArray});
                    }
                }).build();
                break;
        }
    }

    // 处理显示键盘不挡住输入框
    private void setAutoScrollLayout() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                // The gap between the root's height and the visible frame's bottom shows how much
                // is covered. For example, a root of 1800 px with r.bottom at 1100 gives 700,
                // which is read as an open keyboard.
                int heightDiff = rootView.getHeight() - (r.bottom);

                // if more than 100 pixels, its probably a keyboard...
                if (heightDiff > 100) {
                    if (flag) {
                        name.getLocationInWindow(location);
                        flag = false;
                    }

                    // Scrolls so that the name field sits 128 px below the top of the root. When
                    // the keyboard closes, the else branch resets the scroll to 0.
                    rootView.scrollTo(0, location[1] - 128);
                } else {
                    rootView.scrollTo(0, 0);
                }
            }
        });
    }
}
