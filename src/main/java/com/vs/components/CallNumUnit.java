/*
 * Holds a number keyed in digit by digit, shows recently announced strings in a list view, and
 * clears the keyed digits after a few idle seconds. One shared instance is reached through
 * getInstance. The constructor inflates the side layout, binds the adapter to the shared list, and
 * starts a handler loop that ticks once a second. Every digit edit resets the idle counter, so the
 * entry clears only after five quiet ticks. addlist reads the string stored by setSpeakString, so
 * that setter must be called first.
 */
package com.vs.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.util.CallNumAdapter;

import java.util.ArrayList;

public class CallNumUnit {
    private static CallNumUnit instance = null;
    private Context context;
    public View mRootView;
    private InfoItem item;
    ArrayList<String> list = new ArrayList<String>();
    ListView lv;
    CallNumAdapter adapter;
    TextView tv_Num = null;


    private int currentNum = 0;
    private String sNum = "";
    private int length = 0;
    private int lastlength = 0;
    /**
     * Count of one-second ticks without input before sNum is cleared; runtime counts those ticks.
     */
    private int cleartime = 5;
    private int runtime = 0;
    private boolean isplaying = false;
    private int speaktimes = 0;
    private boolean isplayFinish = false;
    private String speakstring = "";

    private Handler mHandler;
    private static final int REFRESH_VIEW = 2;

    public CallNumUnit(Context context) {
        this.context = context;
        item = new InfoItem();
        isplaying = false;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_VIEW:
                        refresh();
                        break;
                    default:
                        break;
                }
            }
        };
        init();
        // Posts the first tick. refreshView then reschedules itself, so the loop runs until stop
        // removes the pending message.
        mHandler.obtainMessage(REFRESH_VIEW).sendToTarget();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static CallNumUnit getInstance(Context context) {
        if (instance == null) {
            instance = createInstance(context);
        }
        return instance;
    }

    public static synchronized CallNumUnit createInstance(Context context) {
        if (instance == null) {
            instance = new CallNumUnit(context);
        }
        return instance;
    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }
    }

    private void init() {
        mRootView = View.inflate(context, R.layout.call_num_side, null);
        lv = mRootView.findViewById(R.id.lv_call_num);
        tv_Num = mRootView.findViewById(R.id.tv_Num);

        adapter = new CallNumAdapter(context, R.layout.call_num_side_item, list);
        lv.setAdapter(adapter);
    }


    public void add() {
        currentNum++;
        sNum = currentNum + "";
    }

    public boolean getPlaying() {
        return isplaying;
    }

    public void setPlaying(boolean value) {
        isplaying = value;
    }

    public boolean getPlayFinish() {
        return isplayFinish;
    }

    public void setPlayFinish(boolean value) {
        isplayFinish = value;
    }

    public void setSpeakString(String s) {
        speakstring = s;
    }

    public String getSpeakstring() {
        return speakstring;
    }

    /**
     * Always shows speakstring in tv_Num, but adds it to the history only if no equal string is
     * already listed. The list holds at most 10 entries, so an eleventh new string first drops the
     * oldest at index 0.
     */
    public void addlist() {
        boolean isadd = true;
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            if (s.equals(speakstring)) {
                isadd = false;
            }
        }
        // Up to 3 characters use size 80, exactly 4 use 55, and anything longer uses 50.
        switch (speakstring.length()) {
            case 1:
            case 2:
            case 3:
                tv_Num.setTextSize(80);
                break;
            case 4:
                tv_Num.setTextSize(55);
                break;
            default:
                tv_Num.setTextSize(50);
                break;
        }
        tv_Num.setText(speakstring);
        if (isadd) {
            if (list.size() >= 10) {
                list.remove(0);
            }
            list.add(speakstring);
            adapter.notifyDataSetChanged();
        }
    }

    public int getSpeaktimes() {
        return speaktimes;
    }

    public void setSpeaktimes(int time) {
        speaktimes = time;
    }

    /**
     * Keeps leading zeros in sNum while currentNum holds the parsed value: "0" plus 7 gives "07",
     * length 2, currentNum 7. If parsing fails, currentNum keeps its old value.
     */
    public void setNum(int i) {
        sNum += i;
        length = sNum.length();
        try {
            currentNum = Integer.parseInt(sNum);
        } catch (Exception e) {
        }
        runtime = 0;
    }

    /**
     * Skips steps that would go below zero, then pads with zeros to the last typed length: with
     * length 2 and currentNum 7, changeNum(1) gives "08".
     */
    public void changeNum(int i) {
        int tmp = currentNum + i;
        if (tmp >= 0) {
            currentNum = currentNum + i;
            sNum = currentNum + "";
            while (sNum.length() < length) {
                sNum = "0" + sNum;
            }
        }
    }

    /**
     * currentNum and length are kept, so changeNum still steps from the last number.
     */
    public void clearNum() {
        sNum = "";
        runtime = 0;
    }

    public void delNum() {
        if (sNum.length() > 0) {
            sNum = sNum.substring(0, sNum.length() - 1);
            length = sNum.length();
            try {
                currentNum = Integer.parseInt(sNum);
            } catch (Exception e) {
            }
        }
        runtime = 0;
    }

    public String getsNum() {
        return sNum + "";
    }

    public void enterNumLength() {
        lastlength = length;
    }

    public String getcNum() {
        return currentNum + "";
    }

    private void refresh() {
        item.refreshView();
    }

    private class InfoItem {
        /**
         * With cleartime 5, runtime goes 0, 1, 2, 3, 4, and the tick that finds 4 clears the entry
         * about five seconds after the last edit.
         */
        public void refreshView() {
            mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
            runtime = runtime % cleartime;
            if (runtime == cleartime - 1) {
                clearNum();
            } else {
                runtime++;
            }
        }
    }

}
