/*
 * Drives a settings screen for a date/time overlay: checkboxes for date, time and device, a
 * 12/24-hour radio choice, and spinners for position, size, colour and input source. onCreate
 * builds a Handler that reschedules itself every second and redraws a live preview in nowTime from
 * the current checkbox and radio state. onCreateView binds every view, calls reset() to load the
 * stored CommonData values into them, and only then starts the tick, so the handler never reads
 * unbound views. onDestroyView stops the tick. save() packs the selections into a map, serialises
 * it with ADCMQTool.map2JSON, posts it to CommonData.handler and dismisses through
 * mCallBackListener.
 */
package com.zalvebex.main;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlalio.adcmq.ADCMQTool;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.spinnerAdapter;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class DateTimeFragment extends BaseFragment {

    /**
     * Spinner position i stands for POS_ARRAY[i]; save() reads forward through this table and
     * getposIndex reverses it, so R.array.date_position must list its entries in the same order.
     */
    int[] POS_ARRAY = new int[]{0, 1, 2, 3};
    /**
     * Size codes sent as "size" start at 1, so spinner position 0 saves 1 and the third entry
     * (position 2) saves 3.
     */
    int[] DateSize_ARRAY = new int[]{1, 2, 3, 4};
    /**
     * The "color" value saved is the ARGB int itself, not its index; getColorIndex maps a stored
     * int back to its slot and falls back to slot 0 when it is not in the table.
     */
    static int[] COLOR_ARRAY = new int[]{Color.RED, Color.rgb(0xFF, 0xA5, 0x00), Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.rgb(0xA0, 0x20, 0xF0), Color.WHITE,
            Color.BLACK};
    /**
     * Source codes are the positions themselves: position 0 saves 0, position 1 saves 1.
     */
    int[] Source_ARRAY = new int[]{0, 1};

    private RadioGroup radioDateFormat;
    private RadioButton timeFormatBtn;//24小时制
    private RadioButton timeFormatBtn2;//12小时制

    private Spinner datePositionSpinner;
    private Spinner dateSizeSpinner;
    private Spinner dateColorSpinner;
    private Spinner timeColorSpinner;
    private Spinner timeSizeSpinner;
    private Spinner spnsourceSpinner;

    private TextView nowTime;
    private Handler mHandler;
    private CheckBox showDate;
    private CheckBox showTime;
    private CheckBox showDevice;
    private RadioGroup radioTimeFormat;

    private Properties mAloneManifestProperties;
    /**
     * Rebuilt from scratch on every tick; it stays empty when neither date nor time is checked.
     */
    String pattern = "";

     /**
      * Entries 0–1 are date patterns and 2–3 time patterns; only 2 and 3 are read here.
      */
     private static String[] FORMAT_ARRAY = new String[] {
            "yyyy-MM-dd", "MM.dd ,yyyy",  //date
            "HH:mm:ss", "hh:mm:ss"  // time
    };

    /**
     * One formatter shared by every tick; applyPattern replaces its pattern each time, so the
     * pattern given here only holds until the first message.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.CHINA);

    public static DateTimeFragment newInstance() {
        return new DateTimeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built without a Looper binds to the calling thread's looper, the main thread
        // in onCreate, which lets handleMessage touch views directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Queues the next tick with the same what before redrawing, making a one-second
                // loop that only removeCallbacksAndMessages in onDestroyView ends.
                sendEmptyMessageDelayed(msg.what, 1000);
                pattern = "";
                if (showDate.isChecked()) {
                    // The two trailing spaces separate date from time; with time unchecked the
                    // preview simply ends in those spaces.
                    pattern = "yyyy-MM-dd  ";
                }
                if (showTime.isChecked()) {
                    // With both boxes checked and the 24-hour button selected the pattern becomes
                    // "yyyy-MM-dd  HH:mm:ss"; any other radio choice uses hh.
                    pattern = pattern +
                            ((radioTimeFormat.getCheckedRadioButtonId() == R.id.timeFormatBtn) ? "HH:mm:ss" : "hh:mm:ss");
                }
                // An empty pattern is legal and formats to an empty string, so the preview goes
                // blank when both boxes are unchecked.
                formatter.applyPattern(pattern);
                nowTime.setText(formatter.format(System.currentTimeMillis()));
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null token removes every pending message, including the queued tick, so no redraw
        // runs against views that are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the layout's root element are not applied
        // here.
        ViewGroup rootLayout = (ViewGroup)inflater.inflate(R.layout.fragment_alone_date_time_config, null);
        rootLayout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without writing anything; CommonData keeps its old values.
                if (mCallBackListener != null) {
                    mCallBackListener.onDismiss();
                }
            }
        });
        rootLayout.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        nowTime = (TextView) rootLayout.findViewById(R.id.nowTime);

        showDate = (CheckBox) rootLayout.findViewById(R.id.showDate);

        datePositionSpinner = (Spinner) rootLayout.findViewById(R.id.datePosition);
        spinnerAdapter date_positionAdapter = new spinnerAdapter(getActivity(),
                getResources().getStringArray(R.array.date_position));
        datePositionSpinner.setAdapter(date_positionAdapter);
        dateSizeSpinner = (Spinner) rootLayout.findViewById(R.id.dateSize);
        spinnerAdapter date_sizeAdapter = new spinnerAdapter(getActivity(),
                getResources().getStringArray(R.array.date_size));
        dateSizeSpinner.setAdapter(date_sizeAdapter);
        dateColorSpinner = (Spinner) rootLayout.findViewById(R.id.dateColor);
        spinnerAdapter date_colorAdapter = new spinnerAdapter(getActivity(),
                getResources().getStringArray(R.array.date_color));
        dateColorSpinner.setAdapter(date_colorAdapter);

        showTime = (CheckBox) rootLayout.findViewById(R.id.showTime);

        //display time change to 12h or 24h
        radioTimeFormat = (RadioGroup) rootLayout.findViewById(R.id.timeFormat);

        formatter.applyPattern(FORMAT_ARRAY[2]);//24h
        timeFormatBtn = (RadioButton) rootLayout.findViewById(R.id.timeFormatBtn);
        timeFormatBtn.setText(getResources().getText(R.string.use24hour));
        formatter.applyPattern(FORMAT_ARRAY[3]);//3: 12h
        timeFormatBtn2 = (RadioButton) rootLayout.findViewById(R.id.timeFormatBtn2);
        timeFormatBtn2.setText(getResources().getText(R.string.use12hour));

        showDevice = (CheckBox) rootLayout.findViewById(R.id.showDevice);
        spnsourceSpinner = (Spinner) rootLayout.findViewById(R.id.spnsource);
        spinnerAdapter source_inputAdapter = new spinnerAdapter(getActivity(),
                getResources().getStringArray(R.array.source_input));
        spnsourceSpinner.setAdapter(source_inputAdapter);
        // Must run after every view and adapter above is bound, since it sets checks and spinner
        // selections on them.
        reset();
        // The first tick runs at once; handleMessage schedules each later one 1000 ms apart.
        mHandler.sendEmptyMessage(1);
        return rootLayout;
    }

    /**
     * Flags travel as "1"/"0" strings while pos, size, color and source travel as ints. hour24
     * comes straight from timeFormatBtn, so it is "1" whenever the 24-hour button is checked, even
     * when time is hidden.
     */
    private void save() {
        String showdate;
        String showtime;
        String hour24;
        String showdevice;
        int pos;
        int size;
        int color;
        int source;
        showdate = "0";
        if (showDate.isChecked()) {
            showdate = "1";
        }
        showtime = "0";
        if (showTime.isChecked()) {
            showtime = "1";
        }
        hour24 = "0";
        if (timeFormatBtn.isChecked()) {
            hour24 = "1";
        }
        showdevice = "0";
        if (showDevice.isChecked()) {
            showdevice = "1";
        }
        // Each selected position indexes its table, so every spinner must hold no more entries
        // than its array or this throws ArrayIndexOutOfBoundsException.
        pos = POS_ARRAY[datePositionSpinner.getSelectedItemPosition()];
        size = DateSize_ARRAY[dateSizeSpinner.getSelectedItemPosition()];
        color = COLOR_ARRAY[dateColorSpinner.getSelectedItemPosition()];
        source = Source_ARRAY[spnsourceSpinner.getSelectedItemPosition()];

        HashMap<String, Object> usbparams;
        usbparams = new HashMap<>();
        usbparams.put("usbShowDate", showdate);
        usbparams.put("showDevice", showdevice);
        usbparams.put("usbShowTime", showtime);
        usbparams.put("hour24", hour24);
        usbparams.put("pos", pos);
        usbparams.put("size", size);
        usbparams.put("color", color);
        usbparams.put("source", source);

        // The JSON travels in the message Bundle under the key "msgbody"; the receiver is
        // CommonData.handler, not this fragment.
        String msgbody = ADCMQTool.map2JSON(usbparams);
        Message message = Message.obtain();
        message.what = 143;
        Bundle bundle = new Bundle();
        bundle.putString("msgbody", msgbody);
        message.setData(bundle);
        // sendMessage only queues the message, so the dismiss below runs before the settings are
        // handled.
        CommonData.handler.sendMessage(message);

        if (mCallBackListener != null) {
            mCallBackListener.onDismiss();
        }
    }

    /**
     * Mirrors CommonData into the controls. Any value other than "1", null included, leaves a box
     * unchecked, because "1".equals(null) is false.
     */
    private void reset() {
        if ("1".equals(CommonData.usbShowDate)) {
            showDate.setChecked(true);
        } else {
            showDate.setChecked(false);
        }

        if ("1".equals(CommonData.usbShowTime)) {
            showTime.setChecked(true);
            // The 12/24 choice is restored only when time is shown; otherwise the radio group
            // keeps whatever the layout preselects.
            if ("1".equals(CommonData.usbDatehour24)) {
                timeFormatBtn.setChecked(true);
            } else {
                timeFormatBtn2.setChecked(true);
            }

        } else {
            showTime.setChecked(false);
        }

        if ("1".equals(CommonData.usbShowDevice)) {
            showDevice.setChecked(true);
        } else {
            showDevice.setChecked(false);
        }

        int index;
        // Stored values are turned back into spinner positions; an unknown value selects the first
        // entry.
        index = getposIndex(CommonData.usbDatepos);
        datePositionSpinner.setSelection(index);

        index = getSizeIndex(CommonData.usbDatesize);
        dateSizeSpinner.setSelection(index);

        index = getColorIndex(CommonData.usbDatecolor);
        dateColorSpinner.setSelection(index);


        index = getSourceIndex(CommonData.usbSource);
        spnsourceSpinner.setSelection(index);
    }


    /**
     * Holds one overlay's settings and converts them to and from a JSON string; mTextSize and
     * mTextColor start at 1 and 8 until parse overwrites them.
     */
    private static class ConfigData {
        int mPosition;
        int mTextSize = 1;
        int mTextColor = 8;
        int mFormat;
        boolean mShow;

        String toJsonString() {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mShow", mShow);
            jsonObject.put("mFormat", mFormat);
            jsonObject.put("mPosition", mPosition);
            jsonObject.put("mTextSize", mTextSize);
            jsonObject.put("mTextColor", mTextColor);
            return jsonObject.toJSONString();
        }

        /**
         * getIntValue gives 0 for a missing key, but getBoolean returns a Boolean, so a missing
         * "mShow" unboxes null and throws NullPointerException.
         */
        void parse(String jsonString) {
            JSONObject jsonObject = JSON.parseObject(jsonString);
            mShow = jsonObject.getBoolean("mShow");
            mFormat = jsonObject.getIntValue("mFormat");
            mPosition = jsonObject.getIntValue("mPosition");
            mTextSize = jsonObject.getIntValue("mTextSize");
            mTextColor = jsonObject.getIntValue("mTextColor");
        }
    }

    /**
     * Linear search returning the index of the first match, or 0 if none; value 2 gives index 2.
     * The three finders below follow the same shape for their tables.
     */
    private int getposIndex(int value) {
        int ret = 0;

        for(int i = 0; i < POS_ARRAY.length; i ++) {
            if (value == POS_ARRAY[i]) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    private int getSizeIndex(int value) {
        int ret = 0;

        for(int i = 0; i < DateSize_ARRAY.length; i ++) {
            if (value == DateSize_ARRAY[i]) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Color.GREEN gives 3; an int missing from the table, such as 0, gives 0, which restores the
     * first colour.
     */
    private int getColorIndex(int value) {
        int ret = 0;

        for(int i = 0; i < COLOR_ARRAY.length; i ++) {
            if (value == COLOR_ARRAY[i]) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    private int getSourceIndex(int value) {
        int ret = 0;

        // Source_ARRAY equals its own indexes, so a stored 1 selects position 1 and anything else
        // selects position 0.
        for(int i = 0; i < Source_ARRAY.length; i ++) {
            if (value == Source_ARRAY[i]) {
                ret = i;
                break;
            }
        }
        return ret;
    }

}
