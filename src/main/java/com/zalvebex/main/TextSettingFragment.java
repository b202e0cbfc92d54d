/*
 * Builds a text-settings screen that edits one TxtItem and previews it live, seeded from the
 * CommonData text values. onCreateView fills the TxtItem, the preview and the spinners. Each
 * spinner selection in onItemSelected writes a value from a fixed table into that same TxtItem and
 * redraws the preview. save then serializes the item with the checkbox state to JSON and posts it
 * to CommonData.handler before dismissing.
 */
package com.zalvebex.main;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.TxtItem;
import com.vs.components.DynamicTxtLayout;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.spinnerAdapter;

import java.util.HashMap;
import java.util.Properties;

public class TextSettingFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    private static final String ITEM_TEXT_CONFIG = "item_text_config";
    private DynamicTxtLayout mPreviewText;
    private Spinner positionSpinner;
    private Spinner colorSpinner;
    private Spinner backgroundSpinner;
    private Spinner sizeSpinner;
    private Spinner speedSpinner;
    private CheckBox showTextCB;
    private Properties mAloneManifestProperties;
    /**
     * Spinner position i maps to entry i of these tables, both when reading a choice and when
     * turning a stored value back into a position.
     */
    int[] TEXT_SIZE_ARRAY = {36,48,60,72};
    String[] TEXT_COLOR_ARRAY = {"#FF0000", "#FFA500", "#FFFF00","#008000","#00FFFF","#00008B","#9932CC","#FFFFFF","#000000"};
    String[] TEXT_SPEED_ARRAY = {"1", "3", "4"};
    /**
     * The same colors as TEXT_COLOR_ARRAY shifted up by one, with "0" at index 0; onItemSelected
     * pairs that first entry with transparent "1".
     */
    String[] BG_COLOR_ARRAY = {"0","#FF0000", "#FFA500", "#FFFF00","#008000","#00FFFF","#00008B","#9932CC","#FFFFFF","#000000"};
    int fontcolor_idx=0;
    int bgcolor_idx=0;
    int fontsize_idx=0;
    int fontspeed_idx=0;
    /**
     * The single item shared by the preview, the spinner callbacks and save; it is created in
     * onCreateView, so save and onItemSelected need that to have run first.
     */
    TxtItem ti;
    public static TextSettingFragment newInstance() {
        TextSettingFragment fragment = new TextSettingFragment();
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_standalone_text_setting, null);
        LinearLayout mainLayout = (LinearLayout) rootLayout.findViewById(R.id.mainLayout);
        //text
        ti = new TxtItem();
        ti.divtext = getString(R.string.testtxt);
        ti.txtmovetype = "1";
        ti.txtmovespeed = CommonData.txtusb_movespeed;
        // Integer.parseInt throws NumberFormatException if the stored size is not a plain integer;
        // "60" gives 60, which getfontsize_idx maps to position 2.
        ti.fontsize = Integer.parseInt(CommonData.txtusb_fontsize);
        ti.bgcolor = CommonData.txtusb_bgcolor;
        ti.txtcolor = CommonData.txtusb_color;
        ti.transparent = CommonData.txtusb_transparent;
        mPreviewText = new DynamicTxtLayout(getActivity(),ti);
        // The preview keeps its own reference to ti and is redrawn through setdata after each
        // change.
        mainLayout.addView(mPreviewText.mRootView,new LinearLayout.LayoutParams(300, 105));

        rootLayout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallBackListener != null){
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
        showTextCB = rootLayout.findViewById(R.id.showTextCB);
        // Only the exact string "1" checks the box; any other value leaves it unchecked.
        if(CommonData.useUsb_Text.equals("1"))
            showTextCB.setChecked(true);
        else showTextCB.setChecked(false);
        positionSpinner = rootLayout.findViewById(R.id.textPosition);
        colorSpinner = rootLayout.findViewById(R.id.textColor);
        spinnerAdapter colorAdapter = new spinnerAdapter(getActivity(), getResources().getStringArray(R.array.date_color));
        colorSpinner.setAdapter(colorAdapter);
        // The listener is attached before setSelection, so a callback for the initial position
        // writes back the value that produced it. When the stored value is absent from the table,
        // the index falls back to 0, and a callback would then replace it with the first entry.
        colorSpinner.setOnItemSelectedListener(this);
        fontcolor_idx = getfontcolor_idx(ti.txtcolor);
        colorSpinner.setSelection(fontcolor_idx);
        backgroundSpinner = rootLayout.findViewById(R.id.textBackground);
        spinnerAdapter text_backgroundAdapter = new spinnerAdapter(getActivity(), getResources().getStringArray(R.array.text_background));
        backgroundSpinner.setAdapter(text_backgroundAdapter);
        backgroundSpinner.setOnItemSelectedListener(this);
        bgcolor_idx = getfontbgcolor_idx(ti.bgcolor);
        backgroundSpinner.setSelection(bgcolor_idx);
        sizeSpinner = (Spinner) rootLayout.findViewById(R.id.textSize);
        spinnerAdapter dataAdapter = new spinnerAdapter(getActivity(), getResources().getStringArray(R.array.date_size));
        sizeSpinner.setAdapter(dataAdapter);
        sizeSpinner.setOnItemSelectedListener(this);
        fontsize_idx = getfontsize_idx(ti.fontsize);
        sizeSpinner.setSelection(fontsize_idx);
        speedSpinner = rootLayout.findViewById(R.id.textSpeed);
        spinnerAdapter text_speedAdapter = new spinnerAdapter(getActivity(), getResources().getStringArray(R.array.text_speed));
        speedSpinner.setAdapter(text_speedAdapter);
        speedSpinner.setOnItemSelectedListener(this);
        fontspeed_idx = getfontspeed_idx(ti.txtmovespeed);
        speedSpinner.setSelection(fontspeed_idx);
        reset();
        return  rootLayout;
    }

    /**
     * Each of the four lookups scans its table linearly and returns the first matching index, or 0
     * when nothing matches; a null string argument throws NullPointerException from equals.
     */
    private int  getfontspeed_idx(String speed){
        int ret=0;
        for( int i=0;i< TEXT_SPEED_ARRAY.length;i++){
            if(speed.equals(TEXT_SPEED_ARRAY[i])){
                ret = i;
                break;
            }
        }
        return ret;
    }
    private int  getfontsize_idx(int size){
        int ret=0;
        for( int i=0;i< TEXT_SIZE_ARRAY.length;i++){
            if(size==TEXT_SIZE_ARRAY[i]){
                ret = i;
                break;
            }
        }
        return ret;
    }
    private int  getfontcolor_idx(String color){
        int ret=0;
        for( int i=0;i< TEXT_COLOR_ARRAY.length;i++){
            if(color.equals(TEXT_COLOR_ARRAY[i])){
                ret = i;
                break;
            }
        }
        return ret;
    }

    private int  getfontbgcolor_idx(String color){
        int ret=0;
        for( int i=0;i< BG_COLOR_ARRAY.length;i++){
            if(color.equals(BG_COLOR_ARRAY[i])){
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * The map carries the checkbox as "1" or "0" plus six fields copied from ti. It is turned into
     * JSON and sent under the bundle key "msgbody" with what = 109. The message is posted before
     * the dismiss callback, so it is sent even if no listener is set.
     */
    private void save() {

            HashMap<String,Object> Textparams = new HashMap<>();
            if (showTextCB.isChecked())
                   Textparams.put("useText", "1");
            else   Textparams.put("useText", "0");
            Textparams.put("txtmovetype",  ti.txtmovetype);
            Textparams.put("txtmovespeed", ti.txtmovespeed);
            Textparams.put("fontsize",ti.fontsize);
            Textparams.put("bgcolor",ti.bgcolor);
            Textparams.put("txtcolor",ti.txtcolor);
            Textparams.put("transparent",ti.transparent);
            String msgbody = ADCMQTool.map2JSON(Textparams);
            Message message = Message.obtain();               // 打包数据到消息体
            message.what = 109;
            Bundle bundle = new Bundle();
            bundle.putString("msgbody", msgbody);
            message.setData(bundle);
            CommonData.handler.sendMessage(message);// 发送消息到handler

        if(mCallBackListener != null){
            mCallBackListener.onDismiss();
        }
    }

    private void reset() {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the spinner's view id; positionSpinner never gets this listener, so it has
        // no case.
        switch (parent.getId()){
            case R.id.textBackground:
                // Any real color (position above 0) makes the item opaque; position 3 gives
                // transparent "0" and bgcolor BG_COLOR_ARRAY[3].
                if(position>0)
                    ti.transparent = "0";
                else  ti.transparent = "1";
                ti.bgcolor = BG_COLOR_ARRAY[position];
                mPreviewText.setdata(ti);
                break;
            case R.id.textColor:
                ti.txtcolor = TEXT_COLOR_ARRAY[position];
                mPreviewText.setdata(ti);
                break;
            case R.id.textSize:
                ti.fontsize = TEXT_SIZE_ARRAY[position];
                mPreviewText.setdata(ti);
                break;
            case R.id.textSpeed:
                ti.txtmovespeed = TEXT_SPEED_ARRAY[position];
                mPreviewText.setdata(ti);
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
