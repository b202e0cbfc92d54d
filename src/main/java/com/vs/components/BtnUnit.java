/*
 * A touch button unit that inflates an image view. When tapped, it forwards the current item's
 * touchlist to CommonData.handler as message 85, with the list wrapped in a "touchlist" JSON
 * string in the bundle. setdata swaps the item, so later taps send the new list.
 */
package com.vs.components;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSONObject;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;

public class BtnUnit extends BaseComponent {
    private MixItem imgjson;
    private String id;

    JSONObject js;
    ImageView imv;
    private Activity mActivity;
    public int restoretime;

    public BtnUnit(Activity activity, MixItem json) {
        this.mActivity = activity;
        this.imgjson = json;
        initView();
    }

    @Override
    public String getSid() {
        return id;
    }

    @Override
    public void setSid(String value) {
        this.id = value;
    }

    @Override
    public void setdata(MixItem json, int runtime, long stime, int width,
                        int height) {
        // Only the item is replaced; the view stays as it is, and the next tap reads the new
        // touchlist.
        this.imgjson = json;
    }

    //视图
    private void initView() {
        mRootView = View.inflate(mActivity, R.layout.btn_touch_layout, null);
        imv = (ImageView) mRootView.findViewById(R.id.btnView);
        imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping does nothing when the item has no touchlist.
                if (imgjson.touchlist != null) {
                    Message message = Message.obtain();
                    message.what = 85;
                    Bundle bundle = new Bundle();
                    // Builds an object string such as "{'touchlist':[...]}" around the array's
                    // JSON text.
                    bundle.putString("touchlist", "{'touchlist':" + imgjson.touchlist.toJSONString() + "}");
                    message.setData(bundle);
                    CommonData.handler.sendMessage(message);
                }
            }
        });
    }

    public void destory() {
    }

}
