/*
 * Keeps one shared popup, near the top of the screen, that counts down a game time once per
 * second. setGametime sets the starting number, and showPopGameTime builds the window and starts
 * the ticking runnable. The runnable shows the value and then decrements it. It closes the popup
 * after about ten ticks, unless the count falls below 30, in which case it follows the countdown
 * to zero. isplay reports whether the popup is currently running.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;

public class PopGameTime implements OnDismissListener{
    PopupWindow mBaseWindow = null;
    Context context;
    View contentView;
    EditText edt_input_pwd;
    TextView tv_gametime;
    int time = 0;
    /**
     * One instance is shared by every caller of getInstance.
     */
    private static PopGameTime instance = null ;

    private boolean isplay = false;
    public PopGameTime(Context context) {
        this.context = context;
    }
    /**
     * The first caller's Context is stored for good; contexts passed in later calls are ignored.
     */
    public synchronized static PopGameTime getInstance(Context context) {
        if(instance==null)
            instance = new PopGameTime(context);
        return instance;
    }
    public boolean isplay(){return isplay;}
    public void showPopGameTime(){
        isplay = true;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_gametime, null);

        tv_gametime = (TextView) contentView.findViewById(R.id.tv_gametime);
        mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mBaseWindow.setAnimationStyle(R.style.AnimFromLeft);// 设置动画
        mBaseWindow.setContentView(contentView); // 设置布局
        mBaseWindow.setOutsideTouchable(true); // 设置可触摸
        // onDismiss nulls the handler, so showing the shared instance again needs a new one.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(mRefreshRun);
        mBaseWindow.setBackgroundDrawable(new BitmapDrawable()); // 取消背景
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        // With TOP gravity, the x offset of screen width minus 30 places the popup close to the
        // right edge.
        mBaseWindow.showAtLocation(rootview, Gravity.TOP, CommonData.m_ScreenWidth -30, 0);
    }

    /**
     * Number of ticks still allowed before closing. It starts at 9 and is replaced by time once
     * the count drops below 30.
     */
    int disTime = 9;
    private Handler mHandler = new Handler();
    /**
     * Example with setGametime(5): the ticks show 5, 4, 3, 2, 1, 0. On the sixth tick time becomes
     * -1, disTime is set to -1, the check -1 < 0 holds, and the popup closes. With a start of 100,
     * disTime counts 9 down to 0 and the eleventh tick closes it.
     */
    private Runnable mRefreshRun = new Runnable() {
        public void run() {
            tv_gametime.setText("" + time);
            time--;
            if (mHandler != null) {
                mHandler.removeCallbacks(mRefreshRun);
                mHandler.postDelayed(mRefreshRun, 1000);
            }
            if (time < 30) {
                disTime = time;
            }
            // The post-decrement compares the old value, so a disTime of 0 still allows one more
            // tick.
            if ( disTime--  < 0) {
                onDismiss();
            }
        }
    };


    @Override
    public void onDismiss() {
        // Resetting disTime to 9 gives the next show a fresh close window.
        if (mBaseWindow != null) {
            isplay  =false;
            mBaseWindow.dismiss();
            mBaseWindow = null;
            disTime = 9;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRefreshRun);
            mHandler = null;
        }
    }

    /**
     * Call this before showPopGameTime, since the first tick displays this value immediately.
     */
    public void setGametime(int gametime){
        this.time = gametime;
    }

}
