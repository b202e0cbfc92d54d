/*
 * Shows a centred popup with five yes/no radio pairs (continue play, high/low config, touch image
 * fullscreen, switch program or content, floating window), seeded from the flags in CommonData.
 * Save encodes the current choices as "1"/"0" strings, turns them into JSON and posts them to
 * CommonData.handler in message 180, leaving the actual applying to that handler. Reset re-reads
 * CommonData, and Cancel closes the popup. A self-reposting runnable closes the popup after about
 * 18 seconds without a focus change. onDismiss stops that timer and notifies the settings-change
 * listener.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.adcmq.ADCMQTool;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

import java.lang.reflect.Method;
import java.util.HashMap;

public class OtherSetting implements OnDismissListener, OnFocusChangeListener {
    PopupWindow mBaseWindow = null;
    Context context;
    /**
     * Count of 2-second timer ticks since the last focus change; the popup closes once it passes
     * 9.
     */
    int close = 0;
    View contentView;
    RadioButton rb_yes, rb_no;
    TextView tv_tips;
    RadioButton rb_hdr_yes, rb_hdr_no; //高低配
    RadioButton rb_Touch_enable, rb_Touch_no;
    RadioButton rb_switch_program, rb_switch_content;  //切换节目和切换内容
    RadioButton rb_floatwindow_true, rb_floatwindow_false;//隐藏悬浮框
     private CommonEventIntf.OnSettingChange OnSettingChangelistener;
    public OtherSetting(Context context) {
        this.context = context;
    }
    /**
     * Reads an integer system property by reflecting on the hidden
     * android.os.SystemProperties.get(key, fallback). An unset key returns the "unknown" fallback,
     * which fails Integer.parseInt, so defaultVal is returned. Any other reflection or parse
     * exception is printed and gives the same result.
     */
    public static int getIntProperty(String key, int defaultVal) {
        int rtnVal = defaultVal;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            rtnVal = Integer.parseInt((String) get.invoke(c, key, "unknown"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return rtnVal;
        }
    }
    /**
     * Must be set before the popup closes, because onDismiss calls this listener without a null
     * check.
     */
    public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange listener){
        OnSettingChangelistener = listener;
    }
    /**
     * Each call inflates a new layout and builds a new PopupWindow. It does not reuse the previous
     * one.
     */
    public void showOtherSetting(){
        contentView = LayoutInflater.from(context).inflate(R.layout.other_setting, null);

        // The final true makes the popup focusable, so key and D-pad navigation reach its radio
        // buttons and buttons.
        mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mBaseWindow.setAnimationStyle(R.style.AnimHead);// 设置动画
        mBaseWindow.setContentView(contentView); // 设置布局
        mBaseWindow.setOutsideTouchable(true); // 设置可触摸
        // Starts the idle timer right away; this first run sets close to 1 and schedules the next
        // tick 2 seconds later.
        mHandler.post(mRefreshRun);
        mBaseWindow.setBackgroundDrawable(new BitmapDrawable()); // 取消背景
        rb_yes = (RadioButton) contentView.findViewById(R.id.rb_yes);
        rb_no = (RadioButton) contentView.findViewById(R.id.rb_no);

        rb_hdr_yes = (RadioButton) contentView.findViewById(R.id.rb_hdr_yes);
        rb_hdr_no = (RadioButton) contentView.findViewById(R.id.rb_hdr_no);

        rb_Touch_enable = (RadioButton) contentView.findViewById(R.id.rb_Touch_enable);
        rb_Touch_no = (RadioButton) contentView.findViewById(R.id.rb_Touch_no);

        rb_switch_program = (RadioButton) contentView.findViewById(R.id.rb_switch_program);
        rb_switch_content = (RadioButton) contentView.findViewById(R.id.rb_switch_content);

        rb_floatwindow_true = (RadioButton) contentView.findViewById(R.id.rb_floatwindow_true);
        rb_floatwindow_false = (RadioButton) contentView.findViewById(R.id.rb_floatwindow_false);
        // Each pair starts from the current CommonData value, and exactly one button of each pair
        // is checked here.
        if (CommonData.isContinuePlay) {
            rb_yes.setChecked(true);
        } else {
            rb_no.setChecked(true);
        }
        if (CommonData.ishdrSupport) {
            rb_hdr_yes.setChecked(true);
        } else {
            rb_hdr_no.setChecked(true);
        }
        if (CommonData.isTouchImg_fullscreen) {
            rb_Touch_enable.setChecked(true);
        } else {
            rb_Touch_no.setChecked(true);
        }
        if (CommonData.isswitchprogram) {
            rb_switch_program.setChecked(true);
        } else {
            rb_switch_content.setChecked(true);
        }
        // disfloatwindow is an int, and only the value 1 selects the "true" button; 0 or any other
        // value selects "false".
        if (CommonData.disfloatwindow == 1) {
            rb_floatwindow_true.setChecked(true);
        }else{
            rb_floatwindow_false.setChecked(true);
        }
        Button btn_restore = (Button) contentView.findViewById(R.id.reset_btn);
        // Nothing in this popup writes to CommonData. So this puts every pair back to the values
        // it had when the popup opened, unless other code changed them meanwhile, and it discards
        // unsaved clicks.
        btn_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (CommonData.isContinuePlay) {
                        rb_yes.setChecked(true);
                    } else {
                        rb_no.setChecked(true);
                    }


                if (CommonData.ishdrSupport) {
                    rb_hdr_yes.setChecked(true);
                } else {
                    rb_hdr_no.setChecked(true);
                }
                if (CommonData.isTouchImg_fullscreen) {
                    rb_Touch_enable.setChecked(true);
                } else {
                    rb_Touch_no.setChecked(true);
                }
                if (CommonData.isswitchprogram) {
                    rb_switch_program.setChecked(true);
                } else {
                    rb_switch_content.setChecked(true);
                }
                if (CommonData.disfloatwindow == 1) {
                     rb_floatwindow_true.setChecked(true);
                }else{
                     rb_floatwindow_false.setChecked(true);
                }
            }
        });
        Button btn_back = (Button) contentView.findViewById(R.id.cancel_btn);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the OnDismissListener registered at the end of showOtherSetting,
                // so cleanup and the listener call happen in onDismiss.
                mBaseWindow.dismiss();
            }
        });
        Button btn_save = (Button) contentView.findViewById(R.id.save_btn);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pair is encoded as "1" when its first button is checked and "0" otherwise.
                // For example, continue play on with the content button checked gives
                // ContinuePlay=1 and isswitchprogram=0.
                Message message = Message.obtain();
                message.what = 180;
                HashMap<String, Object> otherParams = new HashMap<String, Object>();
                if(rb_yes.isChecked()){
                    otherParams.put("ContinuePlay","1") ; //1为yes
                }else{
                    otherParams.put("ContinuePlay","0") ;//0为no
                }
                if(rb_hdr_yes.isChecked()){
                    otherParams.put("hdrSupport","1") ; //1为yes
                }else{
                    otherParams.put("hdrSupport","0") ;//0为no
                }
                if(rb_Touch_enable.isChecked()){
                    otherParams.put("isTouchImg_fullscreen","1") ; //1为evable
                }else{
                    otherParams.put("isTouchImg_fullscreen","0") ;//0为no
                }
                if(rb_switch_program.isChecked()){
                    otherParams.put("isswitchprogram","1") ; //1为节目：切换节目
                }else{
                    otherParams.put("isswitchprogram","0") ;//0为内容：切换媒体文件
                }
                if(rb_floatwindow_true.isChecked()){
                    otherParams.put("floatwindow","1") ; //1为显示信号选择框
                }else{
                    otherParams.put("floatwindow","0") ;//0为不显示信号选择框
                }

                // All five keys are always present, since every if/else writes one entry per pair.
                String msgbody = ADCMQTool.map2JSON(otherParams);
                Bundle data = new Bundle();
                data.putString("msgbody", msgbody);
                message.setData(data);
                // The change is applied by whatever handles message 180 on CommonData.handler;
                // this popup stays open afterwards.
                CommonData.handler.sendMessage(message);

                // The saved toast appears as soon as the message is queued, without waiting for
                // the handler's result.
                Toast.makeText(context, context.getText(R.string.saveOK), Toast.LENGTH_LONG).show();
            }
        });
        tv_tips = (TextView) contentView.findViewById(R.id.tv_tips);
        tv_tips.setText(context.getString(R.string.other));

        // Only these five views reset the idle timer on focus changes; focus moving among the
        // other four radio pairs does not reset it.
        rb_yes.setOnFocusChangeListener(this);
        rb_no.setOnFocusChangeListener(this);
        btn_back.setOnFocusChangeListener(this);
        btn_save.setOnFocusChangeListener(this);
        btn_restore.setOnFocusChangeListener(this);

        // A freshly inflated, unattached layout serves as the parent for showAtLocation, which
        // centres the popup with no offset.
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        btn_back.requestFocus();
        mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        // The listener is registered after showing, so a dismiss from Cancel, the timer or an
        // outside touch all route into onDismiss.
        mBaseWindow.setOnDismissListener(this);
    }
    private Handler mHandler = new Handler();
    /**
     * Timeline: the runs at 0, 2, 4, … seconds raise close to 1, 2, 3, …, and the run at 18
     * seconds makes close 10, which closes the popup.
     */
    private Runnable mRefreshRun = new Runnable() {
        public void run() {
            close++;
            if (close > 9) {
                // When the window is still showing, dismiss() reaches onDismiss through the
                // listener. Otherwise onDismiss is called directly, so that cleanup and the
                // listener notification still happen.
                if (mBaseWindow != null && mBaseWindow.isShowing()) {
                    mBaseWindow.dismiss();
                } else {
                    onDismiss();
                }
            } else if (mHandler != null) {
                // Removing pending copies first keeps a single timer chain, even if the runnable
                // was posted more than once.
                mHandler.removeCallbacks(mRefreshRun);
                mHandler.postDelayed(mRefreshRun, 2000);
            }
        }
    };
    @Override
    public void onDismiss() {
        if (mBaseWindow != null) {
            mBaseWindow.dismiss();
            mBaseWindow = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRefreshRun);
            mHandler = null;
        }
        OnSettingChangelistener.onSettingChange();
    }
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Any focus change restarts the 18-second idle window. It also recomputes
        // CommonData.delayFinishProgram with integer division: for example, a delaySetupTime of 50
        // gives 1000/50 = 20, times 20 = 400.
        close = 0;
        CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
    }
}
