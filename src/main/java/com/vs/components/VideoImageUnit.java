/*
 * Plays a looping playlist of images and videos, taken from the JSONArray curimglist of a MixItem,
 * inside one FrameLayout and reports each finished entry. A Handler created in the constructor
 * drives everything. REFRESH_VIEW shows the entry at currentIndex through ImageItem.refreshView,
 * which picks playimg or playvideo. Those schedule STOP_VIEW after the entry's "long" seconds or
 * when the video completes, and STOP_VIEW reports the entry, advances currentIndex with
 * wrap-around and posts REFRESH_VIEW again. Hide_VIEW animates the previous image out over the new
 * one, and setdata, setTouchdata, nextplay and lastplay first remove any pending STOP_VIEW so an
 * old timer cannot advance the new entry.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSONArray;
import com.zalvebex.main.R;
import com.zalvebex.main.VideoMixPlayer;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoImageUnit extends BaseComponent {

	/**
	 * Display mode value that keeps the aspect ratio: images use FIT_CENTER and videos are scaled
	 * to fit inside the unit, while 0 stretches both to the unit size.
	 */
	public static final int  CENTER_MODE  =1;
	public int mVideoMode = 0;
	public int mImgMode = 0;

	/**
	 * Handler message codes; STOP_VIEW means the current entry has ended and the playlist should
	 * advance.
	 */
	private static final int REFRESH_VIEW = 2;
	private static final int Hide_VIEW = 3;
	private static final int STOP_VIEW = 4;

	/**
	 * Set to 0 when an image is started and 1 when a video is started, so pause and resume know
	 * whether to act on the player or on the image timer.
	 */
	private int lasttype = 0;
	private Activity mActivity;
	private String id;
	private Handler mHandler;


	/**
	 * The unit size is used for bitmap sampling and video fitting; lastwidth and lastheight hold
	 * the root view size the image views were last laid out with.
	 */
	int imgwidth = 0;
	int imgheight = 0;
	int lastwidth = 0;
	int lastheight = 0;
	/**
	 * Position in curimglist of the entry now shown, kept in 0..size-1 by the modulo in STOP_VIEW
	 * and the wrap in lastplay.
	 */
	private int currentIndex = 0;
	private int lastIndex = 0;
	private String LastTime = "";
	private String filename;
	private String gif = "";

	private ImageItem item;
	private MixItem imgjson;

	Bitmap bitmap;
	int Duration = 1000;
	int anim = 0;
	/**
	 * is_temp records whether the index given to the latest gettype call is the last entry, and
	 * is_last_video takes the previous call's value. Because refreshView and playimg both call
	 * gettype for the same index, inside playimg is_last_video is true exactly when the current
	 * entry is the last one.
	 */
	private boolean is_temp = false;
	private boolean is_last_video = false;

	/**
	 * Length of the current entry in milliseconds, read from "duration" or derived from "long",
	 * used for remaining-time sync.
	 */
	private int currentIndex_duration_ms = 0;
	long stime;
	boolean SubScreenMod = false;
	/**
	 * Offset into the current entry left over by getCurrentIndex, in the units of "long"; it is
	 * handed to the video player once and then reset to 0.
	 */
	public int restoretime;

	private ArrayList<String> mImgPathList = new ArrayList<String>();

	/**
	 * Wall-clock milliseconds when the current entry started, used by playfinish for the report's
	 * start time and length.
	 */
	private long playtime = 0;

	public VideoImageUnit(Activity activity, MixItem json, int runtime, long stime,
			int width, int height, boolean SubScreenMod){
		mActivity = activity;

		item = new ImageItem();
		this.stime = stime;
		this.imgjson = json;
		this.restoretime = 0;
		this.imgwidth = width;
		this.imgheight = height;
		this.SubScreenMod = SubScreenMod;
		// new Handler() binds to the looper of the constructing thread, so every refresh, hide and
		// advance below runs on that thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_VIEW:
					refresh();
					break;

				case Hide_VIEW:
					hide_View();
					break;
				case STOP_VIEW:
					// Report the entry that just ended before moving on, then wrap the index; with
					// 3 entries, index 2 becomes 3 % 3 = 0 and playback restarts at the first
					// entry.
					playfinish(currentIndex);
					currentIndex++;
					currentIndex = currentIndex % imgjson.curimglist.size();
					mHandler.sendEmptyMessage(REFRESH_VIEW);
					break;
				}
			}
		};
		init();
		currentIndex = 0;
		// Start at the entry that falls runtime into the loop, as computed by getCurrentIndex.
		currentIndex = getCurrentIndex(runtime);
		switch (gettype(json, currentIndex)) {
		case 0:
			bitmap=decodeFile(json,currentIndex);
			break;
		case 4:
			break;
		}
		// The first entry is shown 100 ms later rather than at once; playimg sizes its views from
		// mRootView's width and height, which read 0 before the view has been laid out.
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 100);
	}

	/**
	 * Builds a play report for entry i and sends it to CommonData.handler as message 191 with the
	 * JSON in the "msgbody" extra. totalTime is whole seconds by integer division, so an entry
	 * shown 4999 ms counts as 4. Any exception, such as a missing "attrid", is swallowed and that
	 * report is not sent.
	 */
	private void playfinish(int i)
    {
        try{
        	long endtime = System.currentTimeMillis();
        	long totaltime = (endtime - playtime)/1000;
			HashMap<String, Object> play_map = new HashMap<String, Object>();
			play_map.put("itemId", CommonData.mProgram.itemId);
			play_map.put("materialId", imgjson.curimglist.getJSONObject(i).getString("attrid"));
			play_map.put("playCount", 1);
			play_map.put("totalTime", totaltime);
			play_map.put("startTime", ADCDateTimeUtil.gettime3(playtime));
			play_map.put("endTime", ADCDateTimeUtil.gettime3(endtime));
			
			String msgbody = ADCMQTool.map2JSON(play_map);
			
			android.os.Message message = new android.os.Message();
			message.what = 191;
			Bundle bundle = new Bundle();
			bundle.putString("msgbody", msgbody);
			message.setData(bundle);
			CommonData.handler.sendMessage(message);
        }catch (Exception e){}
    }
	
	@Override
	public String getSid() {
		return id;
	}

	@Override
	public void setSid(String sid) {
		this.id = sid;
	}
	
	/**
	 * For "usb" style the global CommonData.playModeStyle and ImgModeStyle set the video and image
	 * modes separately; any other style reads displaytype through ADCMQTool.intCheck with 0 as the
	 * fallback and uses it for both.
	 */
	private void ChangeModestyle() {

		if (imgjson.style.equals("usb")) {
			if (CommonData.playModeStyle == CENTER_MODE) { 
				mVideoMode = CENTER_MODE;
			}else // 正常模式
			{
				mVideoMode = 0;
			}
			if (CommonData.ImgModeStyle == CENTER_MODE) {
				mImgMode = CENTER_MODE;
			}else {
				mImgMode = 0;
			}
		} else {
			mVideoMode = ADCMQTool.intCheck(imgjson.displaytype,0);
			mImgMode = mVideoMode;
		}
	}

	/**
	 * Maps an entry to the code refreshView switches on: "img" and "doc" give 0, "video" gives 4,
	 * and anything else is parsed from "itemType", so a non-numeric itemType throws
	 * NumberFormatException here. It also shifts the last-entry flags described at is_temp.
	 */
	public int gettype(MixItem json, int currentIndex) {
		is_last_video = is_temp;
		is_temp = (currentIndex == json.curimglist.size() - 1);
		int ret = -1;
		if (("img").equals(String.valueOf(json.curimglist.getJSONObject(
				currentIndex).get("type")))
				|| ("doc").equals(String.valueOf(json.curimglist.getJSONObject(
						currentIndex).get("type")))) {
			ret = 0;
		} else if (("video").equals(String.valueOf(json.curimglist
				.getJSONObject(currentIndex).get("type")))) {
			ret = 4;
		} else {
			ret = Integer.parseInt(String.valueOf(json.curimglist
					.getJSONObject(currentIndex).get("itemType")));
		}
		return ret;
	}
	
	@Override
	public void setdata(MixItem json, int runtime, long stime, int width,
			int height, boolean SubScreenMod) {
		this.SubScreenMod = SubScreenMod;
		setdata(json, runtime, stime, width, height);
	};

	@Override
	public void setdata(MixItem json, int runtime, long stime, int width,
			int height) {
		// The finished report goes out for the old entry first, while imgjson and currentIndex
		// still point at it.
		playfinish(currentIndex);
		this.stime = stime;
		this.imgjson = json;
		// CommonData.disStyle is set to 0 when the unit size is unchanged and 1 when it changed,
		// and a new size is kept for sampling and video fitting.
		if (imgwidth == width && imgheight == height) {
			CommonData.disStyle = 0;
		} else {
			imgwidth = width;
			imgheight = height;
			CommonData.disStyle = 1;
		}
		ChangeModestyle();
		currentIndex = getCurrentIndex(runtime);
		bitmap = decodeFile(imgjson, currentIndex);
		delay=0;
		if(mHandler!=null){
			// Drop the old entry's pending end timer so it cannot advance the newly chosen entry.
			mHandler.removeMessages(STOP_VIEW);
		}
		mHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	@Override
	public void setTouchdata(JSONArray ary) {
		/* unchanged images are not reloaded from sdcard */
		
		if (imgjson.curimglist.equals(ary)) {
			return;
		}
		
		// A different list restarts from entry 0 with no offset, since getCurrentIndex(0) never
		// enters its loop; no report is sent for the replaced entry.
		imgjson.curimglist = ary;
		currentIndex = getCurrentIndex(0);
			bitmap = decodeFile(imgjson, currentIndex);
			delay=0;
			if(mHandler!=null){
				mHandler.removeMessages(STOP_VIEW);
			}
			mHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	/**
	 * Walks the playlist, subtracting each entry's "long" from runtime until the rest fits inside
	 * the current entry, and stores that rest in restoretime. With longs 5, 10, 3 and runtime 17:
	 * 17 > 5 leaves 12 at index 1, 12 > 10 leaves 2 at index 2, and 2 > 3 fails, so index 2 is
	 * returned with restoretime 2. The index wraps modulo the list size, so a runtime past the end
	 * loops back.
	 */
	private int getCurrentIndex(int runtime) {
		int Index = 0;
		int l = imgjson.curimglist.getJSONObject(Index).getInteger("long");
		// If the first entry has no positive length, the walk is skipped and playback starts at 0.
		// Later non-positive lengths count as 9999, so every pass consumes runtime and the loop
		// ends.
		if (l > 0) {
			while (runtime > l) {
				runtime -= l;
				Index++;
				Index = Index % imgjson.curimglist.size();
				l = imgjson.curimglist.getJSONObject(Index).getInteger("long");
				l = l > 0 ? l : 9999;
			}
		}
		this.restoretime = runtime;
		return Index;
	}

	@Override
	public void stop() {
		// Cancels the image timer, animates out the overlay, removes the image views and detaches
		// the player; the Handler is kept, so setdata can post REFRESH_VIEW again.
		if(mHandler!=null){
			mHandler.removeMessages(STOP_VIEW);
		}
		hide_View();
		stopView();
		releaseVideo();
	}

	@Override
	public void resume() {
		if(item!=null){
			item.resumeplay();
		}
	}

	@Override
	public void pause() {
		if(item!=null){
			item.pauseplay();
		}
	}

	private void refresh() {
		item.refreshView();
	}

	private void hide_View() {
		item.hideView();
	}

	private void stopView() {
		item.stopView();
	}

	private void init() {
		ChangeModestyle();
		mRootView = View.inflate(mActivity, R.layout.videoimg_layout, null);
		item.videoimgLayout = (FrameLayout) mRootView
				.findViewById(R.id.videoimgLayout);
	}

	public void destory() {
		// Unlike stop, this clears every pending message and drops the ImageItem; pause and resume
		// then do nothing because they check item for null.
		releaseVideo();
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		item = null;
	}

	private void releaseVideo() {
		// The player is paused before it is removed from the layout, and the reference is cleared
		// so the next playvideo builds a new one.
		if (item != null && item.vp1 != null) {
			item.vp1.pause();
			item.videoimgLayout.removeView(item.vp1);
			item.vp1 = null;
		}
	}
	/**
	 * Holds the unit's views. Image_Iv shows the current image, animView lies above it and carries
	 * the previous image during the hide animation, and vp1 is the player while a video runs.
	 */
	private class ImageItem {
		ImageView Image_Iv;
		ImageView animView;
		FrameLayout videoimgLayout;
		VideoMixPlayer vp1;

		public void playimg(int currentindex){
			lasttype = 0;
			// tempbgType 2 gives a transparent background; any other value gives black.
			switch(ADCMQTool.intCheck(imgjson.tempbgType,0)){
			case 2:
				videoimgLayout.setBackgroundColor(0);
				break;
			default:
				videoimgLayout.setBackgroundColor(Color.BLACK);
				break;
			}
			// Coming from a video, the player is removed and no hide animation runs; coming from
			// an image, the previous picture in animView is animated out 200 ms from now.
			if (vp1 != null) {
				videoimgLayout.removeView(vp1);
				vp1 = null;
			}else{
				mHandler.sendEmptyMessageDelayed(Hide_VIEW, 200);
			}
			playtime = System.currentTimeMillis();
			switch (gettype(imgjson, currentIndex)) {
			case 0:
				bitmap= decodeFile(imgjson,currentIndex);
				break;
			case 4:
				break;
			}
			// Both image views are created on first use, and again after stopView removed them,
			// sized to the root view; otherwise they are only resized when the root size differs
			// from lastwidth and lastheight.
			if (Image_Iv != null) {
				if(lastwidth==mRootView.getWidth()&&lastheight==mRootView.getHeight()){
					Log.d("videoimg", "animView:lastwidth---"+mRootView.getWidth()+"----lastHeight----"+mRootView.getHeight());
				}else{
					lastwidth=mRootView.getWidth();
					lastheight=mRootView.getHeight();
					AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
							lastwidth, lastheight, 0, 0);
					Image_Iv.setLayoutParams(lp1);
					animView.setLayoutParams(lp1);
				}
			}else{
				Image_Iv = new ImageView(mActivity.getBaseContext());
				animView = new ImageView(mActivity.getBaseContext());
				lastwidth=mRootView.getWidth();
				lastheight=mRootView.getHeight();
				videoimgLayout.addView(Image_Iv, lastwidth, lastheight);
				videoimgLayout.addView(animView, lastwidth,
						lastheight);
				Image_Iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(imgjson.touchlist!=null){
							Message message = Message.obtain();
							message.what = 85;
							Bundle bundle = new Bundle();
							bundle.putString("touchlist", "{'touchlist':"+imgjson.touchlist.toJSONString()+"}");
							message.setData(bundle);
							CommonData.handler.sendMessage(message);
						}
					}
				});
			}
			// When decoding fails, bitmap is null and Image_Iv keeps what it showed before, or
			// stays empty if it was just created.
			if(bitmap!=null){
				Image_Iv.setImageBitmap(bitmap);
				animView.setVisibility(View.VISIBLE);
				if(mImgMode == 0)
				{
					Image_Iv.setScaleType(ImageView.ScaleType.FIT_XY);
					animView.setScaleType(ImageView.ScaleType.FIT_XY);
				}else
				{
					Image_Iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					animView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}
			animView.setVisibility(View.VISIBLE);
			// The synced length is 500 ms shorter than the entry; if reading "duration" throws,
			// "long" seconds are used instead, so long 10 gives 9500.
			try {
				currentIndex_duration_ms = imgjson.curimglist.getJSONObject(
						currentindex).getInteger("duration") - 500;
			} catch (Exception e) {
				currentIndex_duration_ms = imgjson.curimglist
						.getJSONObject(currentindex).getInteger("long") * 1000 - 500;
			}
			// Remaining time is sent only for the last entry of the list, and never in sub-screen
			// mode.
			if (CommonData.sync_program_video_priority && is_last_video&&!SubScreenMod) {
				CommonData
						.send_adjust_RemainPlayTime(currentIndex_duration_ms);
			}
			
			// The image ends after "long" seconds regardless of "duration", which only feeds the
			// synced length.
			mHandler.sendEmptyMessageDelayed(STOP_VIEW, imgjson.curimglist.getJSONObject(currentindex).getInteger("long")*1000);
		}

		public void playvideo(int currentindex) {
			lasttype = 1;
			// Images are removed entirely while a video plays, so the next playimg recreates them.
			stopView();
			if (vp1 != null) {
				videoimgLayout.removeView(vp1);
				vp1 = null;
			}
			playtime = System.currentTimeMillis();
			try {
				currentIndex_duration_ms = imgjson.curimglist.getJSONObject(
						currentindex).getInteger("duration");
			} catch (Exception e) {
				currentIndex_duration_ms = imgjson.curimglist
						.getJSONObject(currentindex).getInteger("long") * 1000;
			}
			// Sum of the lengths in milliseconds from this entry to the end of the list; durations
			// 8000 and 5000 from here on give 13000, sent as the remaining play time when sync is
			// on.
			int currenttotal = 0;
			for (int i = currentindex; i <= imgjson.curimglist.size() - 1; i++) {
				try {
					currenttotal += imgjson.curimglist.getJSONObject(i)
							.getInteger("duration");
				} catch (Exception e) {
					currenttotal += imgjson.curimglist.getJSONObject(i)
							.getInteger("long") * 1000;
				}
			}
			if (currentIndex_duration_ms < 2000) {
				VSLog.writeLog("视频时长过短，请检查");
			}

			if (CommonData.sync_program_video_priority) {
				CommonData.send_adjust_RemainPlayTime(currenttotal);
			}
	
			if (vp1 == null) {
				vp1 = new VideoMixPlayer(mActivity.getBaseContext(),
						imgjson.curimglist.getJSONObject(currentindex),
						imgjson.style);
				vp1.setVideoSizeChangeListener(new VideoMixPlayer.OnVideoSizeChangeListener() {

					@Override
					public void onVideoSizeChange(int w, int h) {
						// In mode 0 the unit size stands in for the video size, so the ratio is 1
						// and the player fills the unit. Otherwise the video is divided by the
						// larger of its width and height ratios so it fits inside and is centred;
						// 1920x1080 into 960x960 gives ratios 2 and 1.125, hence 960x540.
						int vWidth = w;
						int vHeight = h;
						if(mVideoMode == 0)
						{
							vWidth = imgwidth;
							vHeight = imgheight;
						}
						int lw = imgwidth;
						int lh = imgheight;
						float wRatio = (float) vWidth / (float) lw;
						float hRatio = (float) vHeight / (float) lh;
						float ratio = Math.max(wRatio, hRatio);
						vWidth = (int) Math.ceil((float) vWidth / ratio);
						vHeight = (int) Math.ceil((float) vHeight / ratio);
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(vWidth,
								vHeight);
						lp.gravity = Gravity.CENTER;
						vp1.setLayoutParams(lp);
					}
				});
				vp1.setmCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// A longer pause after the last video in the list, and the flag is
						// cleared.
						int delay = 300;
						if (currentIndex == imgjson.curimglist.size() - 1) {
							delay = 2000;
							is_last_video = false;
						}
						// STOP_VIEW then reports and advances exactly as it does for an image.
						mHandler.sendEmptyMessageDelayed(STOP_VIEW, delay);
					}
				});
				vp1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(imgjson.touchlist!=null){
							Message message = Message.obtain();
							message.what = 85;
							Bundle bundle = new Bundle();
							bundle.putString("touchlist", "{'touchlist':"+imgjson.touchlist.toJSONString()+"}");
							message.setData(bundle);
							CommonData.handler.sendMessage(message);
						}
					}
				});
				videoimgLayout.addView(vp1);
				// The offset left by getCurrentIndex is used for this first video only; clearing
				// it makes later entries start from their beginning.
				vp1.init(0, restoretime);
				restoretime=0;	
			} else {
				vp1.setdata(imgjson.curimglist.getJSONObject(currentindex), restoretime);
				restoretime=0;
			}
			// After stopView, animView is null, so this Hide_VIEW only reads the model and runs no
			// animation.
			mHandler.sendEmptyMessageDelayed(Hide_VIEW, 200);
		}

		/** 素材隐藏第一次动画 **/
		Animation.AnimationListener Anilistener2 = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end of a hide animation, animView takes the bitmap now showing and is
				// hidden; the next playimg makes it visible over the new image, and the following
				// hide animates that old picture away.
				if (animView != null) {
					animView.setImageBitmap(bitmap);
					animView.setVisibility(View.GONE);
				}
			}
		};

		/** 透明 **/
		private void alpha2(ImageView imv) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);//AlphaAnimation(起始的透明度，终止的透明度)
			alphaAnimation.setDuration(Duration);//动画使用时间
			imv.startAnimation(alphaAnimation);
			// The view is marked GONE right after its animation starts, so it stays hidden once
			// the animation has played.
			imv.setVisibility(View.GONE);
			alphaAnimation.setAnimationListener(Anilistener2);
		}

		/** 缩放 **/
		private void scale2(ImageView imv) {
			//float fromX,float toX,float fromY,float toY,int pivotXType,float pivotXValue,int pivotYType,float pivotYValue 
			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,ScaleAnimation.RELATIVE_TO_SELF, 0.5f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(Duration);
			scaleAnimation.setFillAfter(false); // 设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
			imv.startAnimation(scaleAnimation);
			imv.setVisibility(View.GONE);
			scaleAnimation.setAnimationListener(Anilistener2);
		}

		/** 角度 **/
		private void rotate2(ImageView imv, float x, float y) {
			//RotateAnimation(float fromDegrees,float toDegrees,int pivotXType,float pivotXValue,int pivotYType,float pivotYValue)
			RotateAnimation rotateAnimation = new RotateAnimation(0, 90,Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, y);
			rotateAnimation.setDuration(Duration);
			imv.startAnimation(rotateAnimation);
			imv.setVisibility(View.GONE);
			rotateAnimation.setAnimationListener(Anilistener2);
		}

		/** 移动 **/
		private void translate2(ImageView imv, int x, int y, float x2, float y2) {
			//TranslateAnimation(int fromXType,
			//float fromXValue,int toXType,float toXValue,int fromYType,
			//float fromYValue,int toYType,float toYValue)
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, x,Animation.RELATIVE_TO_SELF, x2, 
					Animation.RELATIVE_TO_SELF, y,Animation.RELATIVE_TO_SELF, y2);
			// Offsets are in multiples of the view's own size, so a target of (-1,-1) slides it
			// one full width left and one full height up.
			translateAnimation.setDuration(Duration);
			imv.startAnimation(translateAnimation);
			imv.setVisibility(View.GONE);
			translateAnimation.setAnimationListener(Anilistener2);
		}

		public void pauseplay() {
			// For an image, pausing only cancels the end timer; the picture stays on screen.
			if (lasttype == 1) {
				if (vp1 != null) {
					vp1.pause();
				}
			} else {
				if(mHandler!=null){
					mHandler.removeMessages(STOP_VIEW);
				}
			}
		}

		public void resumeplay() {
			if (lasttype == 1) {
				if (vp1 != null) {
					vp1.resume();
				}
			} else {
				init(0);
			}
		}

		/**
		 * Removes both image views so that the next playimg creates them again.
		 */
		public void stopView() {
			if (Image_Iv != null) {
				videoimgLayout.removeView(Image_Iv);
				Image_Iv = null;
			}
			if (animView != null) {
				videoimgLayout.removeView(animView);
				animView = null;
			}
		}

		public void hideView() {
			// Models 1 and 12 pick a random effect through ADCMQTool.getRandom(2, 11). Then 0 and
			// 11 fade, 2 shrinks, 3 and 4 rotate, 5 to 10 slide out in different directions, and
			// any other value runs no animation.
			anim = imgjson.model;
			if (anim == 12 || anim == 1) {
				anim = ADCMQTool.getRandom(2, 11);
			}	
			if (animView != null) {
				Log.d("hideview", "anim:" + anim);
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
					translate2(animView, 0, 0, -1, -1);
					break;
				case 6:
					translate2(animView, 0, 0, 1, 1);
					break;
				case 7:
					translate2(animView, 0, 0, 0, 1);
					break;
				case 8:
					translate2(animView, 0, 0, 0, -1);
					break;
				case 9:
					translate2(animView, 0, 0, -1, 0);
					break;
				case 10:
					translate2(animView, 0, 0, 1, 0);
					break;
				}
				anim++;	
			}
		}

		public void refreshView() {
			// -1 skips the entry by advancing after 100 ms; codes other than -1, 0 and 4 start
			// nothing and schedule no advance.
			switch (gettype(imgjson, currentIndex)) {
			case -1:
				mHandler.sendEmptyMessageDelayed(STOP_VIEW, 100);
				break;
			case 0:
				playimg(currentIndex);
				break;
			case 4:
				playvideo(currentIndex);
				break;
			}
		}
	}
	
	int delay;

	/**
	 * Resolves the entry's file and decodes it, sampled down toward the unit size, returning null
	 * on any failure. The path comes from "source", or from "src" when "source" is absent. "usb"
	 * style uses that path directly, "No" style uses CommonData.mainjpg under CommonData.Respath,
	 * and any other style looks up the file name in CommonData.playDir.
	 */
	private Bitmap decodeFile(MixItem json,int index){
		Bitmap bm1 = null;
		String resolution;
		String path;
		if(json.curimglist.getJSONObject(index).get("source")!=null){
			path=(String)json.curimglist.getJSONObject(index).get("source");
		}else{
			path=(String)json.curimglist.getJSONObject(index).get("src");
		}
		if(json.curimglist.getJSONObject(index).get("resolution")!=null){
			resolution=(String)json.curimglist.getJSONObject(index).get("resolution");
		}else{
			resolution="";
		}
		filename = path.substring(path.lastIndexOf("/") + 1, path.length());
		String filepath;
		if (json.style.equals("usb")) {
			filepath = path;
		}else if (json.style.equals("No")) {
			filepath = CommonData.Respath + "/"+ CommonData.mainjpg;
		}else{
			filepath = CommonData.playDir + "/" + filename;
		}
		int picWidth = 0;
		int picHeight = 0;
		int scalx=0;
		int scaly=0;
		InputStream fis = null;
		try {
			// A "WxH" resolution avoids reading the file header; a value that does not split into
			// two parts falls back to a bounds-only decode, which reads the size without
			// allocating pixels.
			if(!resolution.equals("")){
				String reso[] = resolution.split("x");
				if(reso.length==2){
					picWidth=Integer.parseInt(reso[0]);
					picHeight=Integer.parseInt(reso[1]);
				}else {
					resolution="";
				}		
			}
			if(resolution.equals("")){
				 BitmapFactory.Options opt = new BitmapFactory.Options();
				 opt.inJustDecodeBounds = true;
				 BitmapFactory.decodeFile(filepath,opt);
				 picWidth=opt.outWidth;
				 picHeight=opt.outHeight; 
			}
			
            fis = new FileInputStream(filepath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            
            opts.inTempStorage = new byte[512 * 1024];
            // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;

            // sample the picture down so it roughly fits the unit size
            if(picWidth > imgwidth){
            	scalx = picWidth/imgwidth;
            }else{
            	scalx = 1;
            }
            if(picHeight > imgheight){
            	scaly = picHeight/imgheight;
            }else{
            	scaly=1;
            }
            if(scalx < scaly){
            	scalx=scaly;
            }
			
			opts.inSampleSize = scalx;
            opts.inInputShareable = true;
            
            VSLog.Tracelog("i","ImageUnit-refreshView","currentIndex = " + currentIndex);
            
            bm1 = BitmapFactory.decodeStream(fis, null, opts);
		} catch (Exception e) {
			VSLog.Tracelog("i","ImageUnit-refreshView","refreshView error ");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return bm1;
	}
	
	/**
	 * Uses the same path rule as decodeFile but reads only "source" and has no "No" case; a
	 * missing "source" makes substring throw NullPointerException.
	 */
	private String getfilename2(int index){
		String path = (String)imgjson.curimglist.getJSONObject(index).get("source");	
		String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
		String ret="";
		if (imgjson.style.equals("usb")) {
			ret = path;
		}else{
			ret = CommonData.playDir + "/" + filename;
		}
		return ret;
	}

	@Override
	public void nextplay() {
		// Cancels the scheduled end and posts STOP_VIEW at once, so the current entry is reported
		// and the next one shown.
		if(mHandler!=null){
			mHandler.removeMessages(STOP_VIEW);
		}
		mHandler.sendEmptyMessage(STOP_VIEW);
	}

	@Override
	public void lastplay() {
		// Steps back with wrap-around: with 3 entries, index 0 becomes 0 + 3 - 1 = 2, and a
		// one-entry list stays at 0 and replays. The report is sent directly and REFRESH_VIEW
		// posted, because STOP_VIEW would move forward instead.
		if(mHandler!=null){
			mHandler.removeMessages(STOP_VIEW);
		}
		playfinish(currentIndex);
		if (imgjson.curimglist.size() != 1) {
			if (currentIndex < 1) {
				currentIndex += imgjson.curimglist.size();
			}
			currentIndex -= 1;
		}
		mHandler.sendEmptyMessage(REFRESH_VIEW);
	}
}
