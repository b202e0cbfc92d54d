/*
 * Plays a configured HDMI input inside a TvView. initData asks the TvInputManager for all inputs
 * (only on API 24 and up) and stores the id of the HDMI-type input whose label matches the
 * configured port in inputid. The refresh, scheduled by the Handler after 1000 ms at construction
 * or 200 ms after setdata, tunes the TvView to that input's passthrough channel and does nothing
 * if no input matched. setdata clears inputid before rescanning, so an id from the previous port
 * is never reused.
 */
package com.vs.components;

import android.app.Activity;
import android.content.Context;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;

import java.util.List;

import com.renlalio.model.item.HdmiItem;
import com.zalvebex.main.R;

public class HdmiView extends BaseComponent{
	
	private static final int REFRESH_VIEW = 0x02;

	private Activity mActivity;

	private DateItem item;
	
	private Handler mHandler;
	
	private HdmiItem  dtJson;
	
	private String id;
	
	private int    pos =-1;	
	int current = 0;
	String inputid;
	
	public HdmiView(Activity activity,HdmiItem json) {
		this.mActivity = activity;
		item = new DateItem();
		this.dtJson   = json;
		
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
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,1000);
	}
	
	@Override
	public void setSid(String id){
		this.id = id;
	}
	@Override
	public String getSid(){
		return id;
	}
	private void refresh() {
		item.refreshView();
	}

	private void init() {
		mRootView = View.inflate(mActivity, R.layout.hdmi_layout, null);
		item.tv_view  = (TvView) mRootView.findViewById(R.id.tv_view);
		initData();

	}
	// 查找标签与配置的HDMI端口号一致的输入源
	private void initData(){
		TvInputManager inputManager = (TvInputManager) mActivity.getSystemService(Context.TV_INPUT_SERVICE);
		// Without the service or on an older API level, inputid stays null and refreshView never
		// tunes.
		if (inputManager != null && Build.VERSION.SDK_INT>=24) {
			List<TvInputInfo> tvInputInfos = inputManager.getTvInputList();
			for (TvInputInfo tvInputInfo : tvInputInfos) {
				if(tvInputInfo.getType() == TvInputInfo.TYPE_HDMI){
					// Port 2, for example, requires the label "HDMI2"; when several inputs match,
					// the last one in the list wins.
					if(("HDMI"+dtJson.portnumber).equals(tvInputInfo.loadLabel(mActivity))){
						inputid = tvInputInfo.getId();
					}
					Log.i("HdmiView","id 信号源 :"+tvInputInfo.getId()+"---label:"+tvInputInfo.loadLabel(mActivity));
				}
			}
		}
	}
	@Override
	public void stop(){
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}
	
	
	public void setdata(HdmiItem json){
		this.dtJson   = json;
		// Reset before the rescan so a port with no matching input leaves nothing to play.
		inputid = null;
		initData();
        if(mHandler != null){
        	mHandler.removeCallbacksAndMessages(null);
        }
       mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,200);
	}
	
	public void destory(){
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		pos =-1;	
		item = null;
	}
	private class DateItem {
		// 各种组件的刷新在这里进行
		TvView  tv_view;
	
		public void refreshView() {
			// Both the API level and a found input are required before tuning.
			if(Build.VERSION.SDK_INT >= 24 && inputid != null){
			 	playHdmi(inputid);
			}
		}
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		private void playHdmi(String TvKey){
			Log.i("HdmiView","playHdmi :"+TvKey);
			// Resetting drops the current session before tuning to the new input.
			tv_view.reset();
			// A passthrough channel URI lets tune play the input directly, with no channel lookup.
			Uri channelsUri = TvContract.buildChannelUriForPassthroughInput(TvKey);
			tv_view.tune(TvKey,channelsUri);
		}
	}
}
