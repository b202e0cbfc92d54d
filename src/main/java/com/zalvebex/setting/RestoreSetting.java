/*
 * Shows a centred popup with a single restore button and a tips line. Pressing the button opens a
 * confirmation dialog, whose confirming choice sends the "com.vsservice.RECOVER" broadcast. A
 * runnable ticking every 2 seconds closes the popup on its tenth run. onDismiss then stops the
 * timer and notifies the settings-change listener.
 */
package com.zalvebex.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

public class RestoreSetting implements OnDismissListener, OnFocusChangeListener {
    PopupWindow mBaseWindow = null;
    Context context;
    /**
     * Number of 2-second timer ticks; reaching 10 closes the popup.
     */
    int close = 0;
    View contentView;
    TextView tv_tips;
    private CommonEventIntf.OnSettingChange OnSettingChangelistener;

    public RestoreSetting(Context context) {
        this.context = context;
    }

    /**
     * Must be set before the popup closes, because onDismiss calls this listener without a null
     * check.
     */
    public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange listener) {
        OnSettingChangelistener = listener;
    }

    public void showRestoreSetting() {
        contentView = LayoutInflater.from(context).inflate(R.layout.restore_setting, null);

        mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mBaseWindow.setAnimationStyle(R.style.AnimHead);// 设置动画
        mBaseWindow.setContentView(contentView); // 设置布局
        mBaseWindow.setOutsideTouchable(true); // 设置可触摸

        mBaseWindow.setBackgroundDrawable(new BitmapDrawable()); // 取消背景
        Button restore_dev_btn = (Button) contentView.findViewById(R.id.restore_dev_btn);
        restore_dev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog warns that a factory reset erases all data on the machine and asks
                // for confirmation.
                builder.setMessage("恢复出厂设置将会清除机器里面的所有数据，请确认是否恢复？");
                builder.setTitle("警告");
                // The labels are crossed over: the positive slot carries the "no" label and only
                // closes the dialog, while the negative slot carries the "yes" label.
                builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The reset itself is left to whatever receives this broadcast; nothing
                        // here waits for a reply or closes the popup.
                        Intent intent = new Intent("com.vsservice.RECOVER");
                        context.sendBroadcast(intent);
                    }
                });
                builder.create().show();
            }
        });

        tv_tips = (TextView) contentView.findViewById(R.id.tv_tips);
        tv_tips.setText(context.getString(R.string.reset));
        // The first run sets close to 1. Later runs come 2 seconds apart, so the popup closes
        // about 18 seconds after showing.
        mHandler.post(mRefreshRun);
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        restore_dev_btn.requestFocus();
        mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        mBaseWindow.setOnDismissListener(this);
    }
    private Handler mHandler = new Handler();
    /**
     * Unlike the popup's own dismiss path, this calls onDismiss directly, which dismisses the
     * window and notifies the listener.
     */
    private Runnable mRefreshRun = new Runnable() {
        public void run() {
            close++;
            if (close > 9) {
                onDismiss();
            } else if (mHandler != null) {
                mHandler.removeCallbacks(mRefreshRun);
                mHandler.postDelayed(mRefreshRun, 2000);
            }
        }
    };
    @Override
    public void onDismiss() {
        if (mBaseWindow != null) {
            // Clearing the listener first keeps dismiss() from calling back into this same method
            // while it is running.
            mBaseWindow.setOnDismissListener(null);
            mBaseWindow.dismiss();
            mBaseWindow = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRefreshRun);
            // Nulling the handler stops the timer, because the runnable reposts only when mHandler
            // is non-null.
            mHandler = null;
        }
        OnSettingChangelistener.onSettingChange();
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        close = 0;
        CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
    }
}
