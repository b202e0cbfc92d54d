/*
 * Base activity that turns numeric key presses into numbers. Each digit is appended to a shared
 * buffer and reported at once through singleKeyDown with the running value. A delayed handler
 * message, rescheduled on every digit, reports the final value through multeKeyDown after two
 * seconds without input and then clears the buffer. Digits are collected only after a listener is
 * registered with setOnNumKeyClickListener; other keys go to the platform. isRunning is true
 * between onCreate and onDestroy.
 */
package com.zalvebex.tl.display.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zalvebex.util.VSLog;

public class ExtBaseActivity extends Activity{

	public boolean isRunning = false;
	private NumKeyClickListener listener = null;
	private boolean numWaiting = false;
	private String TAG = "com.zcmedia.rmay.zcpress.BaseActiveity";
	StringBuilder sb = new StringBuilder();
	/**
	 * What code of the message that ends number entry; handler and onKeyDown must use the same
	 * value so that removeMessages cancels the pending end.
	 */
	private int MSG_NUM_END = 0;
	// Delivers the collected digits as one number once input pauses
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Tracelog("i", "handleMessage "+msg.what);
			if(msg.what == MSG_NUM_END){
				// Example: keys 1 and 2 then a pause give multeKeyDown(12); resetting sb and
				// numWaiting afterwards starts the next number empty.
				if (!TextUtils.isEmpty(sb.toString())) {
					int num = Integer.parseInt(sb.toString());
					listener.multeKeyDown(num);
				}
				sb = new StringBuilder();
				numWaiting = false;
			}
		}
	};
	public WindowManager wm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		isRunning = true;
	}

	public void progressShow(){
	}

	public void progressDismiss() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		Tracelog("i", "onResume aaa");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}
	protected boolean isRunning(){
		return isRunning;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		System.out.println("----------------------keyCode = " + keyCode);
		boolean isHandled = false;
		boolean isNumKey = false;
		if (keyCode == KeyEvent.KEYCODE_0
				|| keyCode == KeyEvent.KEYCODE_1
				|| keyCode == KeyEvent.KEYCODE_2
				|| keyCode == KeyEvent.KEYCODE_3
				|| keyCode == KeyEvent.KEYCODE_4
				|| keyCode == KeyEvent.KEYCODE_5
				|| keyCode == KeyEvent.KEYCODE_6
				|| keyCode == KeyEvent.KEYCODE_7
				|| keyCode == KeyEvent.KEYCODE_8
				|| keyCode == KeyEvent.KEYCODE_9) {
			
			isNumKey = true;
		}
		// Keys are handled only while the buffer holds at most four characters, so a number has up
		// to five digits; once it is full, any key returns false here.
		if (sb.length() <= 4) {
			if (isNumKey && listener != null) {
				numWaiting = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_0:
					sb.append(0);
					break;
				case KeyEvent.KEYCODE_1:
					sb.append(1);
					break;
				case KeyEvent.KEYCODE_2:
					sb.append(2);
					break;
				case KeyEvent.KEYCODE_3:
					sb.append(3);
					break;
				case KeyEvent.KEYCODE_4:
					sb.append(4);
					break;
				case KeyEvent.KEYCODE_5:
					sb.append(5);
					break;
				case KeyEvent.KEYCODE_6:
					sb.append(6);
					break;
				case KeyEvent.KEYCODE_7:
					sb.append(7);
					break;
				case KeyEvent.KEYCODE_8:
					sb.append(8);
					break;
				case KeyEvent.KEYCODE_9:
					sb.append(9);
					break;
				}
				if (!TextUtils.isEmpty(sb.toString())) {
					// The value so far is reported on every digit; leading zeros vanish in
					// parsing, so 0 then 5 reports 0 and then 5.
					int num = Integer.parseInt(sb.toString());
					listener.singleKeyDown(num);
				}
				if (numWaiting) {
					// Dropping the pending message before reposting restarts the two-second
					// window, so the number ends only two seconds after the last digit.
					handler.removeMessages(MSG_NUM_END);
					handler.sendEmptyMessageDelayed(MSG_NUM_END, 2000);
				}
				isHandled = true;
			}else {
				isHandled = super.onKeyDown(keyCode, event);
			}
		}
		
		return isHandled;
	}
	
	public void setOnNumKeyClickListener(NumKeyClickListener listener){
		this.listener = listener;
	}
	public interface NumKeyClickListener {
		public void singleKeyDown(int num);
		public void multeKeyDown(int num);
	}
	public void Tracelog(String cloglevel, String msg) {
		VSLog.Tracelog(cloglevel, TAG, msg);
	}
}
