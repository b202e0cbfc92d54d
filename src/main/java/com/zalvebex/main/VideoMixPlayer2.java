/*
 * Plays a mixed playlist of images and videos from a MixItem's curimglist, one item at a time, in
 * a layout that holds a TextureView for video and an image view for pictures. A Handler drives the
 * cycle. REFRESH_VIEW shows the item at currentIndex, STOP_VIEW reports it finished and advances
 * with wrap-around, and HIDE_VIEW animates out an overlay holding the previous frame. Images end
 * on a timer taken from their "long" field, and videos end from the MediaPlayer completion
 * callback. The next image is decoded on a background thread that playimg joins before showing it.
 * Play statistics and USB play records are posted to CommonData.handler, while callers feed data
 * through the constructors, setdata or setTouchdata and steer playback with pause, resume,
 * nextplay, lastplay and stop.
 */
package com.zalvebex.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vs.components.BaseComponent;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;
import com.zalvebex.util.VSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import pl.droidsonroids.gif.GifImageView;

@SuppressLint("NewApi")
public class VideoMixPlayer2 extends BaseComponent implements View.OnClickListener{

	/**
	 * Each startplay takes the next value and tags the player with it; resetPlayStatus reports
	 * only for a positive id and then sets it to -1, so each started video yields at most one
	 * status-6 message.
	 */
	private final AtomicLong mUniqueGenerator = new AtomicLong(0);
    /**
     * Created in start, onSurfaceTextureAvailable or startplay; rel releases it and sets it to
     * null when the surface is destroyed, and startplay recreates it for the next video.
     */
    public ADCMediaPlayer mediaPlayer = null;
    /**
     * Wraps the TextureView's SurfaceTexture while it exists; startplay hands it to the player,
     * and it is null between a destroy and the next available callback.
     */
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private Activity mActivity;
    private String id;
    LinearLayout videoimgLayout;
    TextureView textureView;
    GifImageView imgView;
    ImageView imgView1;
    ImageView animView;
    /**
     * Current playlist; curimglist holds one JSON object per item with keys such as type, source,
     * long, duration and volume, read by index throughout.
     */
    private MixItem imgjson;
    public JSONObject imgjson2;
	/**
	 * Index of the item now shown; STOP_VIEW advances it modulo the list size, and lastplay,
	 * setdata and setTouchdata set it directly.
	 */
	private int currentIndex;
	/**
	 * Target area size, used both for bitmap sampling in decodeFile and for the video transform.
	 */
	int imgwidth;
	int imgheight;
	/**
	 * Planned end time in ms of the current image on a cumulative schedule; playimg adds each
	 * delay to it, so image timing does not drift with handler latency.
	 */
	long stime;
	Matrix matrix;
	float volume = 1.0f;
	public String style = "";

	public int mVideoMode = 0; //0是充满屏幕，1是居中显示,适借视频
	public int mImgMode = 0; //0是充满屏幕，1是居中显示,适借图片
	public final static int CENTER_MODE = 1;
	public final static int CENTER_CROP_MODE = 2;
    private int mVideoHeight;
    private int mVideoWidth;
    private int mPlayVideoWidth;
    private int mPlayVideoHeight;
	/**
	 * Seconds into the current item to resume from, filled by getCurrentIndex; onPrepared seeks
	 * there when it is above 3 and then clears it.
	 */
	public int restoretime;
	Handler mHandler;
	private static final int REFRESH_VIEW = 2;
	private static final int HIDE_VIEW = 3;
	private static final int STOP_VIEW = 4;
	/**
	 * Length in ms of the exit animation; halfDuration is how long onPrepared waits before
	 * starting that animation over a new video.
	 */
	int Duration = 1000;
	int halfDuration = 500;
	/**
	 * Delay of the last image in ms, set by playimg; the local delay variables in start and
	 * onCompletion shadow it.
	 */
	int delay;
	int anim = 0;
	int lastwidth = 0;
	int lastheight = 0;
	/**
	 * Snapshot of the previous item, either an image bitmap or a video frame, that the overlay
	 * animView shows while it animates out.
	 */
	Bitmap lastbitmap = null;
	/**
	 * Display mode of the item just started (0 fill, CENTER_MODE fit), used by Anilistener2 to
	 * reset animView's scale type.
	 */
	int currentModeStyle = 0;
	/**
	 * Effect for the transition happening now; nextEffect is read from CommonData at the end of
	 * each start, so a changed setting applies to the following item.
	 */
	int currentEffect = 0;
	int nextEffect = 0;
	/**
	 * True until the first image is shown; that image is decoded synchronously because no preload
	 * has run yet.
	 */
	boolean isFirst = false;
	boolean isnew = false;
	boolean sendlastvideo = false;
	String Tag ="VideoMixPlayer2";
	/**
	 * Set by the subscreen constructor and the six-argument setdata; subscreen mode waits 300 ms
	 * instead of 100 before refreshing and skips the remaining-time report in startplay.
	 */
	boolean SubScreenMod = false;
	/**
	 * is_temp records whether the last index passed to gettype was the final entry, and
	 * is_last_video takes its previous value; after refresh2 preloads the next item, is_last_video
	 * tells whether the item being shown is the last one.
	 */
	private boolean is_temp = false;
	private boolean is_last_video = false;
	
	/**
	 * Starts at an explicit index and waits 300 ms before the first REFRESH_VIEW.
	 */
	public VideoMixPlayer2(Activity activity,MixItem json,
			int currentIndex,int width, int height,long stime){
		start(activity,0,json,currentIndex,width,height,stime);
	}
	
	/**
	 * Derives the start index and resume offset from runtime seconds into the playlist and
	 * refreshes with no delay.
	 */
	public VideoMixPlayer2(Activity activity,MixItem json,
			int runtime, long stime, int width,int height, boolean isSubScreen){
		SubScreenMod = isSubScreen;
		start(activity,runtime,json,-1,width,height,stime);
		
	}
	
	@Override
	public MixItem getCurrentData(){
		return imgjson;
	}
	
	/**
	 * Returns the index before currentIndex, wrapping around: with 4 items and currentIndex 0 it
	 * returns 3.
	 */
	@Override
	public int getCurrent(){
		int current = currentIndex;
		if(--current == -1)
			current = imgjson.curimglist.size() - 1;
		return current;
	}
	
	/**
	 * Ends the ObjectAnimator effects in translate, scale and rotate by hiding the overlay and
	 * putting the last snapshot back.
	 */
	Animator.AnimatorListener Anilistener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
        	
        }
        @Override
        public void onAnimationEnd(Animator animation)
        {
        	if(useAnimView){
        		animView.setVisibility(View.GONE);
                animView.setImageBitmap(lastbitmap);
        	}

        }
        @Override
        public void onAnimationCancel(Animator animation)
        {
        	
        }
        @Override
        public void onAnimationRepeat(Animator animation)
        {
        	
        }

    };
    
	/**
	 * Shared setup for both constructors; the Handler binds to the calling thread's Looper, so
	 * every message below runs on that thread.
	 */
	private void start(Activity activity,int runtime,MixItem json,
			int index,int width, int height,long stime)
	{
		int delay = 0;
		mActivity = activity;
		this.stime = stime;
		imgjson = json;
		restoretime = 0;
		// -1 marks a runtime-based start; getCurrentIndex also fills restoretime.
		if(index == -1){
			currentIndex = getCurrentIndex(runtime);
			delay = 0;
		}else{
			currentIndex = index;
			delay = 300;
		}
		
		imgwidth = width;
		imgheight = height;
		if(mediaPlayer == null){
			mediaPlayer = new ADCMediaPlayer();
		}
		
		sendlastvideo = false;
		lastbitmap = null;
		isFirst = true;
		
		// All display changes go through this Handler, so the refresh, finish and hide steps never
		// run at the same time.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_VIEW:
					Log.d("videoMixPlayer","REFRESH_VIEW:"+currentIndex);
					refresh2();
					break;
				case HIDE_VIEW:
					hideView();
					break;
				case STOP_VIEW:
					Log.d("videoMixPlayer","STOP_VIEW:"+currentIndex);
					// playfinish runs before the increment so the report names the item that just
					// ended; with 3 items, index 2 wraps to 0.
					playfinish(currentIndex);
					currentIndex++;
					currentIndex = currentIndex % imgjson.curimglist.size();
					mHandler.sendEmptyMessage(REFRESH_VIEW);
					break;
				}
			}
		};
		initView(activity.getBaseContext());
		init(delay);
	}
	
	/**
	 * Picks an exit effect number for the overlay and starts it; the effect methods hide the
	 * overlay, and Anilistener2 finishes the cleanup.
	 */
	private void hideView(){
		anim = 0;
		// USB playback uses the configured effect, where 1 asks for a random one; other styles use
		// the item's model, where 1 and 12 ask for a random one.
		if(imgjson.style.equals("usb")){
			if(currentEffect == 1){
				anim = ADCMQTool.getRandom(2, 11);
			}else{
				anim = currentEffect;
			}
		}else{
			anim = imgjson.model;
			if(anim == 12 || anim == 1){
				anim = ADCMQTool.getRandom(2, 11);
			}
		}
        Log.d("hideview","anim:"+anim);
		// 0 and 11 fade, 2 shrinks to the center, 3 and 4 turn 90 degrees around the top-left or
		// top-right corner, and 5 to 10 slide out by a full view width or height in the noted
		// direction; any other value leaves the overlay untouched.
		switch (anim) {
		case 0:
		case 11:
		{
			alpha2(animView);
		}
			break;
		case 2:

		{
			scale2(animView);
		}

			break;
		case 3: 
			rotate2(animView, 0.0f, 0.0f);
			break;
		case 4: 
			rotate2(animView, 1.0f, 0.0f);
			break;
		case 5:   //左上飞出
			translate2(animView, 0, 0, -1.0f, -1.0f);
			break;
		case 6:  //右下
			translate2(animView, 0, 0, 1.0f, 1.0f);
			break;
		case 7: //下飞出
			translate2(animView, 0, 0, 0.0f, 1.0f);
			break;
		case 8: //上飞出
			translate2(animView, 0, 0, 0.0f, -1.0f);
			break;
		case 9: //左飞出
			translate2(animView, 0, 0, -1.0f, 0.0f);
			break;
		case 10: //右飞出
			translate2(animView, 0, 0, 1.0f, 0.0f);
			break;
		default:
			break;
		}
		anim++;
	}
	
	/**
	 * Cancels the image timer and ends the current item at once; STOP_VIEW then advances and
	 * refreshes.
	 */
	@Override
	public void nextplay() {
		if(mHandler != null){
			mHandler.removeMessages(STOP_VIEW);
		}
		
		mHandler.sendEmptyMessage(STOP_VIEW);
	}
	
	/**
	 * Steps back two so that STOP_VIEW's increment lands on the previous item: with 5 items and
	 * currentIndex 3 it becomes 1 and item 2 is shown, and from 0 it becomes 3 and item 4 is
	 * shown. A one-item list replays item 0.
	 */
	@Override
	public void lastplay() {
		if(mHandler != null){
			mHandler.removeMessages(STOP_VIEW);
		}
		if (imgjson.curimglist.size() != 1) {
			if (currentIndex < 2) {
				currentIndex = currentIndex + imgjson.curimglist.size();
			}
			currentIndex = currentIndex - 2;
		}
		// Decodes the target image now, so playimg shows it instead of the preloaded next item.
		bitmap=decodeFile(imgjson, (currentIndex + 1) % imgjson.curimglist.size());
		mHandler.sendEmptyMessage(STOP_VIEW);
	}
	
	/**
	 * Cancels the timer and stops the player without releasing it.
	 */
	@Override
	public void stop(){
		if(mHandler != null){
			mHandler.removeMessages(STOP_VIEW);
		}
		 stopplay();
	}
	
	/**
	 * Ends each view-animation effect by restoring the overlay's bitmap and scale type and hiding
	 * it, and clears isfinish so a later stopplay may snapshot again.
	 */
	Animation.AnimationListener Anilistener2 = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation arg0)
        {
        }
        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
        @Override
        public void onAnimationEnd(Animation animation)
        {
        	if(useAnimView){
        		animView.setImageBitmap(lastbitmap);
            	animView.setVisibility(View.GONE);
            	if(currentModeStyle == 0)
            		animView.setScaleType(ImageView.ScaleType.FIT_XY);
            	else
            		animView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	}
        	isfinish = false;
        	Log.d("mixplay-onAnimationEnd", "isfinish:0");
        }
    };
    
	/**
	 * Shrinks the view to nothing around its center over Duration ms.
	 */
	private void scale2(ImageView imv) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 0.5f,0.5f代表缩放中心点
		scaleAnimation.setDuration(Duration);
		scaleAnimation.setFillAfter(false);
		imv.startAnimation(scaleAnimation);//开启缩放动画
		imv.setVisibility(View.GONE);
		scaleAnimation.setAnimationListener(Anilistener2);
	}
	
	/**
	 * Slides the view by tox and toy view widths and heights; fromx and fromy are fractions too,
	 * and 0 starts in place.
	 */
	private void translate2(ImageView imv,int fromx,int fromy,float tox,float toy){	
		TranslateAnimation translateAnimation = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, fromx, Animation.RELATIVE_TO_SELF, tox,
		        Animation.RELATIVE_TO_SELF, fromy, Animation.RELATIVE_TO_SELF, toy);
		translateAnimation.setDuration(Duration);
		imv.startAnimation(translateAnimation);
		imv.setVisibility(View.GONE);
		translateAnimation.setAnimationListener(Anilistener2);
	}
	
	/**
	 * Fades the view from opaque to transparent over Duration ms.
	 */
	private void alpha2(ImageView imv) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(Duration);
		imv.startAnimation(alphaAnimation);
		imv.setVisibility(View.GONE);
		alphaAnimation.setAnimationListener(Anilistener2);
	}
	
	/**
	 * Turns the view 90 degrees around a pivot given as fractions of its size: (0,0) is the
	 * top-left corner and (1,0) the top-right.
	 */
	private void rotate2(ImageView imv,float tox,float toy) {
		RotateAnimation objectAnimator = new RotateAnimation(0.0f,90.0f,Animation.RELATIVE_TO_SELF,tox,Animation.RELATIVE_TO_SELF,toy);
		objectAnimator.setDuration(Duration);
		imv.startAnimation(objectAnimator);
		imv.setVisibility(View.GONE);
		objectAnimator.setAnimationListener(Anilistener2);
	}
	
	/**
	 * Moves the view horizontally from minus its left offset to the screen width and holds it
	 * there.
	 */
	private void translate(ImageView imv) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imv, "translationX", -imv.getLeft(),
				CommonData.m_ScreenWidth, CommonData.m_ScreenWidth);
		objectAnimator.setDuration(Duration);
		objectAnimator.start();
		objectAnimator.addListener(Anilistener);
	}
	
	@Override
	public String getSid() {
		return id;
	}
	@Override
	public void setSid(String value) {
		id = value;
	}
	
	/**
	 * Stretches the view to three times its width and one and a half times its height and back, on
	 * both axes at once; only the X animator carries the listener.
	 */
	private void scale(ImageView imv){
		ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(imv, "scaleX", 1, 3, 1);
		ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(imv, "scaleY", 1, 1.5f, 1);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(Duration);
		animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
		animatorSet.start();
		objectAnimatorX.addListener(Anilistener);
	}
	
	/**
	 * Spins the view one full turn over Duration ms.
	 */
	private void rotate(ImageView imv){
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imv, "rotation", 0f, 360f);
		objectAnimator.setDuration(Duration);
		objectAnimator.start();
		objectAnimator.addListener(Anilistener);
	}
	/**
	 * Walks the list subtracting each item's long (seconds) from runtime until the remainder fits
	 * inside the current item, and keeps that remainder in restoretime. With longs 10, 20, 5 and
	 * runtime 25: 25 > 10 leaves 15 at index 1, and 15 <= 20 stops, so it returns 1 with
	 * restoretime 15. A non-positive first long returns 0 with the full runtime; later
	 * non-positive longs count as 9999, so the loop ends.
	 */
	private int getCurrentIndex(int runtime){
		int Index = 0;
		int ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long");
		if(ilong > 0){
			while (runtime > ilong ) {
				runtime = runtime - ilong;
				Index++;
				Index = Index % imgjson.curimglist.size();
				ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long");
				if(ilong <= 0){
					ilong = 9999;
				}
			}		
		}
		restoretime = runtime;
		return Index;
	}
	
	/**
	 * USB style takes both display modes from the global settings, while other styles take them
	 * from the item's displaytype with 0 as the default. Any exception, such as a null style,
	 * falls back to the touch style with both modes at 0.
	 */
	private void ChangeModestyle() {
        try {
        	if(imgjson.style.equals("usb")){
        		if(CommonData.playModeStyle == 1)
            		mVideoMode = CENTER_MODE;
            	else
            		mVideoMode = 0;
            	if(CommonData.ImgModeStyle == 1)
            		mImgMode = CENTER_MODE;
            	else
            		mImgMode = 0;
        	}else{
        		mVideoMode = ADCMQTool.intCheck(imgjson.displaytype, 0);
        		mImgMode = mVideoMode;
        	}
		} catch (Exception e) {
			imgjson.style = "touch";
			mVideoMode = 0;
			mImgMode = 0;
		}
	}
	
	@Override
	public void setTouchdata(JSONArray touchdata) {
		// A different list replaces the current one, resets the index from it and shows that item
		// at once through REFRESH_VIEW.
		if(!imgjson.curimglist.equals(touchdata)){
			// Reports the old item before the list is swapped out.
			playfinish(currentIndex);
			imgjson.curimglist = touchdata;
			currentIndex = getCurrentIndex(0);
			// Decoded synchronously so the first image of the new list is ready when REFRESH_VIEW
			// runs.
			bitmap = decodeFile(imgjson, currentIndex);
			delay = 0;
			if(mHandler != null){
				mHandler.removeMessages(STOP_VIEW);
			}		
	        mHandler.sendEmptyMessage(REFRESH_VIEW);
		}
	}
	
	@Override
	public void setdata(MixItem json,int runtime,long stime,
			int width,int height, boolean isSubScreen) {
		// Records subscreen mode, then applies the data the same way as the five-argument form.
		SubScreenMod = isSubScreen;
		setdata(json,runtime,stime,width,height);
	}
	
	/**
	 * Preloads an image off the main thread into bitmap. playimg waits for this preload before
	 * showing bitmap; only the first image is decoded synchronously.
	 */
	private void threaddecodefile(final int index){
		decodeThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				bitmap=decodeFile(imgjson, index);
			}
		});
		decodeThread.start();
	}

	/**
	 * Most recent preload thread; waitDecode reads it once into a local.
	 */
	private Thread decodeThread;

	/**
	 * Blocks until the last preload finishes, so playimg does not read bitmap while it is still
	 * being written; an interrupt just ends the wait.
	 */
	private void waitDecode() {
		Thread t = decodeThread;
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
	}
	
	@Override
	public void setdata(MixItem json,int runtime,long stime,int width,int height) {
		// Runs before imgjson is replaced, so the statistics refer to the item that was playing.
		playfinish(currentIndex);
		this.stime = stime;
		imgjson = json;
		imgwidth = width;
		imgheight = height;
		ChangeModestyle();
		textureView.setVisibility(View.VISIBLE);
		restoretime = runtime;
		currentIndex = getCurrentIndex(runtime);
		 // Decoded here so the first refresh does not depend on a preload.
		 bitmap=decodeFile(imgjson, currentIndex);
		delay = 0;
		Log.d("videoMixPlayer","setdata:"+currentIndex);
		if(mHandler != null){
			mHandler.removeMessages(STOP_VIEW);
		}
		// Subscreens wait 300 ms before the first refresh and the main screen waits 100 ms.
		if(SubScreenMod){
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,300);
		}else{
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,100);
		}
	}
	/**
	 * Set when a video completes and cleared when the exit animation ends; while it is set,
	 * stopplay does not take a new snapshot.
	 */
	boolean isfinish = false;

	/**
	 * Below API 23 a plain ImageView is used and imgView stays null; from API 23 on a GifImageView
	 * is used and imgView1 stays null, which is why later code checks both.
	 */
	private void initView(Context context) {
		ChangeModestyle();
        if(Build.VERSION.SDK_INT < 23){
            mRootView = View.inflate(context, R.layout.video_layout2, null);
            videoimgLayout = (LinearLayout) mRootView.findViewById(R.id.videoimgLayout);
            imgView1 = (ImageView) mRootView.findViewById(R.id.imgView);
            imgView1.setOnClickListener(this);
            animView = (ImageView) mRootView.findViewById(R.id.AnimView);
            textureView = (TextureView) mRootView.findViewById(R.id.VideoView);
            textureView.setSurfaceTextureListener(surfaceTextureListener);
            if(mVideoMode == CENTER_MODE){
                animView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else{
                animView.setScaleType(ImageView.ScaleType.FIT_XY);
                imgView1.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }else{
            mRootView = View.inflate(context, R.layout.video_layout1, null);
            videoimgLayout = (LinearLayout) mRootView.findViewById(R.id.videoimgLayout);
            imgView = (GifImageView) mRootView.findViewById(R.id.imgView);
            imgView.setOnClickListener(this);
            animView = (ImageView) mRootView.findViewById(R.id.AnimView);
            textureView = (TextureView) mRootView.findViewById(R.id.VideoView);
            textureView.setSurfaceTextureListener(surfaceTextureListener);
            if(mVideoMode == CENTER_MODE){
                animView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else{
                animView.setScaleType(ImageView.ScaleType.FIT_XY);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
	}
	/**
	 * TextureView stretches video to its own size; the pre-scale undoes that to native size, the
	 * translate centers it, and the post-scale by the smaller ratio fits it. For a 1080x1920 view
	 * and 1920x1080 video: sx is 0.5625 and sy is about 1.78, so scal is 0.5625 and the played
	 * area is 1080x607.
	 */
	private void updateTextureViewSizeCenter() {
		float sx = (float) imgwidth / (float) mVideoWidth;
		float sy = (float) imgheight / (float) mVideoHeight;
		matrix = new Matrix();
		matrix.preTranslate((imgwidth - mVideoWidth) / 2,
				(imgheight - mVideoHeight) / 2);
		matrix.preScale(mVideoWidth / (float) imgwidth, mVideoHeight
				/ (float) imgheight);
		float scal = 1.0f;
		if (sx >= sy) {
			scal = sy;
			matrix.postScale(sy, sy, imgwidth / 2, imgheight / 2);
		} else {
			scal = sx;
			matrix.postScale(sx, sx, imgwidth / 2, imgheight / 2);
		}

		// Displayed video size, used by onCompletion to grab the last frame at the visible size in
		// centered mode.
		mPlayVideoWidth = (int) (mVideoWidth * scal);
		mPlayVideoHeight = (int) (mVideoHeight * scal);

		textureView.setTransform(matrix);
		textureView.postInvalidate();
	}
	
	/**
	 * Fills the view: every ratio here is 1 and every offset 0, so the transform is the identity
	 * and TextureView's default stretch applies.
	 */
	private void updateTextureViewSizeAll() {
		float sx = (float) imgwidth / (float) imgwidth;
		float sy = (float) imgheight / (float) imgheight;
		matrix = new Matrix();
		matrix.preTranslate((imgwidth - imgwidth) / 2,
				(imgheight - imgheight) / 2);
		matrix.preScale(imgwidth / (float) imgwidth, imgheight
				/ (float) imgheight);

		if (sx >= sy) {
			matrix.postScale(sy, sy, imgwidth / 2, imgheight / 2);
		} else {
			matrix.postScale(sx, sx, imgwidth / 2, imgheight / 2);
		}
		textureView.setTransform(matrix);
		textureView.postInvalidate();
	}
	
	/**
	 * CENTER_MODE keeps the aspect ratio; every other mode, CENTER_CROP_MODE included, stretches
	 * to fill.
	 */
	public void updateTextureViewSize(int mode) {
		if (mode == CENTER_MODE){
			updateTextureViewSizeCenter();
		}else{
			updateTextureViewSizeAll();
		}
	}
	
	/**
	 * USB items play from their source path as given; other items are looked up by their last path
	 * segment in playDir, so "a/b/c.mp4" becomes playDir/c.mp4. Only the source key is read here.
	 */
	private String getfilename2(int index){
		String path = (String)imgjson.curimglist.getJSONObject(index).get("source");
		String filename = path.substring(path.lastIndexOf("/")+1, path.length());
		if(imgjson.style.equals("usb")){
			return  path;
		}else{
			return  CommonData.playDir +"/"+filename;
		}
	}
	
	 /**
	  * True from onPrepared until stopplay or surface destruction; stopplay snapshots and shows
	  * the overlay only while it is set.
	  */
	 private boolean isPlaying = false;
	
	/**
	 * Returns 0 for img and doc, 4 for video, the parsed itemType for any other type, and -1 on
	 * any exception. Every call also shifts the last-item flags, so calling it in other places
	 * changes what onCompletion sees.
	 */
	public int gettype(MixItem json,int index){
		int ret = -1;
		try {
			is_last_video = is_temp;
			is_temp = index == json.curimglist.size() - 1;
			if("img".equals(String.valueOf(json.curimglist.getJSONObject(index).get("type")))
				|| "doc".equals(String.valueOf(json.curimglist.getJSONObject(index).get("type")))){
				ret = 0;
			}else if("video".equals(String.valueOf(json.curimglist.getJSONObject(index).get("type")))){
				ret = 4;
			}else{
				ret = Integer.parseInt(String.valueOf(json.curimglist.getJSONObject(index).get("itemType")));
			}
		} catch (Exception e) { } 
		return ret;
	}
	
	Bitmap bitmap;
	private String filename;
	private String gif = "";
	private boolean useAnimView = true;
	/**
	 * Returns a sampled bitmap of the item, or null for GIFs and on failure. The gif and filename
	 * fields are reset and set on every call, so they describe the most recent call, which may be
	 * the preload of the next item.
	 */
	private Bitmap decodeFile(MixItem json,int index) {
		gif = "";
		String path;
		// Items may name their file under source or, failing that, under src.
		if(json.curimglist.getJSONObject(index).get("source") != null) {
			path = (String) json.curimglist.getJSONObject(index).get("source");
		}else{
			path = (String) json.curimglist.getJSONObject(index).get("src");
		}
		String resolution;
		if(json.curimglist.getJSONObject(index).get("resolution") != null){
			resolution = (String)json.curimglist.getJSONObject(index).get("resolution");
		}else{
			resolution = "";
		}
		filename = path.substring(path.lastIndexOf("/")+1, path.length());
		String filepath;
		// USB uses the path directly, style "No" always shows the fixed main image, and other
		// styles read from playDir.
		if(json.style.equals("usb")){
			filepath= path;
		}else{
			if(json.style.equals("No")){
				filepath= CommonData.Respath+"/"+CommonData.mainjpg;
			}else{
				filepath= CommonData.playDir +"/"+filename;
			}
		}
		Bitmap bitmap = null;
		// GIFs are not decoded; playimg loads them by URI into the GifImageView.
		if(filepath.toLowerCase().contains(".gif")){
			gif = filepath;
		}else{
			try {
				int picWidth = 0;
				int picHeight = 0;
				boolean isNeedDecode = false;
				// A "WxH" resolution such as "1920x1080" saves reading the file header; any other
				// form falls back to a bounds-only decode that reads the size without pixels.
				if (!resolution.equals("")) {
					String[] a = resolution.split("x");
					if (a.length == 2) {
						picWidth = Integer.parseInt(a[0]);
						picHeight = Integer.parseInt(a[1]);
					} else
						isNeedDecode = true;
				} else
					isNeedDecode = true;
				if (isNeedDecode) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
	
					BitmapFactory.decodeFile(filepath, opt);
	
					picWidth = opt.outWidth;
					picHeight = opt.outHeight;
				}
				InputStream is = new FileInputStream(filepath);
	
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inTempStorage = new byte[1024 * 512];
				// RGB_565 uses two bytes per pixel and drops alpha, half the memory of ARGB_8888.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;  
				opts.inPurgeable = true;
	
				// The sample size is the larger integer ratio of picture to target: a 4000x1000
				// picture for a 1920x1080 area gives 2 and 1, so every second pixel is kept and
				// the result is 2000x500.
				int scalx = 1;
				if (picWidth > imgwidth) {
					scalx = (int) (picWidth / imgwidth);
				}
	
				int scaly = 1;
				if (picHeight > imgheight) {
					scaly = (int) (picHeight / imgheight);
				}
	
				scalx = scalx < scaly ? scaly : scalx;
	
				opts.inSampleSize = scalx;
				opts.inInputShareable = true;
				
				VSLog.Tracelog("i", "ImageUnit-refreshView", "currentIndex = "+currentIndex);
				bitmap = BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} catch (Exception e) {
				// Any failure, such as a missing file, is logged and null is returned.
				VSLog.writeLog("decodeFile error:"+e.toString()+"---filepath:"+filepath);
			}
		}
		return bitmap;
	}
	
	/**
	 * 截取一个方形Bitmap，内切圆，从Bitmap的中心取宽度/高度(取最小值)的正方形区域<br/>
	 * 
	 * @param bmp 原图
	 * @param width 正方形宽度
	 * @param radius >0则截取圆角个弧度
	 */
	public static Bitmap ClipSquareBitmap(Bitmap bmp, int width, int radius)
	{
		// Anything but a non-null bitmap and a positive width returns null.
		if (bmp != null && width > 0)
		{
			int w = width;
            
			// When both sides exceed the width, the picture is scaled so its short side equals it:
			// 800x400 with width 200 becomes 400x200.
			if (bmp.getWidth() > w && bmp.getHeight() > w)
            {
                if (bmp.getWidth() > bmp.getHeight())
                {
                    float scal = (float)w * bmp.getWidth() / bmp.getHeight();
                    bmp = Bitmap.createScaledBitmap(bmp, (int)scal, w, false);
                }
                else
                {
                    float scal = (float)w * bmp.getHeight() / bmp.getWidth();
                    bmp = Bitmap.createScaledBitmap(bmp, w, (int)scal, false);
                }
            }
            else
            {
            	// Otherwise the square side shrinks to the short side, and the corner radius is
            	// capped at that side.
            	if (bmp.getWidth() > bmp.getHeight())
                {
            		w = bmp.getHeight();
                }
                else
            	{	
                	w = bmp.getWidth();
                }
                
            	Log.d("ClipSquareBitmap","宽"+w+",w"+bmp.getWidth()+",h"+bmp.getHeight());
                if(radius > w)
                {
                    radius = w;
                }
            }
			// Starts from a fully transparent square, then draws an opaque mask, square or
			// rounded.
			Bitmap output = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			canvas.drawARGB(0, 0, 0, 0);
			Paint paints = new Paint();
			paints.setColor(0xffffffff);
			paints.setAntiAlias(true);
            paints.setFilterBitmap(true);
            paints.setDither(true);
			if (radius <= 0)
			{
				canvas.drawRect(new Rect(0, 0, w, w), paints);
			}
			else
			{
				canvas.drawRoundRect(new RectF(0, 0, w, w), radius, radius,
						paints);
			}
			
			// SRC_IN keeps bitmap pixels only where the mask is opaque, which cuts the rounded
			// corners.
			paints.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
			Rect rect = new Rect();
			// Takes the centered square from the longer dimension.
			if (bmp.getWidth() >= bmp.getHeight())
			{
				rect.set((bmp.getWidth() - w) / 2, 0, (bmp.getWidth() + w) / 2, w);
			}
			else
			{
				rect.set(0, (bmp.getHeight() - w) / 2, w, (bmp.getHeight() + w) / 2);
			}
			Rect rect2 = new Rect(0, 0, w, w);
			canvas.drawBitmap(bmp, rect, rect2, paints);
			// The source is recycled; callers replace their reference with the result, as playimg
			// does.
			bmp.recycle();
			return output;
		}
		else
		{
			return null;
		}
	}	

	/**
	 * Posts a message carrying one string under key to this player's own Handler; the delayed form
	 * below waits time ms first.
	 */
	public void do_sendmsgbody(int msgwhat,String key, String msgbody) {
		Message message = Message.obtain();
		message.what = msgwhat;		
		Bundle bundle = new Bundle();		
		bundle.putString(key, msgbody);
		message.setData(bundle);		
		mHandler.sendMessage(message);
	}

	public void do_sendmsgbodydelay(int msgwhat,String key, String msgbody, int time) {
		Message message = Message.obtain();
		message.what = msgwhat;		
		Bundle bundle = new Bundle();		
		bundle.putString(key, msgbody);
		message.setData(bundle);		
		mHandler.sendMessageDelayed(message, time);
	}
	public void playimg(int index) {
		Log.d("videoMixPlayer","playimg:"+currentIndex);
		// Stops any running video first so its last frame becomes the overlay snapshot.
		stopplay();
		// tempbgType 2 gives a transparent background; any other value, including a missing one
		// read as 0, gives opaque black.
		int imgTempBgType = ADCMQTool.intCheck(imgjson.tempbgType, 0);
		switch (imgTempBgType) {
			case 2:
				videoimgLayout.setBackgroundColor(0x00000000);
				break;
			default:
				videoimgLayout.setBackgroundColor(0xff000000);
				break;
		}
		// The effect chosen at the previous start applies now.
		currentEffect = nextEffect;

	    // disStyle 0 shows the previous item's snapshot over the new image until HIDE_VIEW
	    // animates it away.
	    if (CommonData.disStyle == 0) {
			animView.setVisibility(View.VISIBLE);
	    }
		textureView.setVisibility(View.GONE);
		
		currentfilename = CommonTool.getFileNameNoPath(getfilename2(index));
	    currentModeStyle = mImgMode;
	    // 0 marks an image for pause and resume.
	    lasttype = 0;
		switch (gettype(imgjson, index)) {
		case 0:
			// The preload started by the previous refresh must finish before bitmap is read.
			waitDecode();
			if (isFirst) {
				isFirst = false;
				bitmap = decodeFile(imgjson, index);
			}
			// img_radius 1 turns the image into a 200-pixel square with rounded corners.
			if (ADCMQTool.intCheck(imgjson.img_radius, 0) == 1 && bitmap != null) {
				bitmap = ClipSquareBitmap(bitmap, 200, bitmap.getWidth());
			}
			break;
		default:
			break;
		}

	    if(Build.VERSION.SDK_INT < 23){
	    	if (bitmap != null) {
	    		imgView1.setImageBitmap(bitmap);
	    		if(mImgMode == 0)
	    			imgView1.setScaleType(ImageView.ScaleType.FIT_XY);
	    		else
	    			imgView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        }
	    	imgView1.setVisibility(View.VISIBLE);
	    }else{
	    	if (bitmap != null) {
	    		imgView.setImageBitmap(bitmap);
	    		if(mImgMode == 0)
	    			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
	    		else
	    			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        } else if(!gif.equals("")){
	        	imgView.setImageURI(Uri.fromFile(new File(gif)));
	        	if(mImgMode == 0)
	    			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
	    		else
	    			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        }
	    	imgView.setVisibility(View.VISIBLE);
	    }
	    	
	    // 分栏播放时长属性，缺省时按 long 秒计算
	    try{
			// duration in ms is kept for reporting; the timer below always uses long seconds.
			currentIndex_duration_ms = imgjson.curimglist.getJSONObject(index).getInteger("duration");
		}catch (Exception e){
	    	currentIndex_duration_ms = imgjson.curimglist.getJSONObject(index).getInteger("long") * 1000;
		}
	    playtime = System.currentTimeMillis();
		delay = imgjson.curimglist.getJSONObject(index).getInteger("long") * 1000;
		stime = stime + delay;
		
		lastbitmap = bitmap;
	    if (CommonData.disStyle == 0) {
	    	mHandler.sendEmptyMessage(HIDE_VIEW);
	    }
		// Time left on the cumulative schedule; if it is already past, the schedule restarts from
		// now. With stime 15000 and now 16000, d1 is -1000, so stime becomes 21000 and the timer
		// waits 5000 ms for a 5-second image.
		long d1 = stime - System.currentTimeMillis();
		if (d1 < 0) {
			stime = System.currentTimeMillis() + delay;
			d1 = delay;
		} 
		Log.d("videoMixPlayer","stime:"+d1);
		mHandler.sendEmptyMessageDelayed(STOP_VIEW, d1);
		
		// USB playback posts message 73 with the file name, media type 1 and the planned start and
		// end times.
		if(imgjson.style.equals("usb")){
			Map<String,Object> usb_map = new HashMap<String,Object>();
			usb_map.put("mediaName", currentfilename);
			usb_map.put("mediaType", 1);
			usb_map.put("Stime", ADCDateTimeUtil.gettime(System.currentTimeMillis()));
			usb_map.put("Etime", ADCDateTimeUtil.gettime(System.currentTimeMillis() + delay));
			Message message = Message.obtain();
			message.what = 73;		
			Bundle bundle = new Bundle();		
			bundle.putString("msgbody", ADCMQTool.map2JSON(usb_map));
			message.setData(bundle);		
			CommonData.handler.sendMessage(message);
		}
		// The effect setting read now applies to the next image.
		nextEffect = CommonData.ImgEffect;
	}
	
	/**
	 * Posts message 191 with the item's play statistics; any exception, such as a missing list
	 * entry, drops the report silently.
	 */
	private void playfinish(int index){
		try {
			long endtime = System.currentTimeMillis();
			// Whole seconds since the item started; integer division turns 2999 ms into 2.
			long totaltime = (endtime - playtime)/1000;
			String msgbody = "";
			
			HashMap<String, Object> play_map = new HashMap<String, Object>();
			play_map.put("itemId", CommonData.mProgram.itemId);
			play_map.put("materialId", imgjson.curimglist.getJSONObject(index).getString("attrid"));
			play_map.put("playCount", 1);
			play_map.put("totalTime", totaltime);
			
			play_map.put("startTime", ADCDateTimeUtil.gettime3(playtime));
			play_map.put("endTime", ADCDateTimeUtil.gettime3(endtime));

			msgbody = ADCMQTool.map2JSON(play_map);
			Message m = new Message();
			m.what = 191;
			Bundle b = new Bundle();
			b.putString("msgbody", msgbody);
			m.setData(b);

			CommonData.handler.sendMessage(m);
			
		} catch (Exception e) {
		}
	}
	
	private void refresh2() {
		Log.d("videoMixPlayer","currentIndex:"+currentIndex);
			switch (gettype(imgjson,currentIndex)) {
			case 0:
				playimg(currentIndex);
				break;
			case 4:
				startplay(getfilename2(currentIndex));
				break;
			default:
				// Unknown types, including -1 from a failed lookup, are skipped after 100 ms.
				mHandler.sendEmptyMessageDelayed(STOP_VIEW,100);
				break;
			}
    	 
    	// Resetting the shared disStyle after dispatch means a nonzero value affects only the item
    	// being shown now.
    	CommonData.disStyle = 0;
    	// Preloads the following item while this one plays; with 3 items, index 2 preloads index
    	// 0.
    	int temp = (currentIndex + 1) % imgjson.curimglist.size();
    	getBitmap(temp);
    }
	
	/**
	 * Only images are preloaded; videos and other types load when they start.
	 */
	private void getBitmap(int index) {
		switch (gettype(imgjson, index)) {
		case 0:
			threaddecodefile(index);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resumes the player only when it was paused through the pause flag.
	 */
	public void start() {
		if (mediaPlayer != null && pause) {
			try {
				mediaPlayer.start();
			} catch (Exception e) { } 
			pause = false;
		}
	}
	
	@Override
	public void init(int delaytime) {
		// Schedules the item at currentIndex to be shown after delaytime ms.
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, delaytime);
	}
	
	/**
	 * Clears the player's positive id and posts message 6 once; later calls with the same player
	 * do nothing.
	 */
	private synchronized void resetPlayStatus(MediaPlayer mp){
        if(((ADCMediaPlayer)mp).getId() > 0){
            ((ADCMediaPlayer)mp).setId(-1);
            Message msg = new Message();
            msg.what = 6;
            CommonData.handler.sendMessage(msg);
        }
    }
	
	/**
	 * Snapshots the last frame into the overlay, posts the USB record, then schedules STOP_VIEW.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (CommonData.printdebugLog) {
				VSLog.writeLog("media onCompletion:");
			}
			isfinish = true;
            Log.d("mixplay-onCompletion", "isfinish:1");
			// In centered mode the frame is grabbed at the displayed video size and shown unscaled
			// in the middle; otherwise the full view is grabbed and stretched.
			if(useAnimView){
				if(mVideoMode == CENTER_MODE){
	            	lastbitmap = textureView.getBitmap(mPlayVideoWidth, mPlayVideoHeight);
					animView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	            }else{
	            	lastbitmap = textureView.getBitmap();
	            	animView.setScaleType(ImageView.ScaleType.FIT_XY);
	            }
	            
				animView.setVisibility(View.VISIBLE);
				animView.setImageBitmap(lastbitmap);
			}
			
			if(imgjson.style.equals("usb")){
				Map<String,Object> usb_map = new HashMap<String,Object>();
				usb_map.put("mediaName", currentfilename);
				usb_map.put("mediaType", 0);
				usb_map.put("Stime", ADCDateTimeUtil.gettime(playtime));
				usb_map.put("Etime", ADCDateTimeUtil.gettime(System.currentTimeMillis()));
				Message message = Message.obtain();
				message.what = 73;		
				Bundle bundle = new Bundle();		
				bundle.putString("msgbody", ADCMQTool.map2JSON(usb_map));
				message.setData(bundle);		
				CommonData.handler.sendMessage(message);
			}
			// 300 ms before the next item, or 2000 ms after the last video in the list.
			int delay = 300;
			if(is_last_video) {
				delay = 2000;
				is_last_video = false;
			}
			Log.d("videoMixPlayer","onCompletion:"+delay);
			mHandler.sendEmptyMessageDelayed(STOP_VIEW, delay);
		}
	};
	
	/**
	 * Player callbacks are registered here once the surface exists.
	 */
	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// startplay passes this Surface to the player.
			VideoMixPlayer2.this.surface=new Surface(surface);
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new ADCMediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				mediaPlayer.setOnCompletionListener(mCompletionListener);
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Every error resets the player; only a dead media server also shows a
						// toast.
						switch (what) {
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
							mediaPlayer.reset();
							CommonData.playstatus = 0;
							CommonData.vsToast.addToast("setOnErrorListener! what="+what+" extra:"+extra, 1, true);
							init(0);
							break;
						default:
							mediaPlayer.reset();
							CommonData.playstatus = 0;
							mHandler.sendEmptyMessage(STOP_VIEW);
							break;
						}
						
						if (CommonData.printdebugLog) {
							VSLog.writeLog("media Decode error what:"+what+"---extra:"+extra);
						}
			            // Returning true marks the error as handled, so MediaPlayer does not also
			            // call onCompletion. A dead media server replays the same index at once
			            // through init(0); other errors advance through STOP_VIEW.
			            return true;
					}
				});
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (CommonData.printdebugLog) {
							VSLog.writeLog("media start:");
						}
						// Image views are hidden only now, so the previous content stays visible
						// while the video prepares.
						isPlaying = true;
						if(imgView != null)
							imgView.setVisibility(View.GONE);
						if(imgView1 != null)
							imgView1.setVisibility(View.GONE);
						// A pause during prepare keeps the video from starting until resume.
						if (!pause) {
							mediaPlayer.start();
						}

						currentEffect = nextEffect;
						
						// HIDE_VIEW waits halfDuration, 500 ms, so the overlay covers the first
						// half second of video before animating out.
						if (CommonData.disStyle == 0) {
							mHandler.sendEmptyMessageDelayed(HIDE_VIEW, halfDuration);
						}

						//只有视频模块才需要记录restoretime恢复播放时间
						if(restoretime > 3){
							// restoretime 15 seeks to 14000 ms; 3 or less plays from the start.
							mediaPlayer.seekTo((restoretime - 1) * 1000);
							restoretime = 0;
						}

						nextEffect = CommonData.playEffect;
						mediaPlayer.setVolume(volume, volume);
					}
				});
	            // Refits the transform whenever the video reports a new size.
	            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						mVideoHeight = mediaPlayer.getVideoHeight();
						mVideoWidth = mediaPlayer.getVideoWidth();
						updateTextureViewSize(mVideoMode);
					}
				});
			} catch (Exception e) {
				
			}
			
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
		}

		// Releases the player because its surface is gone; returning true lets TextureView release
		// the SurfaceTexture.
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			VideoMixPlayer2.this.surface=null;
			VideoMixPlayer2.this.rel();
            isPlaying = false;
			return true;
			
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			
		}
		
	};
	
	/**
	 * Set by pause and cleared by resume, start and startplay; onPrepared and start read it.
	 */
	boolean pause = false;
	private int error = 0;
	/**
	 * 0 when the current item is an image, 1 when it is a video; pause and resume branch on it.
	 */
	private int lasttype = 0;
	private int currentIndex_duration_ms = 0;
	private  long playtime = 0;
	
	/**
	 * Takes a snapshot for the overlay and stops the player; the snapshot happens only when a
	 * video is playing and has not completed, since completion already took one.
	 */
	public void stopplay() {
		try {
			if (!isfinish && isPlaying) {
            
                Log.d("mixplay-stopplay", "isfinish:0");
                isPlaying = false;
                
                // For a video the current frame is grabbed; for an image the existing lastbitmap
                // is reused.
                if (lasttype == 1) {
                    lastbitmap = textureView.getBitmap();
                }
                if(useAnimView){
                    // With disStyle 0 the snapshot covers the switch; otherwise the overlay and
                    // image views are hidden, giving a plain cut.
                    if (CommonData.disStyle == 0) {
                        animView.setImageBitmap(lastbitmap);
                        animView.setVisibility(View.VISIBLE);
                    } else {
                        animView.setVisibility(View.GONE);
                        if(imgView != null)
                            imgView.setVisibility(View.GONE);
                        if(imgView1 != null)
                            imgView1.setVisibility(View.GONE);
                    }
                }
                
			}else{
                Log.d("mixplay-stopplay", "isfinish:1");
			}
			
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
            
		} catch (Exception e) {
            Log.d("mixplay-stopplay", e.toString());
        }

	}

	@Override
	public void resume() {
		pause = false;
		// The image schedule restarts from now, so a resumed image gets its full duration again.
		stime = System.currentTimeMillis();
		// A video restarts after 500 ms if still prepared, or reloads through init(0) if the
		// player is gone or stopped.
		if (lasttype == 1) {
			if (mHandler != null) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mediaPlayer != null) {
							if(isPlaying){
								mediaPlayer.start();
							}else{
								init(0);
							}
						}else{
							init(0);
						}
					}
				}, 500);
			}
		} else {
			// An image is shown again from the start of its duration.
			init(0);
		}
	}

	@Override
	public void pause() {
		pause = true;
		// A video pauses in place; an image loses its pending timer, so it stays on screen until
		// resume.
		if (lasttype == 1) {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
		} else {
			if (mHandler != null) {
				mHandler.removeMessages(STOP_VIEW);
			}
		}
	}

	/**
	 * Starts the player without checking the pause flag.
	 */
	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	
	
	String currentfilename;

    /**
     * Stops the current item, resets the player with a new id and source, and prepares it
     * asynchronously; onPrepared starts playback and onCompletion ends it.
     */
    public synchronized boolean startplay(String playname) {
    	try {
    		Log.d("videoMixPlayer","startplay:"+currentIndex);
			stopplay();
			playtime = System.currentTimeMillis();
			pause = false;
		    currentfilename = CommonTool.getFileNameNoPath(playname);
		    stime = System.currentTimeMillis();
		    currentModeStyle = mVideoMode;
		    try{
		    	currentIndex_duration_ms = imgjson.curimglist.getJSONObject(currentIndex).getInteger("duration");
			}catch (Exception e){
		    	currentIndex_duration_ms = imgjson.curimglist.getJSONObject(currentIndex).getInteger("long") * 1000;
		    }

			// Remaining playlist time in ms from this item to the end: one item with duration 8000
			// and one with long 5 give 13000.
			int currenttotal = 0;
            for (int i = currentIndex; i <= imgjson.curimglist.size() - 1; i++) {
                try{
					currenttotal += imgjson.curimglist.getJSONObject(i).getInteger("duration");
				}catch (Exception e){
                    currenttotal += imgjson.curimglist.getJSONObject(i).getInteger("long") * 1000;
                }
			}
			// Durations under 2 seconds are replaced by 5000 ms for the schedule and the error
			// fallback.
			if (currentIndex_duration_ms < 2000) {
				currentIndex_duration_ms = 5000;
				VSLog.writeLog("视频时长过短，请检查");
			}
			stime = stime + currentIndex_duration_ms;

			if (CommonData.disStyle == 0) {
				animView.setVisibility(View.VISIBLE);
			}
			textureView.setVisibility(View.VISIBLE);
			lasttype = 1;
			
		    long id = mUniqueGenerator.incrementAndGet();
            // The remaining time is reported only on the main screen and only when video priority
            // sync is on.
            if(CommonData.sync_program_video_priority && !SubScreenMod){
                Log.d(Tag,"send_adjust_RemainPlayTime:"+currenttotal);
                CommonData.send_adjust_RemainPlayTime(currenttotal);
            }
			    if (mediaPlayer == null) {
			    	mediaPlayer = new ADCMediaPlayer();
					mediaPlayer.reset();
		            mediaPlayer.setId(id);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			    }else{
					mediaPlayer.setId(id);
		            mediaPlayer.reset();
			    }
				// Volume is a percentage with 100 as the default; 50 gives 0.5 on each channel.
				volume = ((imgjson.curimglist.getJSONObject(currentIndex).getInteger("volume") != null)
	            		? imgjson.curimglist.getJSONObject(currentIndex).getInteger("volume") : 100) / 100f;
				mediaPlayer.setFile(playname);
				mediaPlayer.setDataSource(playname);
				mediaPlayer.setSurface(surface);
				mediaPlayer.prepareAsync();
	            // Replaces the size listener set in onSurfaceTextureAvailable with one that does
	            // the same.
	            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						mVideoHeight = mediaPlayer.getVideoHeight();
						mVideoWidth = mediaPlayer.getVideoWidth();
						updateTextureViewSize(mVideoMode);
					}
				});
	            mediaPlayer.setVolume(volume, volume);
				
			return true;
		} catch (Exception e) {
			Log.d("videoplayer",e.toString());
			// A video that cannot start (a missing file) keeps its time slot, then the list moves on.
			mHandler.sendEmptyMessageDelayed(STOP_VIEW, currentIndex_duration_ms);
            return false;
		}
	}
   
	/**
	 * Stops and releases the player, ignoring any failure, and sets it to null.
	 */
	@Override
    public void rel() {
        if (mediaPlayer != null) try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (Exception e)
        {
        }
        mediaPlayer = null;
    }

	/**
	 * Reused list, cleared on each click.
	 */
	private ArrayList<String> mImgPathList = new ArrayList<String>();
	@Override
	public void onClick(View v) {
		// The clicked path is the displayed item at currentIndex. All img and doc items are
		// collected so the viewer can page through them.
		int itemIndex = currentIndex;
		String path = getfilename2(itemIndex);
        mImgPathList.clear();
        for (int i = 0; i < imgjson.curimglist.size(); i++) {
            switch (gettype(imgjson, i)) {
                case 0:
                    mImgPathList.add(getfilename2(i));
                    break;
                default:
                    break;
            }
        }
        // The full-screen viewer opens only when the global setting allows it, and it receives the
        // clicked path and every image path as extras.
        if(CommonData.isTouchImg_fullscreen){
            Context context = v.getContext();
            Intent intent = new Intent(context, ShowBigPictureActivity.class);
            intent.putExtra("click", path);
            intent.putExtra("imglist", mImgPathList);
            v.getContext().startActivity(intent);
        }
	}
}
