/*
 * Hosts a VideoPlayer inside an inflated frame layout and reloads it whenever its data changes.
 * Each data change cancels any pending REFRESH_VIEW and posts a new one. On first use, handling
 * that message creates the player and adds it to the layout with a tap handler. Later refreshes
 * pass the current MixItem and Runtime to the existing player, and init(0) is called on it every
 * time.
 */
package com.vs.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSONArray;
import com.zalvebex.main.R;
import com.zalvebex.main.VideoPlayer;
import com.zalvebex.util.CommonData;

public class VideoUnit extends BaseComponent {
    private static final int REFRESH_VIEW = 2;
    private static final int Hide_VIEW = 3;
    private String id;
    private Activity mActivity;
    long stime;
    int imgwidth;
    int imgheight;
    private ImageItem item;
    private MixItem imgjson;
    private Handler mHandler;
    int lastwidth = 0;
    int lastheight = 0;
    private String filename;
    int Runtime = 0;
    public int restoretime;
    private int currentIndex = 0;
    private int lastIndex = 0;
    int delay;
    private String LastTime = "";
    Bitmap bitmap;
    Context ct;
    private String gif = "";


    public VideoUnit(Context mActivity, MixItem imgjson, int Runtime) {
        this.ct = mActivity;
        item = new ImageItem();
        this.imgjson = imgjson;
        this.Runtime = Runtime;
        // Bound to the constructing thread's Looper, so refreshes and all player changes run on
        // that thread.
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
        // The first refresh, which builds the player, runs 100 ms after construction.
        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 100);
    }

    @Override
    public String getSid() {
        return id;
    }

    @Override
    public void setSid(String Sid) {
        this.id = Sid;
    }


    @Override
    public void setdata(MixItem json, int Runtime) {
        stime = stime;
        this.imgjson = json;
        this.Runtime = Runtime;
        delay = 0;
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }
        mHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    @Override
    public void setTouchdata(JSONArray touchdata) {
        // Refreshes only when the new list differs from the current one; imgjson.curimglist must
        // be non-null here.
        if (!imgjson.curimglist.equals(touchdata)) {
            imgjson.curimglist = touchdata;

            delay = 0;
            if (mHandler != null) {
                mHandler.removeMessages(REFRESH_VIEW);
            }
            mHandler.sendEmptyMessage(REFRESH_VIEW);

        }
    }





    @Override
    public void stop() {
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }
    }

    private void refresh() {
        item.refreshView();
    }


    private void init() {
        mRootView = View.inflate(ct, R.layout.videoimg_layout, null);
        item.videoimgLayout = (FrameLayout) mRootView.findViewById(R.id.videoimgLayout);
    }

    private class ImageItem {
        VideoPlayer vp1;
        ImageView Image_Iv;
        FrameLayout videoimgLayout;

        public void playvideo() {
            // The player is built once and kept. Because the tap handler reads the outer imgjson
            // field, a tap uses whatever data is current at tap time, not the data at creation.
            if (vp1 == null) {
                vp1 = new VideoPlayer(ct, imgjson, Runtime);
                vp1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no touchlist a tap does nothing. Otherwise the list, wrapped in a
                        // touchlist object string, is sent to CommonData.handler as message 85.
                        if (imgjson.touchlist != null) {
                            Message m = Message.obtain();
                            m.what = 85;
                            Bundle bd = new Bundle();
                            bd.putString("touchlist", "{'touchlist':" + imgjson.touchlist.toJSONString() + "}");
                            m.setData(bd);
                            CommonData.handler.sendMessage(m);
                        }
                    }
                });
                videoimgLayout.addView(vp1);
            } else {
                vp1.setdata(imgjson, Runtime);
            }
            // init is called with 0 on every refresh, whether the player was just created or only
            // given new data.
            vp1.init(0);
        }

        public void refreshView() {
            playvideo();
        }
    }

    /**
     * After this item is null, so no refresh may run; pending ones are removed first.
     */
    public void destory() {
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }
        if (item != null) {
            item = null;
        }
    }

    @Override
    public void nextplay() {
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }
        mHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    @Override
    public void lastplay() {
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }
        // When the list has more than one entry, steps currentIndex back by two with wrap-around.
        // Size 5 and index 1 give 1 + 5 - 2 = 4, and index 3 gives 1. A one-entry list keeps its
        // index. Either way an immediate refresh follows.
        if (imgjson.curimglist.size() == 1) {

        } else {
            if (currentIndex < 2) {
                currentIndex = currentIndex + imgjson.curimglist.size();
            }
            currentIndex = currentIndex - 2;
        }
        mHandler.sendEmptyMessage(REFRESH_VIEW);
    }
}
