/*
 * Puts a text view, inflated from datetime_layout, on screen showing the current date and time,
 * refreshed about once per second. The constructor schedules the first message one second ahead,
 * so the text stays empty until then. Each message calls refreshView, which sets the text and
 * schedules the next message. destory ends this loop by dropping all pending messages.
 */
package com.vs.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;

public class DateTimeUnit {
    public View mRootView = null;


    private Handler mHandler = null;

    private Activity mActivity = null;

    private DateItem item = null;

    private final static int REFRESH_VIEW = 2;

    /**
     * Slot position given by the creator; destory resets it to -1.
     */
    private int pos = -1;


    public DateTimeUnit(Activity activity,int postion) {
        this.mActivity = activity;
        item = new DateItem();
        this.pos = postion;
        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be built on a thread that has one, such as the UI thread.
        this.mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case REFRESH_VIEW:

                        refresh();


                        break;

                }
            }

        };

        init();

        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
    }

    private void refresh(){

        item.refreshView();

    }

    private void init(){

        mRootView = View.inflate(this.mActivity, R.layout.datetime_layout, null);
        item.DateTime_tv = (TextView)mRootView.findViewById(R.id.TvDateTime);

    }

    public void destory(){

        if(null != mHandler){
            // Passing null removes every pending message, so the one-second loop stops and
            // refreshView is not called again.
            mHandler.removeCallbacksAndMessages(null);
        }

        this.pos = -1;

        this.item = null;
    }

    public int getPos(){
        return pos;
    }


    private class DateItem{

        TextView DateTime_tv;

        // Shows the current date and time and schedules the next update in one second
        public void refreshView(){
            DateTime_tv.setText(CommonData.adt.getTodayDateTime());

            mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
        }

    }
}
