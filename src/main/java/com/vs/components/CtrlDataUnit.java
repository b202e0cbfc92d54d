/*
 * Renders configured text content as HTML in a text view, applying bold, underline, italic, scaled
 * size and colours. Unlike the timer components, refreshView does not queue another message. A
 * redraw therefore happens once, 1 s after construction, and once more 200 ms after each setdata
 * or changedata call. init runs only from the constructor, so the same root view is kept for the
 * component's whole life.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlalio.model.item.CtrlItem;
import com.zalvebex.main.R;

public class CtrlDataUnit extends BaseComponent{

	/** 刷新页面消息 */
	private static final int REFRESH_VIEW = 2; 
	private CtrlItem txtjson;
	private Activity mActivity;
	private Handler mHandler;
	private DateItem item;
	private String id;
	private String style;
	private Double scale;
	/**
	 * Set and read only through setcorridor and getcorridor.
	 */
	private String corridor;
	
	public CtrlDataUnit(Activity activity, CtrlItem json,double scale)
	{
		mActivity = activity;
		item = new DateItem();
		txtjson = json;
		this.scale=scale;
		mHandler = new Handler() 
	   	{   
	   		@Override
	   		public void handleMessage(Message msg) 
	   		{  
	   			switch (msg.what) 
	   			{
		   			case REFRESH_VIEW:  
		   				refresh();						
		   				break;					
		   			default:   
		   				break;   				
	   			}
	   		}
		};
		init();
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW , 1000);		
	}
	
	public void setSid(String value)
	{
		id = value;
	}
	public void setcorridor(String value) {
		corridor=value;
	}
	public String getcorridor() {
		return corridor;
	}
	
	@Override
	public String getSid()
	{
		return id;
	}
	
	
	private void refresh()
	{
		item.refreshView();
	}
	
	private void init()
	{
	
		mRootView = View.inflate(mActivity, R.layout.txt_layout2, null);	
		item.Txt_tv = (TextView) mRootView.findViewById(R.id.txt_wv);
				
	}
	
	public void stop()
	{  
		if(mHandler != null)
		{
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}
	public void setdata(CtrlItem json,double scale)
	{
		txtjson = json;
		this.scale=scale;
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW , 200);		
	}
	/**
	 * Writes into the CtrlItem passed in earlier, so any other holder of that object also sees the
	 * new content.
	 */
	public void changedata(String divtext) {
		txtjson.divContent=divtext;
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW , 200);		
	}
	/**
	 * Only the refresh message is removed before item is nulled.
	 */
	public void destory()
	{
		if(mHandler != null)
		{
			mHandler.removeMessages(REFRESH_VIEW);
		}
		item =null;
	}
	
		
	private class DateItem{
		
		TextView Txt_tv;
		WebView webView;
		
		@SuppressWarnings("deprecation")
		public void refreshView()
		{
			String boldStyle = "";			
			String underlineStyle = "";			
			// A null style flag counts as off; only "1" turns a style on.
			if (txtjson.boldStyle!=null)
			if(txtjson.boldStyle.equals("1"))
			{
				boldStyle = "<b>";		
			}
			if (txtjson.underlineStyle!=null)
			if(txtjson.underlineStyle.equals("1"))
			{
				underlineStyle = "<u>";			
			}	
			String divText = "<div>"+boldStyle+underlineStyle + txtjson.divContent+"</div>";			
			Txt_tv.setText(Html.fromHtml(divText));
	
			if (txtjson.italicStyle!=null && txtjson.italicStyle.equals("1"))
			{
				// Both branches use the monospace family; only the style changes.
				Txt_tv.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			} else
			{
				Txt_tv.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
			}
			// Scale times fontsize, truncated: 1.5 × 13 = 19.5 gives 19; setTextSize(float) takes
			// scaled-pixel units.
			int textsize=new Double(scale*txtjson.fontsize).intValue();
			Txt_tv.setTextSize(textsize);
			Txt_tv.setTextColor(Color.parseColor(txtjson.txtcolor));
			// transparent must be non-null; "1" clears the background to colour 0, and any other
			// value has bgcolor parsed.
			if(txtjson.transparent.equals("1"))
			{
				Txt_tv.setBackgroundColor(0);
			}else
			{
				Txt_tv.setBackgroundColor(Color.parseColor(txtjson.bgcolor));
			}
		}
	}

	/**
	 * Hide and show toggle the root view that init inflated.
	 */
	public void hide() {
		mRootView.setVisibility(View.GONE);
	}
	
	public void show() {
		mRootView.setVisibility(View.VISIBLE);
	}	
	
	
}
