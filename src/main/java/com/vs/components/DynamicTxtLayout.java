/*
 * Inflates a text panel whose WebView renders HTML built from a TxtItem, either plain or wrapped
 * in a marquee that scrolls left, right or up. Every render goes through a main-thread Handler:
 * the constructor schedules the first refresh after one second, and setdata or changedata replace
 * or edit the item and schedule another after 200 ms. A click on the WebView forwards the item's
 * touch list as a JSON string to the shared CommonData handler. stop and destory cancel pending
 * refreshes, and destory also drops the view holder.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.renlalio.model.item.TxtItem;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;

public class DynamicTxtLayout {
	
	private static final int REFRESH_VIEW = 0x02;
	
	public View mRootView;

	private Activity mActivity;

	private DateItem item;
	
	private Handler mHandler;
	
	private TxtItem txtjson;
	
	private String id;
	private String style;
	
	public DynamicTxtLayout(Activity activity,TxtItem json) {
		this.mActivity = activity;
		item = new DateItem();
		this.txtjson   = json;
		// A Handler built without a Looper binds to the calling thread's looper, so the
		// constructor must run on a looper thread such as the UI thread, where refreshView touches
		// views.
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
		// init must run first so that item.webView exists when this refresh fires.
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,1000);
	}
	
	public void setSid(String id){
		this.id = id;
	}
	public String getSid(){
		return id;
	}
	private void refresh() {
		item.refreshView();
	}

	private void init() {
		mRootView = View.inflate(mActivity, R.layout.txt_layout, null);
		item.webView = (WebView)mRootView.findViewById(R.id.txt_wv);
		item.webView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clicks send nothing when touchlist is null; otherwise the payload is the list
				// wrapped as {'touchlist':...} with single quotes, sent with what 85.
				if(txtjson.touchlist != null){
					Message msg  = Message.obtain();
					Bundle bundle = new Bundle();
					msg.what     = 85;
					bundle.putString("touchlist", "{\'touchlist\':"+txtjson.touchlist.toJSONString()+"}");	
					msg.setData(bundle);					
					CommonData.handler.sendMessage(msg);	
				}
					
			}
		});
	}
	
	public void stop(){
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}
	
	public void setdata(TxtItem txtinfo){
		this.txtjson = txtinfo;
		// Colour 0 is fully transparent; the refresh then applies the item's real background.
		item.webView.setBackgroundColor(0);
        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,200);
	}
	
	public void changedata(String divtext){
		// Edits the current item in place, so txtjson must already be set.
		txtjson.divtext = divtext;
        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,200);
	}
	
	public void destory(){
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_VIEW);
		}
		item = null;
	}
	private class DateItem {
		// 各种组件的刷新在这里进行
		WebView  webView;
		

		public void refreshView() {
			String CSS_STYLE ="";
			String marqueetxt="";
			// Speed settings "1" to "5" map to scrollAmount 1, 4, 7, 10, 13, that is 1+3*(n-1);
			// for example "3" gives 7, and any other value keeps 1.
			int movespeed     =1;
            
			if(txtjson.txtmovetype != null){
				if(txtjson.txtmovespeed != null){
				    if(txtjson.txtmovespeed.equals("1")){
				    	movespeed = 1;
				    }else if(txtjson.txtmovespeed.equals("2")){
				    	movespeed = 4;
				    }else if(txtjson.txtmovespeed.equals("3")){
				    	movespeed = 7;
				    }else if(txtjson.txtmovespeed.equals("4")){
				    	movespeed = 10;
				    }else if(txtjson.txtmovespeed.equals("5")){
				    	movespeed = 13;
				    }
				}
				// A move type other than "0" to "3" leaves marqueetxt empty, so only the style is
				// loaded; a null move type shows divtext plainly.
				if(txtjson.txtmovetype.equals("0")){//无动画
					marqueetxt = txtjson.divtext;
				}else if(txtjson.txtmovetype.equals("1")){//向左
					marqueetxt = "<marquee direction=\'left\' scrollAmount=\'"+movespeed+"\' scrollDelay=\'50\' >"+txtjson.divtext+"</marquee>";
				}else if(txtjson.txtmovetype.equals("2")){//向右
					marqueetxt = "<marquee direction=\'right\' scrollAmount=\'"+movespeed+"\' scrollDelay=\'50\' >"+txtjson.divtext+"</marquee>";
				}else if(txtjson.txtmovetype.equals("3")){//向上
					marqueetxt = "<marquee direction=\'up\' scrollAmount=\'"+movespeed+"\' scrollDelay=\'50\' >"+txtjson.divtext+"</marquee>";

				}
			}else{
				marqueetxt = txtjson.divtext;
			}
			// The view stays hidden while its settings and content change, and is shown again at
			// the end.
			webView.setVisibility(View.GONE);
			webView.getSettings().setJavaScriptEnabled(true);
			// The * selector applies txtcolor to every element, including the marquee.
			CSS_STYLE="<style>*{color:"+txtjson.txtcolor+"}</style>";
			// fontsize is parsed as a double and truncated, so "16.8" gives 16; a non-numeric
			// string throws NumberFormatException.
			Double fontsize1 = Double.valueOf(txtjson.fontsize);
			int fontsize2 = fontsize1.intValue();
			webView.getSettings().setDefaultFontSize(fontsize2);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.loadDataWithBaseURL(null, CSS_STYLE+marqueetxt,"text/html", "utf-8",null);

			// Color.parseColor throws IllegalArgumentException when bgcolor cannot be parsed, so a
			// non-transparent item needs a valid colour string.
			if(txtjson.transparent.equals("1")){
				webView.setBackgroundColor(0);
			}else{
				webView.setBackgroundColor(Color.parseColor(txtjson.bgcolor));
			}
			
			webView.setVisibility(View.VISIBLE); 
		}
	}
}
