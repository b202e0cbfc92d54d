/*
 * Renders a TxtItem as HTML in a WebView, either plain or inside a scrolling marquee, and can read
 * its divContent aloud through TextToSpeechHelper. Every REFRESH_VIEW message re-renders the text
 * and, when reading is on, speaks it again. When an utterance ends, TtsProgress.onDone queues the
 * next refresh 2 s later, which makes a repeat loop. That loop runs until stop or destory clears
 * isSpeak under speakLock.
 */
package com.vs.components;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlalio.model.item.TxtItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;
import com.zalvebex.utils.TextToSpeechHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TxtUnit extends BaseComponent{

	private static final int REFRESH_VIEW = 2;
	
	private Handler mHandler;
	private Activity mActivity;
	private DateItem item;
	private TxtItem txtjson;
	private Double scale;
	private String id;
	private String style;
	public TextToSpeechHelper speakhelper;
	/**
	 * Set when speech starts and cleared by stop and destory; onDone re-queues a refresh only
	 * while it is true, so clearing it ends the speak-and-refresh loop.
	 */
	boolean isSpeak = false;
	/**
	 * Guards isSpeak and the removal of queued refreshes against onDone, so a finishing utterance
	 * cannot re-queue a refresh after stop has cleared the queue.
	 */
	private final Object speakLock = new Object();
	final HashMap ttsOptions = new HashMap();
	public TxtUnit(Activity activity,TxtItem json,double scale){
		mActivity = activity;
		item = new DateItem();
		txtjson = json;
		this.scale=scale;
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_VIEW:
					refresh();
					break;
				}
			};
		};
		init();
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
	}

	@Override
	public void setSid(String value) {
		id=value;
	}

	@Override
	public String getSid() {
		return id;
	}

	private void refresh(){
		item.refreshView();
	}
	private void init(){

		mRootView = View.inflate(mActivity, R.layout.txt_layout, null);
			item.webView = (WebView)mRootView.findViewById(R.id.txt_wv);
		// A tap posts the touch list, wrapped as {'touchlist':[...]}, to CommonData.handler as a
		// message with what 85; nothing is sent when touchlist is null.
		item.webView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(txtjson.touchlist!= null)
				{
					Message message = Message.obtain();
					message.what= 85;
					Bundle bundle = new Bundle();
					bundle.putString("touchlist", "{'touchlist':"+txtjson.touchlist.toJSONString()+"}");
					message.setData(bundle);
					CommonData.handler.sendMessage(message);
				}
			}
		});
		//初始化引擎

		if(!CommonData.packname.equals(""))
		{
			// An engine is set up here only when CommonData.packname is non-empty; setdata may
			// later replace it.
			speakhelper = TextToSpeechHelper.getInstance(mActivity.getApplicationContext(),CommonData.packname);
			//设置监听器
			speakhelper.setOnUtteranceProgressListener(new TtsProgress());
		}
		else
		{
			VSLog.writeLog("没有安装语音引擎");
		}
	}
	/**
	 * Collects the names of all installed packages and reports whether packageName is among them.
	 */
	public boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = ((PackageInfo) pinfo.get(i)).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}
	/**
	 * Clears isSpeak and the queued refreshes under the lock, then stops speech; the WebView keeps
	 * its content.
	 */
	@Override
	public void stop(){
		synchronized (speakLock){
			isSpeak = false;
			if (mHandler !=null){
				mHandler.removeMessages(REFRESH_VIEW);
			}
		}
		if(speakhelper != null){
			isSpeak = false;
			speakhelper.stop();
		}
	}
	
	/**
	 * Schedules a render after 200 ms without cancelling earlier ones, then picks a speech engine,
	 * preferring CommonData.googleTTs over CommonData.iflyTTS.
	 */
	public void setdata(TxtItem json,double scale){
		txtjson = json;
		this.scale=scale;
		item.webView.setBackgroundColor(Color.TRANSPARENT);
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 200);
		if(isAvilible(mActivity.getApplicationContext(),CommonData.googleTTs)){
			speakhelper = TextToSpeechHelper.getInstance(mActivity.getApplicationContext(),CommonData.googleTTs);
			//设置监听器
			speakhelper.setOnUtteranceProgressListener(new TtsProgress());
		}else if(isAvilible(mActivity.getApplicationContext(),CommonData.iflyTTS)){
			speakhelper = TextToSpeechHelper.getInstance(mActivity.getApplicationContext(),CommonData.iflyTTS);
			//设置监听器
			speakhelper.setOnUtteranceProgressListener(new TtsProgress());
		}else{
			VSLog.writeLog("没有安装语音引擎");
		}
	}
	@Override
	public void setTouchdata(JSONArray touchdata) {
		// Replaces the whole TxtItem with the first element of the array, which must have at least
		// one, then renders at once in place of any queued refresh.
		txtjson =JSON.parseObject(""+touchdata.getJSONObject(0),TxtItem.class);
		if (mHandler !=null){
			mHandler.removeMessages(REFRESH_VIEW);
		}
		mHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	/**
	 * No queued refresh is cancelled here, so two renders may follow.
	 */
	public void changedata(String divtext){
		txtjson.divtext =divtext;
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 200);
	}
	/**
	 * After stopping refresh and speech, blanks and releases the WebView and drops item.
	 */
	public void destory(){
		synchronized (speakLock){
			isSpeak = false;
			if (mHandler !=null){
				mHandler.removeMessages(REFRESH_VIEW);
			}
		}
		if(item != null){
			if (item.webView!=null){
				item.webView.clearHistory();
				item.webView.clearCache(true);
				item.webView.loadUrl("about:blank");
				item.webView.freeMemory();
				// onPause pauses only this WebView; other WebViews in the app keep running.
				item.webView.onPause();
				item.webView=null;
			}
			item=null;
		}
		if(speakhelper != null){
			isSpeak = false;
			speakhelper.stop();
		}
	}
	private class DateItem {
		 WebView webView;
		 TextView Txt_tv;

		  /**
		   * Each "<div>" becomes "<div style=d%1text-align: left;d%1>", and refreshView then turns
		   * d%1 into single quotes, giving "<div style='text-align: left;'>". Because divtext is
		   * rewritten in place, later runs find no bare "<div>" left and change nothing more.
		   */
		  private String LeftAlignDefault_divtext(String sourceStr) {
			  final String PATTERN_COLOR2 = "<div>";
			  sourceStr = sourceStr.replace(PATTERN_COLOR2, "<div style=d%1text-align: left;d%1>");
			  return sourceStr;
		  }

		public void refreshView(){
			String html = "";
			int speed=1;
			String align ="left";
			txtjson.divtext = LeftAlignDefault_divtext(txtjson.divtext);
			// Turns the escape tokens back into characters: s%0 and d%1 into single quotes, L%2
			// and R%3 into braces, and L%4 and R%5 into square brackets.
			txtjson.divtext=txtjson.divtext.replaceAll("s%0","'").replaceAll("d%1","'").replaceAll("L%2","{").replaceAll("R%3","}").replaceAll("L%4","[").replaceAll("R%5","]");
			if (txtjson.txtmovetype!=null){
				if (txtjson.txtmovetype!=null){
					// Speed codes "1" to "5" map to scroll amounts 1, 5, 9, 12 and 15; any other
					// code keeps 1.
					if (txtjson.txtmovespeed.equals("1")){
						speed=1;
					}else if (txtjson.txtmovespeed.equals("2")){
						speed=5;
					}else if (txtjson.txtmovespeed.equals("3")){
						speed=9;
					}else if (txtjson.txtmovespeed.equals("4")){
						speed=12;
					}else if (txtjson.txtmovespeed.equals("5")){
						speed=15;
					}
				}
				if (txtjson.fontJustify!=null){
					if ("2".equals(txtjson.fontJustify)){
						align = "center";
					}else if ("3".equals(txtjson.fontJustify)){
						align = "right";
					}
				}
				// Type "0" shows the text as it is. Types "1" to "3" wrap it in a marquee
				// scrolling left, right or up, sized to the WebView's current width and height.
				// Other values leave html empty. With no move type, alignment stays left.
				if (txtjson.txtmovetype.equals("0")){
					html = txtjson.divtext;
				}else if (txtjson.txtmovetype.equals("1")){
					html = "<marquee direction='left' scrollAmount='"+speed+"' scrollDelay='50'  width='"+webView.getWidth()+"' height='"+webView.getHeight()+"'>"+txtjson.divtext+"</marquee>";
				}else if(txtjson.txtmovetype.equals("2")){
					html = "<marquee direction='right' scrollAmount='"+speed+"' scrollDelay='50' width='"+webView.getWidth()+"' height='"+webView.getHeight()+"'>"+txtjson.divtext+"</marquee>";
				}else if(txtjson.txtmovetype.equals("3")){
					html = "<marquee direction='up' scrollAmount='"+speed+"' scrollDelay='50' width='"+webView.getWidth()+"' height='"+webView.getHeight()+"'>"+txtjson.divtext+"</marquee>";
				}
			}else {
				html = txtjson.divtext;
			}
			// Reads divContent aloud when txtreadtext is "1". Setting isSpeak lets onDone schedule
			// the next render, which speaks again, so the text repeats about 2 s after each
			// utterance ends.
			if (txtjson.txtreadtext!=null&&"1".equals(txtjson.txtreadtext)){
				if (!"".equals(txtjson.divContent)){
					ttsOptions.clear();
					ttsOptions.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utterance");
					if (speakhelper!=null){
						isSpeak = true;
						speakhelper.speakText(txtjson.divContent,0,ttsOptions);
					}
				}
			}
			// The view is hidden while new content loads and shown again at the end.
			webView.setVisibility(View.GONE);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(false);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			// Font size is scale × fontsize × 0.85, truncated; for example 1.5 × 20 × 0.85 = 25.5
			// gives 25.
			Integer text = new Double(scale*txtjson.fontsize*0.85).intValue();
			final String CSS_STYLE = "<style>*{color:" + txtjson.txtcolor + ";font-size:"+text+";text-align:"+align+"}</style>";
			webView.loadDataWithBaseURL(null, CSS_STYLE+html, "text/html", "utf-8", null);
			// A transparent value of "1" gives a fully transparent background; otherwise bgcolor
			// must be a color string that Color.parseColor accepts.
			if(txtjson.transparent.equals("1")){
				webView.setBackgroundColor(0);
			}else{
				webView.setBackgroundColor(Color.parseColor(txtjson.bgcolor));
			}
			webView.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Only onDone acts: while speaking is on, it replaces any queued refresh with one 2 s later.
	 */
	class TtsProgress extends UtteranceProgressListener{
		@Override
		public void onStart(String s) {
			Log.d("ProgressListener","onStart");
		}

		@Override
		public void onDone(String s) {
			Log.d("ProgressListener","onDone");
			synchronized (speakLock){
				if (mHandler !=null&&isSpeak){
					mHandler.removeMessages(REFRESH_VIEW);
					mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 2000);
				}
			}
		}

		@Override
		public void onError(String s) {
			Log.d("ProgressListener","onError");
		}
	}
}
