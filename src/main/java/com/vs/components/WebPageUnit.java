/*
 * Shows a rotating list of web pages in a WebView with an optional home/back/forward/reload
 * toolbar. The constructor builds the view and its settings in init, then posts REFRESH_VIEW. Each
 * refresh takes the entry at currentIndex, loads its URL when it differs from the last fully
 * loaded one (or when forced), and reposts REFRESH_VIEW after that entry's display time.
 * Navigation through links or the toolbar calls Webview_reset, which restarts that wait. lasturl
 * is shared by the rotation code and the WebView callbacks: a completed load sets it and an error
 * clears it.
 */
package com.vs.components;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.WebPageItem;
import com.zalvebex.main.R;
import com.zalvebex.util.VSLog;

public class WebPageUnit extends BaseComponent implements View.OnClickListener
{
	private Activity mActivity;
	private DateItem item;
	private WebPageItem webjson;
	private static final int REFRESH_VIEW = 2,REFRESH_VIEW_FORCE=3;
	private static final int delayReload = 4;//2分钟后强制刷新网页
	private String id;
	private Handler mHandler;
	public WebPageUnit(Activity context,WebPageItem json)
	{
		mActivity = context;
		item = new DateItem();
		webjson = json;
		// Every timed step runs through this main-thread handler: REFRESH_VIEW rotates normally,
		// REFRESH_VIEW_FORCE reloads even an unchanged URL, and delayReload reloads the current
		// page.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case REFRESH_VIEW:
						WebPageUnit.this.refresh();
						break;
					case REFRESH_VIEW_FORCE:
						WebPageUnit.this.refresh_force();
						break;
					case delayReload:
							VSLog.Tracelog("刷新网页强制");
							item.webView.reload();
							Webview_reset();
						
						break;

				}
			}

		};

		// init must run before the first message is handled, because refreshView uses the WebView,
		// the toolbar layout and webSettings that init creates.
		init();
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
		
		if(delay2min_refresh==true)
			mHandler.sendEmptyMessageDelayed(delayReload, 2*60*1000);//刷新网页强制
	}

	@Override
	public String getSid()
	{
		return id;
	}

	@Override
	public void setSid(String value)
	{
		id = value;
	}

	/**
	 * Forces a reload of the current entry after 200 ms, even if its URL equals lasturl.
	 */
	public void delayRefresh()
	{
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW_FORCE, 200);
	}

	private void refresh_force(){
		this.item.refreshView(true);
	}
	
	private void refresh()
	{
		this.item.refreshView(false);
	}
	Button btn_home;
	Button btn_pre;
	Button btn_next;
	Button btn_refresh;
	
	WebSettings webSettings;
	
	private void init()
	{
		mRootView = View.inflate(mActivity, R.layout.webview_layout, null);
		item.ll_webview=(LinearLayout)mRootView.findViewById(R.id.ll_webview);
		item.ll_tool=(LinearLayout)mRootView.findViewById(R.id.ll_tool);
		// The WebView is added in code rather than from the layout, and destory removes and
		// destroys it.
		item.webView=new BottomWebView(mActivity.getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		item.webView.setLayoutParams(params);
		item.ll_webview.addView(item.webView);
		webSettings=item.webView.getSettings();
		
		 webSettings.setJavaScriptEnabled(true);
		 
		 String lwv=webjson.wideViewPort;
		 
		 // A missing wideViewPort counts as "1", which turns on the wide viewport and overview
		 // mode.
		 if(lwv==null){//没有该参数时赋默认值
			 lwv="1";
		 }
	         
		 if("1".equals(lwv)){//自适应,应用最佳质量
	        	webSettings.setUseWideViewPort(true);
	            webSettings.setLoadWithOverviewMode(true);
	        }else{//不自适应,应用比较流畅的分辨率
	        	webSettings.setUseWideViewPort(false);
	            webSettings.setLoadWithOverviewMode(false);
	        }
		 
	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	        
	        webSettings.setSupportZoom(true);
	        webSettings.setBuiltInZoomControls(true);
	        webSettings.setDisplayZoomControls(true);
	         
	        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	        webSettings.setAllowFileAccess(true);
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	        webSettings.setLoadsImagesAutomatically(true); 
	        webSettings.setDefaultTextEncodingName("utf-8");
	        webSettings.setDomStorageEnabled(true);
	        webSettings.setMediaPlaybackRequiresUserGesture(false);
		 
	        item.webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Links open in this same WebView instead of leaving the app, and Webview_reset
        		// gives the new page a full display period before the next rotation.
        		view.loadUrl(url);
        		VSLog.Tracelog("刷新网页9");
        		Webview_reset();
        		return true;
        	}
        	
        	@Override 
    		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    			// Pages with certificate errors are not loaded, because the SSL handler cancels
    			// the request.
    			handler.cancel(); 
    		} 
        	
        	@Override
          public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        		// Clearing lasturl makes the next rotation reload this URL even when the list
        		// holds only this entry.
        		lasturl="";
        		VSLog.Tracelog("刷新网页10");
        		super.onReceivedError(view, request, error);
          }
        });
	    
	        item.webView.setWebChromeClient(new WebChromeClient(){
	    		@Override
	    		public void onProgressChanged(WebView view, int newProgress) {
	    			// lasturl is updated only when progress reaches 100, so a page that never
	    			// finishes loading is requested again on the next rotation.
	    			if(newProgress==100){
	    				 lasturl=view.getUrl();
	    				 
	    				 VSLog.Tracelog(view.getUrl()+"刷新网页11");
	    			}else{
	    				VSLog.Tracelog(view.getUrl()+"刷新网页12");
	    			}
	    		}
			});
		
		btn_home=(Button)mRootView.findViewById(R.id.btn_home);
		btn_pre=(Button)mRootView.findViewById(R.id.btn_pre);
		btn_next=(Button)mRootView.findViewById(R.id.btn_next);
		btn_refresh=(Button)mRootView.findViewById(R.id.btn_refresh);
		
		btn_home.setOnClickListener(this);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		
	}
	
	/**
	 * Index of the next entry to show. refreshView increments it after each display and reduces it
	 * modulo the list size before each use.
	 */
	private int currentIndex=0;
	private String lasturl="";
	/**
	 * URL of the entry now being rotated. The home button returns to it after the user has browsed
	 * away.
	 */
	private String homeurl="";
	
	/**
	 * Display time of the current entry in ms, as stored by refreshView. It stays 0 until the
	 * first successful refresh.
	 */
	long lastdelay = 0;
	boolean delay2min_refresh=false;
	
	/**
	 * Restarts the rotation timer with the full period of the current entry. It does nothing
	 * before the first refresh has set lastdelay.
	 */
	private void Webview_reset(){
		if(lastdelay>0){
			mHandler.removeMessages(REFRESH_VIEW);
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,lastdelay*60);
		}
	}
	
	@Override
	public void stop(){
		if(mHandler!=null){
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}
	
	public void setdata(WebPageItem json){//设置这个区后的播放数据
		webjson = json;
		if(mHandler!=null){
			// Clears every pending message, including a queued delayReload, so the old schedule
			// cannot run against the new data.
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW_FORCE, 200);
	}

	public void destory()
	{
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
		
		if(item.webView!=null){
			ViewParent parent=item.webView.getParent();
			if(parent!=null)((ViewGroup)parent).removeView(item.webView);
			item.webView.removeAllViews();
			item.webView.destroy();
			item.webView=null;
		}
    	item=null;
	}
	
	@Override
	public void hide(){
		super.hide();
	}
    
    @Override
	public void show(){
		super.show();
	}

	/**
	 * currentIndex already points one past the shown entry, so moving back two and then calling
	 * nextplay shows the previous one. With 3 entries and entry 0 showing, currentIndex is 1, so
	 * it becomes 1+3-2=2 and the last entry is shown.
	 */
	@Override
	public void lastplay() {
		if(webjson.curimglist.size()>1){
			if(currentIndex<2)currentIndex+=webjson.curimglist.size();
			currentIndex-=2;
		}
		nextplay();
	}

	@Override
	public WebPageItem getCurrentData() {
		return webjson;
	}

	/**
	 * Replaces any pending rotation with one 100 ms away.
	 */
	@Override
	public void nextplay() {
		if(mHandler!=null){
			mHandler.removeMessages(REFRESH_VIEW);
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 100);	
		}
	}

	/**
	 * Holds the views of the unit and performs one rotation step.
	 */
	private class DateItem {
		BottomWebView webView;
		LinearLayout ll_webview;
		LinearLayout ll_tool;
		TextView Txt_tv;
		boolean isinit=false;
		public void refreshView(boolean forceRefresh) {
			VSLog.Tracelog("刷新网页1");
			try
			{
				VSLog.Tracelog("刷新网页2");
				// An empty list makes this modulo throw ArithmeticException, which the catch below
				// only logs.
				currentIndex=currentIndex%webjson.curimglist.size();
				String url= (String) webjson.curimglist.getJSONObject(currentIndex).get("url");
				homeurl=url;
				String tmproll=ADCMQTool.strCheck( webjson.curimglist.getJSONObject(currentIndex).get("roll"));
				int roll=0;
				// An empty roll value leaves roll at 0.
				if(!"".equals(tmproll))roll=Integer.parseInt(tmproll);
				// Only tool == 1 shows the toolbar. A missing key fails on unboxing and lands in
				// the catch.
				if(webjson.curimglist.getJSONObject(currentIndex).getInteger("tool")==1){
					ll_tool.setVisibility(View.VISIBLE);
				}else{
					ll_tool.setVisibility(View.GONE);
				}
		        
		        // "long" is in seconds: 30 gives delay 30000.
		        int obj_time= webjson.curimglist.getJSONObject(currentIndex).getInteger("long");
		        int delay=obj_time*1000;
		        lastdelay=delay;
		        
		        VSLog.Tracelog("刷新网页3:"+url);
		        // Reloading only on a URL change or a forced refresh keeps a page that is already
		        // shown from restarting on each rotation.
		        if(!url.equals(lasturl)||forceRefresh==true){
			        // Style "1" sends a fixed desktop Safari user agent. Any other style sends the
			        // platform default agent with a marker appended.
			        if(webjson.curimglist.getJSONObject(currentIndex).getString("style").equals("1")){
				        webSettings.setUserAgentString("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_4; zh-tw) AppleWebKit/533.16 (KHTML, like Gecko) Version/5.0 Safari/533.16");
			        }else{	
				    	String ua = WebSettings.getDefaultUserAgent(mActivity);
				    	webSettings.setUserAgentString(ua+"; 自定义标记");
			        }
					VSLog.Tracelog("刷新网页4");
					// Mixed-content mode exists only from API 21.
					if(Build.VERSION.SDK_INT >= 21){
						webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
					}
					lasturl=url;
					webView.loadUrl(lasturl);
					webView.setRoll(roll);
					VSLog.Tracelog("刷新网页5");
		        }
				VSLog.Tracelog("刷新网页7");
		        mHandler.removeMessages(REFRESH_VIEW);
		        // The next rotation comes after delay*60 ms. With "long" = 30 that is 1,800,000
		        // ms, or 30 minutes. An exception in any earlier step skips this line, so no
		        // rotation is queued until another call posts REFRESH_VIEW.
		        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,delay*60);	
		        currentIndex++;
		        VSLog.Tracelog("刷新网页8");
			}
			catch (Exception e)
			{
				VSLog.Tracelog("网页刷新出错:" + e.toString());
			}
		}
	}

	@Override
	public void pause() {
		// Only the rotation is cancelled. A queued force refresh or delayReload still runs.
		if(mHandler!=null) mHandler.removeMessages(REFRESH_VIEW);	
	}

	@Override
	public void resume() {
		// Resumes with a rotation in 100 ms. This advances to the next entry and does not reload
		// the current one.
		if(mHandler!=null) mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 100);	
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_home:
				item.webView.loadUrl(homeurl);
				Webview_reset();
				break;
			case R.id.btn_pre:
				// Back and forward act only when history allows them, and only then restart the
				// rotation timer.
				if(item.webView.canGoBack()){
					item.webView.goBack();
					Webview_reset();
				}
				break;
			case R.id.btn_next:
				if(item.webView.canGoForward()){
					item.webView.goForward();
					Webview_reset();
				}
				
				break;
			case R.id.btn_refresh:
				item.webView.reload();
				Webview_reset();
				break;
		}
	}
}
