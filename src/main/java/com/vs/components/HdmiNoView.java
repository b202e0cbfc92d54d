/*
 * Shows a fixed "not supported" text from the string resources in a ZcTextView, in place of an
 * HDMI picture. It uses the same Handler cycle as the other components: the constructor inflates
 * the layout and schedules the first refresh after one second, and setdata stores a new item,
 * clears all pending messages and callbacks, and reschedules after 200 ms. The stored HdmiItem is
 * not read when rendering.
 */
package com.vs.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renlalio.model.item.HdmiItem;
import com.zalvebex.main.R;

public class HdmiNoView extends BaseComponent{
	
	private static final int REFRESH_VIEW = 0x02;

	private Activity mActivity;

	private DateItem item;
	
	private Handler mHandler;
	
	private HdmiItem  dtJson;
	
	private String id;
	
	private int    pos =-1;	
	int current = 0;
	String inputid;
	
	public HdmiNoView(Activity activity,HdmiItem json) {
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
		mRootView = View.inflate(mActivity, R.layout.txt_layout3, null);
		item.tv_view   = (ZcTextView)mRootView.findViewById(R.id.txt_wv);

	}
	
	@Override
	public void stop(){
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}
	
	
	public void setdata(HdmiItem json){
		this.dtJson   = json;
        if(mHandler != null){
        	// Clearing everything first keeps a burst of setdata calls down to a single refresh.
        	mHandler.removeCallbacksAndMessages(null);
        }
       mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,200);
	}
	
	public void destory(){
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		// destory clears all callbacks, not just refresh messages as stop does, and drops the
		// holder.
		pos =-1;	
		item = null;
	}
	private class DateItem {
		// 各种组件的刷新在这里进行
		ZcTextView  tv_view;
	
		public void refreshView() {
			playNoHdmi();
		}

		private void playNoHdmi(){
			// The count is the text length plus one, so a five-character message gives 6; it is
			// set before the text itself.
			tv_view.setTextCount(mActivity
					.getResources()
					.getString(R.string.nosupport)
					.length()+1);
			tv_view.setText(mActivity
					.getResources()
					.getString(R.string.nosupport));
		}
	}
}
