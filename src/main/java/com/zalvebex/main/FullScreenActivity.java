/*
 * Shows one item full screen, a mix item, a text item or a web page chosen by the "type" extra,
 * and closes it when a screen corner is tapped or, if "restore" is positive, after that many
 * seconds. onCreate copies the extras into the fields and arms the timed close on mHandler. It
 * then calls initview, which adds the one content view and lays the corner touch areas over it.
 * close and onDestroy both drop any queued Close message, so the timer cannot act after the screen
 * has ended.
 */
package com.zalvebex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.renlalio.model.item.MixItem;
import com.renlalio.model.item.NewTxtItem;
import com.renlalio.model.item.WebPageItem;
import com.vs.components.BaseComponent;
import com.vs.components.TxtUnit2;
import com.vs.components.WebPageUnit;
import com.zalvebex.util.CommonData;

public class FullScreenActivity extends Activity implements View.OnClickListener{

	private static final int Close = 2;
	private Handler mHandler;
	public static boolean refreshView  = false;
	private AbsoluteLayout defaultlayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		type = bundle.getInt("type");
		
		switch(type){
			case 0:
				mi =(MixItem) bundle.get("data");
				index = bundle.getInt("index");
				restore = bundle.getInt("restore");
				break;
			case 1:
				ni =(NewTxtItem) bundle.get("data");
				restore = bundle.getInt("restore");
				break;
			case 2:
				wi =(WebPageItem) bundle.get("data");
				restore = bundle.getInt("restore");
				break;
		}
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case Close:
					close();
					break;
				default:break;
				}
			}
		};
		// restore counts seconds, so restore 5 posts Close 5000 ms later; a value of 0 or less
		// means no timed close, and getInt gives 0 when the extra is absent.
		if(restore > 0)mHandler.sendEmptyMessageDelayed(Close,restore * 1000);
		setContentView(R.layout.diffrentdisplay);
		initview();
	}
	
	/**
	 * Removes a still-queued Close before finishing, so an early close leaves no timer behind.
	 */
	private void close() {
		if(mHandler != null)
		mHandler.removeMessages(Close);
		finish();
	}

	int type = 0;
	MixItem mi = null;
	NewTxtItem ni = null;
	WebPageItem wi = null;
	int index = 0;
	/**
	 * Every type 0 to 2 overwrites this; any other type keeps -1 and gets no timed close.
	 */
	int restore = -1;

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending Close so the handler does not call close after the activity is gone.
		if(mHandler != null)
		mHandler.removeMessages(Close);
		super.onDestroy();
	}

	private void initview() {
		defaultlayout =(AbsoluteLayout)findViewById(R.id.screen2id);
		int x = 0;
		int y = 0;
		int width = CommonData.m_ScreenWidth;
		int height = CommonData.m_ScreenHeight;
		// The content fills the whole screen from (0,0), using the sizes kept in CommonData rather
		// than the layout's measured size.
		AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width , height , x, y);
		switch(type){
		case 0:
			VideoMixPlayer2 vp1 = new VideoMixPlayer2(this, mi, index ,width ,height ,System.currentTimeMillis());
			defaultlayout.addView(vp1.mRootView , lp1);
			break;
		case 1:
			TxtUnit2 TxtView = new TxtUnit2(this,ni,1.0);
			defaultlayout.addView(TxtView.mRootView , lp1);
			break;
		case 2:
			BaseComponent BaseView = new WebPageUnit(this,wi);
			defaultlayout.addView(BaseView.mRootView , lp1);
			((WebPageUnit)BaseView).delayRefresh();
			break;
		}

		// The corner areas are added after the content, so they are drawn over it and are
		// hit-tested before it.
		showTouch(this);
		defaultlayout.requestFocus();
	}

	// Invisible 50x50 touch areas in the four corners that close the screen when tapped
	private void showTouch(Context m_Context) {
		ImageView imv_lt= new ImageView(m_Context);
		ImageView imv_lb= new ImageView(m_Context);
		ImageView imv_rt= new ImageView(m_Context);
		ImageView imv_rb= new ImageView(m_Context);
		imv_lt.setOnClickListener(this);
		imv_lb.setOnClickListener(this);
		imv_rt.setOnClickListener(this);
		imv_rb.setOnClickListener(this);
		
		int x =0;
		int y =0;
		AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(50 , 50 , x, y);
		defaultlayout.addView(imv_lt , lp1);
		
		// x and y are reused, so each step moves one coordinate; on a 1920x1080 screen the areas
		// sit at (0,0), (0,1030), (1870,1030) and (1870,0).
		y = CommonData.m_ScreenHeight - 50;
		AbsoluteLayout.LayoutParams lp11 = new AbsoluteLayout.LayoutParams(50 , 50 , x, y);
		defaultlayout.addView(imv_lb , lp11);
		
		x = CommonData.m_ScreenWidth - 50;
		AbsoluteLayout.LayoutParams lp12 = new AbsoluteLayout.LayoutParams(50 , 50 , x, y);
		defaultlayout.addView(imv_rb , lp12);
		
		y = 0;
		AbsoluteLayout.LayoutParams lp13 = new AbsoluteLayout.LayoutParams(50 , 50 , x ,y);
		defaultlayout.addView(imv_rt , lp13);
	}
}
