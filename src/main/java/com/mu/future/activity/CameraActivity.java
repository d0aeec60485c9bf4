/*
 * Shows a camera preview, tries over and over to recognize an ID card in the latest frame, and
 * returns the recognized fields and image to the caller. surfaceCreated opens the camera.
 * surfaceChanged then picks a preview size, initializes the recognition library and starts two
 * timers: one posts focus requests to uiHandler, and the other starts a CardScanTask thread on the
 * newest frame whenever no scan is pending. Each scan posts its result code back to uiHandler on
 * the main thread, which either allows the next scan, refocuses, or builds the result Intent and
 * finishes. A back key press makes the next scan result cancel and exit instead.
 */
package com.mu.future.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentavan.idcardscanner.lib.CameraUtil;
import com.rentavan.idcardscanner.lib.IDCardInfo;
import com.rentavan.idcardscanner.lib.IDCardScanner;
import com.mu.future.R;
import com.mu.future.view.IDScanRectView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements
        Camera.AutoFocusCallback, Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Hint text shown when initLib returns -3; it says the SDK is unauthorized or its
     * authorization has expired.
     */
    private final String DATELIMIT = "抱歉，SDK未授权或授权到期";
    /**
     * Timer values are in milliseconds: detection starts 1 s after surfaceChanged and ticks every
     * 100 ms.
     */
    private final static int D_DELAY = 1000;
    private final static int D_PERIOD = 100;
    /**
     * Focus requests start after 200 ms and repeat every 2 s.
     */
    private final static int F_DELAY = 200;
    private final static int F_PERIOD = 2000;

    private int screenWidth;
    private int screenHeight;

    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private Camera camera;
    private Camera.Parameters parameters;

    /**
     * Chosen by getBestSize, then used for the camera parameters, the IDCardInfo buffer and
     * initLib, so all three agree on frame size.
     */
    private int preWidth, preHeight;

    private IDScanRectView rectView;
    private TextView hintText;

    /**
     * Countdown of unclear scan results between forced refocuses; see result code 2 in uiHandler.
     */
    private int focusTime = 0;
    private Timer focusTimer;
    private TimerTask focusTask;
    private Timer detectTimer;
    private TimerTask detectTask;
    /**
     * Last scan thread started; surfaceDestroyed joins it before releasing the library. Volatile
     * because the timer thread writes it and the main thread reads it.
     */
    private volatile CardScanTask scanTask;

    /**
     * Replaced by each preview callback; a scan captures whatever reference is current when its
     * thread is created.
     */
    public byte[] previewData;
    private IDCardInfo cardInfo;
    /**
     * True while a scan is in flight. The detect timer thread sets it, and uiHandler clears it for
     * every result except a successful one, so at most one CardScanTask runs at a time.
     */
    private boolean flag = false;
    /**
     * Return value of initLib. 0 means not initialized, a positive value means ready, and -3 is
     * the authorization error; releaseAll resets it to 0.
     */
    private int initResult = 0;

    /**
     * Set by the back key; the next scan result then releases and exits instead of being handled.
     */
    private boolean isReadyExit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        createUI();

        holder = surfaceView.getHolder();
        holder.addCallback(this);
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

    /**
     * Runs on the main thread. what 1 carries a recognition code in arg1 from CardScanTask, and
     * what 2 is a focus tick from the focus timer.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only scan results trigger the exit, so with a scan running the activity waits for
            // that scan to finish first.
            if (msg.what == 1 && isReadyExit) {
                releaseAndExit();
            } else {
                switch (msg.what) {
                    case 1: {
                        switch (msg.arg1) {
                            case 0: { // 未检测到证件
                                flag = false;
                                hintText.setText("请把身份证放到框中");
                                rectView.invalidate();
                                break;
                            }
                            // flag stays true here, so no further scan starts while the result is
                            // being returned.
                            case 1: { // 证件拍摄完成
                                rectView.invalidate();
                                showResult();
                                break;
                            }
                            case 2: { // 区域不够清晰
                                flag = false;
                                // Refocuses on the first unclear result, then skips the next
                                // three: focusTime goes 0 → 3 (focus), 2, 1, 0, then focuses again
                                // on the fifth.
                                if (focusTime == 0) {
                                    focusTime = 3;
                                    doFocus();
                                } else {
                                    focusTime--;
                                }
                                rectView.invalidate();
                                break;
                            }
                            // Any other code, including negative errors, just allows the next
                            // scan.
                            default:
                                flag = false;
                                break;
                        }
                        break;
                    }
                    case 2: { // 持续对焦
                        doFocus();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Builds the overlay at full screen size and adds it above the preview inside the root
     * FrameLayout.
     */
    public void createUI() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        surfaceView = (SurfaceView) findViewById(R.id.preview_view);

        FrameLayout fl = (FrameLayout) findViewById(R.id.root);
        rectView = new IDScanRectView(this, screenWidth, screenHeight);
        rectView.invalidate();
        fl.addView(rectView);

        hintText = (TextView) findViewById(R.id.hint_text);
    }

    /**
     * The focus outcome is ignored; the focus timer simply asks again every F_PERIOD.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    /**
     * Keeps only a reference to the newest frame; no copy is made here.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        previewData = data;
    }

    /**
     * 选择合适的预览尺寸
     *
     * @return 是否找到支持的预览尺寸
     */
    private boolean getBestSize() {
        // The first supported size is the fallback. 1280x720 wins at once; 1024x576 or 960x540 is
        // taken only if its area beats the size held so far. With sizes [640x480, 960x540,
        // 1024x576]: 307200 < 518400 takes 960x540, then 518400 < 589824 takes 1024x576, and the
        // result is true. If the first entry is larger and 1280x720 is absent, the first entry is
        // kept and false is returned.
        boolean res = false;
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        preWidth = previewSizes.get(0).width;
        preHeight = previewSizes.get(0).height;
        for (int i = 0; i < previewSizes.size(); i++) {
            if (previewSizes.get(i).width == 1280
                    && previewSizes.get(i).height == 720) {
                res = true;
                preWidth = previewSizes.get(i).width;
                preHeight = previewSizes.get(i).height;
                break;
            } else if (previewSizes.get(i).width == 1024
                    && previewSizes.get(i).height == 576
                    && preWidth * preHeight < 1024 * 576) {
                res = true;
                preWidth = previewSizes.get(i).width;
                preHeight = previewSizes.get(i).height;
            } else if (previewSizes.get(i).width == 960
                    && previewSizes.get(i).height == 540
                    && preWidth * preHeight < 960 * 540) {
                res = true;
                preWidth = previewSizes.get(i).width;
                preHeight = previewSizes.get(i).height;
            }
        }
        return res;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // This configures and starts the preview and the timers. The library is initialized only
        // once, and only with one of the accepted sizes. Without a camera (see surfaceCreated)
        // nothing starts.
        if (camera == null) return;
        parameters = camera.getParameters();
        // suc is false when none of the three accepted sizes was found; the preview still runs at
        // the fallback size, but the library stays uninitialized.
        boolean suc = getBestSize();
        parameters.setPreviewSize(preWidth, preHeight);
        if (CameraUtil.isSupportAutoFocus(parameters))
            parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
        camera.setPreviewCallback(this);
        try {
            camera.startPreview();
            camera.setPreviewDisplay(holder);

        } catch (IOException e) {
            e.printStackTrace();
        }
        isReadyExit = false;
        // Recreated on every surface change so its buffers match the current preview size.
        cardInfo = new IDCardInfo(preWidth, preHeight);
        if (initResult == 0) {
            if (suc) {
                initResult = IDCardScanner.initLib(preWidth, preHeight, this);
            }
        }
        if (!suc) hintText.setText("摄像头分辨率不支持！");
        // With initResult at -3, the detect task never starts a scan because it requires
        // initResult > 0.
        if (initResult == -3) hintText.setText(DATELIMIT);

        focusStart();
        detectStart();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            // If this fails, the camera is released and left null, and doFocus then does nothing.
            camera.setPreviewDisplay(holder);
        } catch (IOException exception) {
            camera.release();
            camera = null;
            exception.printStackTrace();
            MobclickAgent.reportError(this, exception);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Timers are stopped before the camera is released. The frame callback is cleared before
        // stopPreview so no frame arrives after release. Without a camera surfaceChanged started
        // nothing.
        if (camera == null) return;
        focusTimer.cancel();
        focusTimer = null;
        focusTask.cancel();
        focusTask = null;

        detectTimer.cancel();
        detectTimer = null;
        detectTask.cancel();
        detectTask = null;

        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;

        // A recognition still running in the library finishes before the library is released.
        if (scanTask != null) {
            try {
                scanTask.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        releaseAll();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isReadyExit = true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 释放所有资源
     */
    private void releaseAll() {
        // Only a successful initLib is released, and resetting to 0 makes a second call a no-op
        // and lets surfaceChanged initialize again.
        if (initResult > 0) {
            IDCardScanner.releaseLib();
            initResult = 0;
        }
    }

    /**
     * 释放所有资源并且退出
     */
    private void releaseAndExit() {
        // Reports cancellation to the caller, since no card was returned.
        releaseAll();
        setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * 对焦
     */
    private void doFocus() {
        // Checks for null because the camera may have failed to open or may already have been
        // released.
        if (camera != null) camera.autoFocus(this);
    }

    /**
     * 持续对焦
     */
    private void focusStart() {
        // The task only posts a message, so autoFocus itself runs on the main thread. A timer
        // from an earlier surfaceChanged is stopped first.
        if (focusTimer != null) focusTimer.cancel();
        // A non-daemon timer thread; it is cancelled in surfaceDestroyed.
        focusTimer = new Timer(false);
        focusTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2; // 持续对焦
                uiHandler.sendMessage(msg);
            }
        };
        focusTimer.schedule(focusTask, F_DELAY, F_PERIOD);
    }

    /**
     * 扫描
     */
    private void detectStart() {
        // Earlier timers are cancelled so repeated surfaceChanged calls don't stack detection
        // loops.
        if (detectTimer != null) detectTimer.cancel();
        detectTimer = new Timer(false);
        detectTask = new TimerTask() {
            @Override
            public void run() {
                // Every 100 ms, a scan starts only when none is pending and the library is ready.
                // Setting flag here, before the thread starts, keeps the next tick from starting a
                // second scan.
                if (!flag && initResult > 0) {
                    flag = true;
                    // Passes the overlay's drawEdges array to the recognizer along with the shared
                    // cardInfo, which showResult later reads.
                    scanTask = new CardScanTask(uiHandler, previewData, cardInfo, rectView.drawEdges);
                    scanTask.setPriority(Thread.MAX_PRIORITY);
                    scanTask.start();
                }
            }
        };
        detectTimer.schedule(detectTask, D_DELAY, D_PERIOD);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * One recognition attempt on a single frame, run off the main thread; its result is always
     * reported back through the handler.
     */
    private class CardScanTask extends Thread {
        public byte[] imageData;
        public Handler handler;
        IDCardInfo cardInfo;
        public boolean[] edges;

        public CardScanTask(Handler resultHandler, byte[] data, IDCardInfo info, boolean[] drawEdges) {
            handler = resultHandler;
            imageData = data;
            cardInfo = info;
            edges = drawEdges;
        }

        @Override
        public void run() {
            // -20 is the most urgent Linux nice value, raised on top of Thread.MAX_PRIORITY set by
            // the caller.
            android.os.Process.setThreadPriority(-20);
            int res = IDCardScanner.cardRecog(imageData, cardInfo, edges);
            reportResult(res);
        }

        /**
         * Posts what 1 with the recognition code in arg1, the format uiHandler expects.
         */
        public void reportResult(int res) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = res;
            handler.sendMessage(msg);
        }
    }

    /**
     * Called on result code 1, after cardRecog has filled cardInfo. It packs the text fields and a
     * JPEG of the card image into the result Intent.
     */
    private void showResult() {
        Intent intent = new Intent();
        intent.putExtra("idCardNum", cardInfo.getIdNum());
        intent.putExtra("idCardName", cardInfo.getIdNameStr());
        intent.putExtra("idCardAddress", cardInfo.getIdAddressStr());
        intent.putExtra("idCardNation", cardInfo.getIdNationStr());
        intent.putExtra("idCardSex", cardInfo.getIdSexStr());
        intent.putExtra("idCardBirth", cardInfo.getIdBirthStr());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // inSampleSize 1 decodes at full resolution from the first bitmapLen bytes of the
        // library's buffer.
        Bitmap bitmap = BitmapFactory.decodeByteArray(cardInfo.bitmapData, 0, cardInfo.bitmapLen, options);
        // Converts to a mutable ARGB_8888 copy, which is then re-encoded as a quality-100 JPEG
        // byte array for the extra.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        intent.putExtra("idCardImg", baos.toByteArray());
        // The library is released before finishing, so surfaceDestroyed's releaseAll later finds
        // initResult at 0 and does nothing.
        releaseAll();
        setResult(RESULT_OK, intent);
        this.finish();
    }
}
