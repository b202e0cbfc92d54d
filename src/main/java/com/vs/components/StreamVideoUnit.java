/*
 * Shows a video area whose Handler rebuilds it on demand. Each REFRESH_VIEW message makes the
 * inner ImageItem tear down and re-create a StreamVideoPlayer from the current MixItem. A
 * Hide_VIEW message 200 ms later then runs an exit animation on the overlay ImageView. The
 * constructor inflates the layout and queues the first refresh after 10 s; setdata and
 * setTouchdata cancel any queued refresh and post a new one at once. Pause, resume, next and last
 * are passed through ImageItem to the current player.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSONArray;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;

/**
 * 定时刷新  播放div 区域块
 *
 */
public class StreamVideoUnit extends BaseComponent{
	/**
	 * Set by ChangeModestyle to either 0 or CENTER_MODE; only items whose style is "usb" can get
	 * CENTER_MODE.
	 */
	public int mVideoMode = 0;
	public int mImgMode = 0;
	public static final int CENTER_MODE = 1;
	int lastwidth=0;
	int lastheight=0;
	public int restoretime;
	private static final int REFRESH_VIEW = 2;
	private static final int Hide_VIEW = 3;
	private int currentIndex = 0;
	private int lastIndex = 0;
	private String LastTime="";
	private String gif = "";
	private Handler mHandler;
	private Activity mActivity;
	private ImageItem item;
	private String id;
	int imgwidth;
	int imgheight;
	Bitmap bitmap;
	@Override
	public String getSid() {
		return id;
	}

	@Override
	public void setSid(String value) {
		this.id = value;
	}

	public StreamVideoUnit(Activity activity,MixItem json,int width,int height){
		mActivity = activity;
		item = new ImageItem();
		this.stime = stime;
		imgjson = json;
		restoretime = 0;
		imgwidth = width;
		imgheight = height;
		// Bound to the looper of the thread running the constructor, so refresh and hide_View run
		// there; REFRESH_VIEW and Hide_VIEW are the only messages it acts on.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_VIEW:
					refresh();
					break;
				case Hide_VIEW:
					hide_View();
					break;
				}
			};
		};
		init();
		currentIndex = 0;
		// Nothing in this class re-posts REFRESH_VIEW after a refresh, so later rebuilds come only
		// from setdata or setTouchdata.
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 10*1000);
	}

	int delay;
	long stime;
	private MixItem imgjson;

	/**
	 * The global CommonData settings are read only when the item style is "usb": a setting of 1
	 * gives CENTER_MODE and anything else gives 0; every other style resets both modes to 0.
	 */
	private void ChangeModestyle()
	{
		if(imgjson.style.equals("usb"))
		{
			if(CommonData.playModeStyle == 1)
			{
				mVideoMode = CENTER_MODE;
			}
			else
			{
				mVideoMode = 0;
			}
			if(CommonData.ImgModeStyle == 1)
			{
				mImgMode = CENTER_MODE;
			}
			else
			{
				mImgMode = 0;
			}
		}
		else {
			mVideoMode = 0;
			mImgMode = 0;
		}
	}
	@Override
	public void setdata(MixItem json,int runtime,long stime,int width,int height){

		this.stime = stime;
		imgjson = json;
		imgwidth = width;
		imgheight = height;
		ChangeModestyle();
		currentIndex = 0;
		delay = 0;
		// Dropping the queued REFRESH_VIEW first keeps the constructor's delayed refresh, or an
		// earlier one, from running a second rebuild after this immediate one.
		if (mHandler !=null){
			mHandler.removeMessages(REFRESH_VIEW);
		}
		mHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	@Override
	public void setTouchdata(JSONArray touchdata) {
		// An array equal to the current list changes nothing; a different one replaces the list,
		// restarts at index 0 and rebuilds the player at once.
		if (imgjson.curimglist.equals(touchdata))
		{

		}
		else {
			imgjson.curimglist = touchdata;
			currentIndex = 0;
			delay = 0;
			if (mHandler !=null){
				mHandler.removeMessages(REFRESH_VIEW);
			}
			mHandler.sendEmptyMessage(REFRESH_VIEW);
		}
	}
	/**
	 * Subtracts each entry's "long" from runtime until the rest fits in the current entry,
	 * wrapping to the start, and leaves that rest in restoretime. With longs [5, 3] and runtime
	 * 10: 10-5=5 at index 1, 5-3=2 at index 0, and 2 fits in 5, so it returns 0 with restoretime
	 * 2. Entries need a positive "long" for the loop to end.
	 */
	private int getCurrentIndex(int runtime){
		int Index = 0;

		int ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long");
		while(runtime>ilong){
			runtime -= ilong;
			Index++;
			Index = Index%imgjson.curimglist.size();
			ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long");
		}
		restoretime = runtime;

		return Index;
	}

	/**
	 * Runs hideView and then removes the overlay image views; the StreamVideoPlayer stays in the
	 * layout.
	 */
	@Override
	public void stop() {
		if (mHandler !=null){
			mHandler.removeMessages(REFRESH_VIEW);
		}
		hide_View();
		stopView();
	}

	
	private void refresh(){
		item.refreshView();
	}

	@Override
	public void pause()
	{
		item.pause();
	}
	@Override
	public void resume()
	{
		item.play();
	}
	private void hide_View(){
		item.hideView();

	}
	private void stopView(){
		item.stopView();
	}
	int anim = 0;
	
	private void init(){

		ChangeModestyle();
		mRootView = View.inflate(mActivity, R.layout.videoimg_layout, null);
		item.videoimgLayout= (FrameLayout)mRootView.findViewById(R.id.videoimgLayout);
	}
	/**
	 * Both message types are removed before item is cleared, so no queued refresh or hide reaches
	 * the cleared item.
	 */
	public void destory(){
		if (mHandler !=null){
			mHandler.removeMessages(REFRESH_VIEW);
			mHandler.removeMessages(Hide_VIEW);
		}
		item=null;
	}

	@Override
	public void nextplay() {
		item.next();
	}

	@Override
	public void lastplay() {
		item.last();
	}

	
	private class ImageItem {
		 ImageView Image_Iv;
		 ImageView animView;
		 StreamVideoPlayer videoPlayer;
		 FrameLayout videoimgLayout;
		
		Animation.AnimationListener Anilistener2 = new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				if(animView != null){
					animView.setImageBitmap(bitmap);
					animView.setVisibility(View.GONE);
				}
			}
		};
		
		/**
		 * Removes the overlay views and any earlier player, then adds a fresh StreamVideoPlayer
		 * built from imgjson and starts it with init(0).
		 */
		public void playvideo(int index){
			stopView();

			if(videoPlayer != null)
			{
				videoimgLayout.removeView(videoPlayer);

				videoPlayer = null;
			}
			if(videoPlayer == null)
			{
				videoPlayer = new StreamVideoPlayer(mActivity.getBaseContext(), imgjson);
				videoPlayer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap posts the item's touch list, wrapped as {'touchlist':[...]}, to
						// CommonData.handler as a message with what 85; nothing is sent when
						// touchlist is null.
						if(imgjson.touchlist!= null)
						{
							Message message = Message.obtain();
							message.what= 85;
							Bundle bundle = new Bundle();
							bundle.putString("touchlist", "{'touchlist':"+imgjson.touchlist.toJSONString()+"}");
							message.setData(bundle);
							CommonData.handler.sendMessage(message);
						}
					}
				});
				videoimgLayout.addView(videoPlayer);
				videoPlayer.init(0);
			}


			mHandler.sendEmptyMessageDelayed(Hide_VIEW, 200);

		}

		/**
		 * Advances currentIndex modulo the list length, so with 3 entries it goes 0, 1, 2, 0;
		 * curimglist must be non-empty, or the modulo throws ArithmeticException.
		 */
		public void refreshView(){
			playvideo(currentIndex);
			currentIndex++;
			currentIndex = currentIndex%imgjson.curimglist.size();

		}
		
		
		/**
		 * Each exit animation below runs 1000 ms, marks the view GONE right after starting and
		 * hands the end to Anilistener2; alpha2 fades from opaque to clear.
		 */
		private void alpha2(ImageView imv){
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(1000);

			imv.startAnimation(alphaAnimation);
			imv.setVisibility(View.GONE);
			alphaAnimation.setAnimationListener(Anilistener2);
		}
		
		private void scale2(ImageView imv){

			 ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
				          Animation.RELATIVE_TO_SELF, 0.5f,
				          Animation.RELATIVE_TO_SELF, 0.5f); 

			 scaleAnimation.setDuration(1000);
			 scaleAnimation.setFillAfter(false);
			 imv.startAnimation(scaleAnimation);
			 imv.setVisibility(View.GONE);
			 scaleAnimation.setAnimationListener(Anilistener2);
		}
		
		   /**
		    * Rotates 0 to 90 degrees about a pivot given as fractions of the view's size: (0, 0)
		    * is its top-left corner and (1, 0) its top-right.
		    */
		   private void rotate2(ImageView imv,float tox,float toy){

	           RotateAnimation rotateAnimation = new RotateAnimation(0, 90,
	        		   Animation.RELATIVE_TO_SELF, tox,
		               Animation.RELATIVE_TO_SELF, toy);               

	           rotateAnimation.setDuration(1000);
	           imv.startAnimation(rotateAnimation);
	           imv.setVisibility(View.GONE);
	           rotateAnimation.setAnimationListener(Anilistener2);
		   }
		   
		   
		   /**
		    * Moves the view by tox and toy times its own width and height, so (-1, -1) slides it
		    * one full size up and to the left.
		    */
		   private void translate2(ImageView imv,int fromx,int fromy,float tox,float toy){
	           TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromx,
	        		   Animation.RELATIVE_TO_SELF, tox,
	        		   Animation.RELATIVE_TO_SELF, fromy, Animation.RELATIVE_TO_SELF, toy);
	           translateAnimation.setDuration(1000);

	           imv.startAnimation(translateAnimation);
	           imv.setVisibility(View.GONE);
	           translateAnimation.setAnimationListener(Anilistener2);
		   }


		public void stopView(){
			if(Image_Iv != null){
				videoimgLayout.removeView(Image_Iv);
				Image_Iv = null;
			}
			if(animView != null){
				videoimgLayout.removeView(animView);
				animView = null;
			}
		}
		   public void hideView(){

			   // Model 12 picks a random animation number from ADCMQTool. 0 and 11 fade, 2 scales
			   // to nothing, 3 and 4 rotate about a top corner, and 5 to 10 slide out in different
			   // directions. Any other value leaves the overlay as it is, and nothing happens when
			   // there is no overlay view.
			   anim = imgjson.model;
			   if(anim == 12){
				   anim = ADCMQTool.getRandom(2, 11);
			   }
				if(animView != null){
					Log.d("hideview","anim:"+anim);
				   switch (anim) {
					case 0:
					case 11:
						alpha2(animView);
						break;
					case 2:
						scale2(animView);
						break;

					case 3:
						rotate2(animView, 0, 0);
						break;
					case 4:
						rotate2(animView, 1, 0);
						break;
					case 5:
						translate2(animView,0,0, -1, -1);
						break;
					case 6:
						translate2(animView,0,0, 1, 1);
						break;
					case 7:
						translate2(animView,0,0, 0, 1);
						break;
					case 8:
						translate2(animView,0,0, 0, -1);
						break;
					case 9:
						translate2(animView,0,0, -1, 0);
						break;

					case 10:
						translate2(animView,0,0, 1, 0);
						break;

					default:
						break;
					}
					   // The next hideView reads anim again from imgjson.model, so this increment
					   // does not carry over.
					   anim++;
				}
			}
		   
		/**
		 * These four methods forward to the current player and do nothing before the first refresh
		 * has built one.
		 */
		public void next(){
			if(videoPlayer!= null)
				videoPlayer.nextplay();


		}
		public void last(){
			if(videoPlayer!= null)
				videoPlayer.lastplay();
		}

		public void pause(){
			if(videoPlayer!= null)
				videoPlayer.pause();


		}

		public void play(){
			if(videoPlayer!= null)
				videoPlayer.play();
		}

	}

}
