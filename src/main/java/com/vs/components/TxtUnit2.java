/*
 * Shows one text item in an inflated ZcTextView and can read its content aloud through
 * TextToSpeechHelper. The constructor, setdata, changedata and setTouchdata only store data and
 * post REFRESH_VIEW to mHandler. Handling that message copies the NewTxtItem fields onto the view
 * and, when reading is on, starts speech. When an utterance finishes, TtsProgress posts another
 * refresh two seconds later while isSpeak is set. The text is therefore read again in a loop until
 * stop or destory clears isSpeak under speakLock.
 */
package com.vs.components;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.NewTxtItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;
import com.zalvebex.utils.TextToSpeechHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TxtUnit2 extends BaseComponent {
    private static final int REFRESH_VIEW = 2;
    private String id;
    private Activity mActivity;
    private String style;
    private DateItem item;
    private NewTxtItem txtjson;
    private Handler mHandler;
    private Double scale;


    public TxtUnit2(Activity mActivity, NewTxtItem txtjson, double scale) {
        this.mActivity = mActivity;
        item = new DateItem();
        this.txtjson = txtjson;
        this.scale = scale;
        // Handler() with no Looper argument binds to the calling thread's Looper, so the
        // constructor must run on a thread that has one, and every refresh runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_VIEW:
                        refresh();
                        break;
                }
            }
        };

        init();
        // The first refresh is posted 100 ms later rather than run in place, after init has found
        // the view and set up speech.
        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 100);
    }

    @Override
    public void setSid(String Sid) {
        this.id = Sid;
    }

    @Override
    public String getSid() {
        return id;
    }

    private void refresh() {
        item.refreshView();
    }


    private void init() {
        mRootView = View.inflate(mActivity, R.layout.txt_layout3, null);
        item.tv = (ZcTextView) mRootView.findViewById(R.id.txt_wv);
        item.tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text forwards its touchlist, wrapped in a touchlist object string,
                // to the shared CommonData.handler as message 85. With no touchlist the tap does
                // nothing.
                if (txtjson.touchlist != null) {
                    Message m = Message.obtain();
                    m.what = 85;
                    Bundle bd = new Bundle();
                    bd.putString("touchlist", "{'touchlist':" + txtjson.touchlist.toJSONString() + "}");
                    m.setData(bd);
                    CommonData.handler.sendMessage(m);
                }
            }
        });

        // An empty CommonData.packname leaves speakhelper null, and then refreshView never speaks.
        if (!CommonData.packname.equals("")) {
            speakhelper = TextToSpeechHelper.getInstance(mActivity.getApplicationContext(), CommonData.packname);
            speakhelper.setOnUtteranceProgressListener(new TtsProgress());
        } else {
            VSLog.writeLog("没有安装语音引擎");
        }

    }


    /**
     * Returns true only if packageName exactly equals the name of an installed package. A null
     * package list gives an empty name list and so false.
     */
    public boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        //从packageInfos中将包名字逐一取出，压入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }


    private class DateItem {
        ZcTextView tv;

        private String LeftAlignDefault_divtext(String divtext01) {
            String divtext02 = divtext01.replace("<div>", "<div style=d%1text-align: left;d%1>");
            return divtext02;
        }

        public void refreshView() {
            // Move speed and alignment are set only when txtmovetype is present. fontJustify
            // values other than "1", "2" or "3", or a null value, fall back to alignment 1.
            if (txtjson.txtmovetype != null) {
                int speed = 1;
                if (txtjson.txtmovetype != null) {
                    speed = ADCMQTool.intCheck(txtjson.txtmovespeed, 0);
                }
                tv.setMoveSpeed(speed);

                int align = 1;

                if (txtjson.fontJustify != null) {
                    if ("1".equals(txtjson.fontJustify)) {
                        align = 1;
                    } else if ("2".equals(txtjson.fontJustify)) {
                        align = 2;
                    } else if ("3".equals(txtjson.fontJustify)) {
                        align = 3;
                    }
                }

                tv.setTextAlign(align);
            }


            // Values outside "0" to "3", including null, leave the view's current scroll type
            // unchanged.
            if ("0".equals(txtjson.txtmovetype)) {
                tv.setScrollType(0);//纵向移动
            } else if ("1".equals(txtjson.txtmovetype)) {
                tv.setScrollType(1);//横向移动
            } else if ("2".equals(txtjson.txtmovetype)) {
                tv.setScrollType(2);//下翻页
            } else if ("3".equals(txtjson.txtmovetype)) {
                tv.setScrollType(3);//随机翻页
            }

            // transparent and txtcolor must be non-null here, and bgcolor too when not
            // transparent. The colours must be strings Color.parseColor accepts, such as
            // "#FF0000", or an exception ends the refresh.
            if (txtjson.transparent.equals("1")) {
                tv.setBackgroundColor(Color.TRANSPARENT);
            } else {
                tv.setBackgroundColor(Color.parseColor(txtjson.bgcolor));
            }
            tv.setTextColor(Color.parseColor(txtjson.txtcolor));
            // The font size is turned into a text count by subtraction: fontsize 12 gives 32 - 12
            // = 20, so a larger font gives a smaller count.
            tv.setTextCount(32 - txtjson.fontsize);
            tv.setText(txtjson.divtext);


            // Each style flag is set both ways, so a style left over from earlier data is cleared
            // when new data turns it off.
            if (txtjson.italicStyle == 1) {
                tv.setTextSkewX(-0.5f);
            } else {
                tv.setTextSkewX(0);
            }
            tv.settxtDisplayDuration(txtjson.txtDisplayDuration);
            if (txtjson.underlineStyle == 1) {
                tv.setUnderlineText(true);
            } else {
                tv.setUnderlineText(false);
            }


            if (txtjson.boldStyle == 1) {
                tv.setFakeBoldText(true);
            } else {
                tv.setFakeBoldText(false);
            }

            // Speech starts only when txtreadtext is "1" and divContent is not the empty string.
            // QUEUE_FLUSH drops anything still being spoken. isSpeak is set so that onDone
            // schedules the next reading.
            if (txtjson.txtreadtext != null && "1".equals(txtjson.txtreadtext) && !"".equals(txtjson.divContent)) {
                ttsOptions.clear();
                // The utterance id is what lets the engine report progress to TtsProgress. The map
                // is shared across refreshes, so it is cleared before the id is put in.
                ttsOptions.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utterance");
                if (speakhelper != null) {
                    isSpeak = true;
                    speakhelper.speakText(txtjson.divContent, TextToSpeech.QUEUE_FLUSH, ttsOptions);
                }
            }
        }
    }

    @Override
    public void stop() {
        // Clearing isSpeak and removing pending refreshes under speakLock covers a concurrent
        // onDone. Either it scheduled before this block and its message is removed here, or it
        // sees isSpeak false and schedules nothing.
        synchronized (speakLock) {
            isSpeak = false;
            if (mHandler != null) {
                mHandler.removeMessages(REFRESH_VIEW);
            }
        }
        if (speakhelper != null) {
            isSpeak = false;
            speakhelper.stop();
        }

    }

    public TextToSpeechHelper speakhelper;

    boolean isSpeak = false;
    /**
     * Guards isSpeak together with the REFRESH_VIEW queue, shared by stop, destory and the
     * utterance callback.
     */
    private final Object speakLock = new Object();
    final HashMap ttsOptions = new HashMap();

    private class TtsProgress extends android.speech.tts.UtteranceProgressListener {

        @Override
        public void onStart(String s) {
            Log.d("ProgressListener", "onStart");
        }

        @Override
        public void onDone(String s) {
            Log.d("ProgressListener", "onDone");
            // While reading is enabled, any pending refresh is replaced by one two seconds out.
            // Each finished reading thus leads to exactly one refresh, which speaks the text
            // again.
            if (mHandler != null) {
                synchronized (speakLock) {
                    if (isSpeak) {
                        mHandler.removeMessages(REFRESH_VIEW);
                        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 2000);
                    }
                }

            }
        }

        @Override
        public void onError(String s) {
            Log.d("ProgressListener", "onError");
        }
    }

    /**
     * Replaces the data and scale, clears the background at once and refreshes 200 ms later. The
     * speech engine is then chosen again from installed packages, preferring CommonData.googleTTs
     * over CommonData.iflyTTS.
     */
    public void setdata(NewTxtItem json, double scale) {
        this.txtjson = json;
        this.scale = scale;
        // Must not be called after destory, because item is null then and this line throws.
        item.tv.setBackgroundColor(0x00000000);
        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 200);


        // If neither package is installed, speakhelper keeps whatever engine it already had.
        if (isAvilible(mActivity.getApplicationContext(), CommonData.googleTTs)) {//优先使用google语音引擎
            speakhelper = TextToSpeechHelper.getInstance(mActivity.getApplicationContext(), CommonData.googleTTs);
            speakhelper.setOnUtteranceProgressListener(new TtsProgress());
        } else if (isAvilible(mActivity.getApplicationContext(), CommonData.iflyTTS)) {//其次使用讯飞语音引擎
            speakhelper = TextToSpeechHelper.getInstance(mActivity.getApplicationContext(), CommonData.iflyTTS);
            speakhelper.setOnUtteranceProgressListener(new TtsProgress());
        } else {
            VSLog.writeLog("没有安装语音引擎");
        }

    }


    @Override
    public void setTouchdata(JSONArray touchdata) {
        // touchdata must hold at least one element. Only its first object is converted, and the
        // resulting NewTxtItem replaces the current data entirely.
        txtjson = JSON.parseObject("" + touchdata.getJSONObject(0), NewTxtItem.class);
        if (mHandler != null) {
            // Any delayed refresh is cancelled, so the new data shows immediately and only once.
            mHandler.removeMessages(REFRESH_VIEW);
        }
        mHandler.sendEmptyMessage(REFRESH_VIEW);
    }


    public void changedata(String divtext) {
        // Only the displayed text changes; every other field and setting stays as it was.
        this.txtjson.divtext = divtext;
        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 200);
    }

    @Override
    public NewTxtItem getCurrentData() {
        return txtjson;
    }

    /**
     * Unlike stop, this also drops the view holder, so the component cannot be refreshed or given
     * new data afterwards.
     */
    public void destory() {
        synchronized (speakLock) {
            isSpeak = false;
            if (mHandler != null) {
                mHandler.removeMessages(REFRESH_VIEW);
            }
        }
        if (item != null) {
            item = null;
        }
        if (speakhelper != null) {
            isSpeak = false;
            speakhelper.stop();
        }
    }
}
