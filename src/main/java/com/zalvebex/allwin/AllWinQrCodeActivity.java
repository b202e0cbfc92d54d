/*
 * Shows a QR code built from the "qrcode" intent extra, together with the device serial number,
 * online status, time and dates. onCreate stores the instance in a static field, inflates the
 * layout and fills the views once. It then starts a one-second refresh message that rereads the
 * shared CommonData values and the clock and reposts itself until onDestroy removes it. The public
 * doInitFrameAnimation overlays an unlock frame animation that hides the QR code when it starts
 * and closes the screen when it ends. Back and Escape key presses are swallowed.
 */
package com.zalvebex.allwin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs.components.FrameAnimation;
import com.vs.components.MarqueeTextView;
import com.zalvebex.main.R;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;
import com.zalvebex.util.ZXingUtils;
import com.zalvebex.utils.TextToSpeechHelper;

public class AllWinQrCodeActivity extends Activity {
    LinearLayout ll_background;
    ImageView iv_qrcode;
    //当前时间
    TextView tv_time;
    //今天日期
    TextView tv_date;
    //农历日期
    TextView tv_nongli;

    /**
     * Handler message codes: CloseWindow finishes the activity, and refresh updates the status and
     * clock views and then reposts itself.
     */
    private static final int CloseWindow = 0;
    private static final int refresh = 1;
    String qrcode;
    public TextToSpeechHelper speakhelper;
    String TAG = "AllWinQrCodeActivity";
    MarqueeTextView tv_line1;  //标题1
    MarqueeTextView tv_line2;  //标题2
    MarqueeTextView tv_line3;  //标题3
    MarqueeTextView tv_line4;  //标题4
    TextView tv_sn;
    TextView tv_online;
    FrameLayout fl_layout;
    int timeout;
    int count = 0;
    /**
     * Set in onCreate and cleared the first time an empty serial is logged, so that log entry is
     * written at most once per activity.
     */
    boolean iswrite = false;
    /**
     * Static handle to the activity, set in onCreate and cleared in onDestroy.
     */
    public static AllWinQrCodeActivity instance;
    private FrameAnimation frameView = null;

    /**
     * Passed through setBitmapResoursID1. unlock1 to unlock4 appear twice before unlock5 to
     * unlock7.
     */
    int[] srcId1 = {R.drawable.unlock1,
            R.drawable.unlock2,
            R.drawable.unlock3,
            R.drawable.unlock4,
            R.drawable.unlock1,
            R.drawable.unlock2,
            R.drawable.unlock3,
            R.drawable.unlock4,
            R.drawable.unlock5,
            R.drawable.unlock6,
            R.drawable.unlock7};

    int[] srcId = {R.drawable.unlock1,};

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CloseWindow:
                    finish();
                    break;
                case refresh:
                    if ("".equals(CommonData.SN) && iswrite) {
                        iswrite = false;
                        VSLog.writeLog("SN码为空");
                    }

                    tv_sn.setText(CommonData.SN);
                    if (CommonData.online) {
                        tv_online.setText(R.string.status_connected);
                        tv_online.setTextColor(Color.parseColor("#10F1FF"));
                    } else {
                        tv_online.setText(R.string.status_disconnected);
                        tv_online.setTextColor(Color.RED);
                    }
                    // Removing pending refresh messages before posting keeps only one queued, so
                    // repeated triggers do not speed up the loop. The one-second repost keeps the
                    // loop running until onDestroy removes it.
                    handler.removeMessages(refresh);
                    handler.sendEmptyMessageDelayed(refresh, 1000);
                    tv_time.setText(ADCDateTimeUtil.getTodayDateTimeByStyle(7, ""));
                    tv_date.setText(ADCDateTimeUtil
                            .getTodayDateTimeByStyle(23, "") + "  "
                            + ADCDateTimeUtil.getTodayDateTimeByStyle(11, ""));
                    tv_nongli.setText(ADCDateTimeUtil
                            .getTodayDateTimeByStyle(13, ""));
                    break;
            }
        }

        ;
    };

    protected void onDestroy() {
        super.onDestroy();
        // Ends the refresh loop so no more updates are posted to this destroyed activity's views.
        handler.removeMessages(refresh);
        instance = null;
        Log.d(TAG, "--onDestroy:");
    }

    protected void onStart() {
        super.onStart();
        Log.d(TAG, "--onStart:");
    }

    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "--onRestart:");
    }

    protected void onResume() {
        super.onResume();
        Log.d(TAG, "--onResume:");
    }

    protected void onPause() {
        super.onPause();
        Log.d(TAG, "--onPause:");
    }

    protected void onStop() {
        super.onStop();
        Log.d(TAG, "--onStop:");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras containing a "qrcode" string. initview encodes
        // that string into the QR image.
        qrcode = bundle.getString("qrcode");

        instance = this;
        setContentView(R.layout.allwin_qrcode);
        initview();

        // The first refresh fires one second after creation. initview has already filled the
        // serial and online views, so those show in the meantime.
        handler.sendEmptyMessageDelayed(refresh, 1000);
        iswrite = true;

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes first presses of Back and Escape, so the user cannot leave this
        // screen with them. Key repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
                && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void doInitFrameAnimation() {
        // Created lazily and reused on later calls.
        if (frameView == null)
            frameView = new FrameAnimation(this);

        frameView.setBitmapResoursID1(srcId1);
        frameView.setBitmapResoursID(srcId);

        fl_layout.addView(frameView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
        // Starting the animation hides the QR image so only the frames show. Stopping it halts the
        // animation and finishes the activity.
        frameView.setOnFrameFinisedListener(new FrameAnimation.OnFrameFinishedListener() {
            @Override
            public void onStop() {
                frameView.stop();
                finish();
                Log.d("doInitFrameAnimation", "--onStop:");
            }

            @Override
            public void onStart() {
                iv_qrcode.setVisibility(View.GONE);
                Log.d("doInitFrameAnimation", "--onStart:");
            }
        });
        frameView.start();
    }

    /**
     * Detaches the animation view and drops the reference, so the next doInitFrameAnimation builds
     * a new one.
     */
    private void doUnInitFrameAnimation() {
        if (frameView != null) {
            fl_layout.removeView(frameView);
            frameView = null;
        }
    }

    private void initview() {
        ll_background = (LinearLayout) findViewById(R.id.ll_backgroud);
        iv_qrcode = (ImageView) findViewById(R.id.image_qrcode);
        iv_qrcode.setVisibility(View.VISIBLE);


        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_nongli = (TextView) findViewById(R.id.tv_nongli);
        tv_sn = (TextView) findViewById(R.id.tv_sn);
        fl_layout = (FrameLayout) findViewById(R.id.fl_layout);

        tv_sn.setText(CommonData.SN);
        tv_online = (TextView) findViewById(R.id.tv_online);
        if (CommonData.online) {
            tv_online.setText(R.string.status_connected);
            tv_online.setTextColor(Color.parseColor("#10F1FF"));
        } else {
            tv_online.setText(R.string.status_disconnected);
            tv_online.setTextColor(Color.RED);
        }

        // The QR bitmap is generated at 400 by 400 pixels, and the trailing true is passed
        // straight to ZXingUtils.
        int w = 400;
        int h = 400;
        Bitmap bitmap = ZXingUtils.createQRImage(
                this,
                qrcode,
                w, h, true);
        iv_qrcode.setImageBitmap(bitmap);

    }


}
