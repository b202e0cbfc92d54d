/*
 * A WebView that scrolls its content upward by a fixed step every 40 ms and jumps back to the top
 * near the end. setRoll starts or stops the loop, and scrollToBottom keeps it going by re-posting
 * REFRESH_VIEW to itself.
 */
package com.vs.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.zalvebex.util.CommonData;

/**
 * 底部滚动文字
 */
public class BottomWebView extends WebView {
	private int roll = 0;
	private Handler mHandler = null;
	private int y = 0;
	private int h = 0;
	private static final int REFRESH_VIEW = 2;
	
	public BottomWebView(Context context) {
		super(context);
		initHandle();
	}
	private void initHandle(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_VIEW:
					scrollToBottom();
					break;
				default:
					break;

				}

			}
		};
	}
	

	public void setRoll(int roll) {
		if(mHandler==null){
			initHandle();
		}
		this.roll = roll;
		// The content height is measured only here, once per setRoll call.
		h = computeVerticalScrollRange();
		mHandler.removeMessages(REFRESH_VIEW);
		// A roll of zero or less only cancels the pending message, which stops the loop.
		if(roll>0){
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);}
	}
	public void scrollToBottom(){
		mHandler.removeMessages(REFRESH_VIEW);
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 40);
		y = getScrollY();
		scrollTo(0, y+=roll);
		// E.g. with h 3000 and screen height 1080, scrolling wraps to 0 once y reaches 1970.
		if(y>= h-CommonData.m_ScreenHeight+50) {
			y = 0;
			scrollTo(0, y);
		}
	}

}
