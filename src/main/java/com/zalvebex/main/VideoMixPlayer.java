/*
 * Plays one video item, given as a JSON object with a source path and an optional volume percent,
 * on a SurfaceView. init registers the surface callback, and its surfaceCreated installs the
 * prepared, error, completion and size listeners. setdata and init post REFRESH_VIEW, and the
 * handler resolves the file path and calls startplay, which resets the player, sets source and
 * display, and prepares asynchronously. onPrepared starts playback, reapplies the volume computed
 * in startplay and seeks toward restoretime. Completion, and errors other than code 100, reach the
 * listener given to setmCompletionListener, and destroying the surface releases the player.
 */
package com.zalvebex.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.util.concurrent.atomic.AtomicLong;

@SuppressLint("NewApi")
public class VideoMixPlayer extends SurfaceView{
	/**
	 * Read back from the player in onVideoSizeChanged and passed on to mOnVideoSizeChangeListener.
	 */
	int mVideoWidth;
	int mVideoHeight;

	/**
	 * Each startplay takes the next value, so ids start at 1 and stay above zero, which lets
	 * resetPlayStatus tell a live id from the -1 it writes.
	 */
	private final AtomicLong mUniqueGenerator=new AtomicLong(0);
	private static final int REFRESH_VIEW = 2;
	private static final int HIDE_VIEW=3;
	private Handler mHandler;
	private SurfaceHolder surfaceHolder;
	
	public ADCMediaPlayer mediaPlayer=null;
	
	public JSONObject imgjson2;//当前播放项: source 路径与 volume 音量(默认100)
	/**
	 * Seconds into the clip to resume from; when it is above 3, onPrepared seeks to three seconds
	 * before it and then clears it.
	 */
	public int restoretime;

	/**
	 * Wall-clock start of the current clip, refreshed by each startplay call.
	 */
	public String stime="";
	public String style="";
	/**
	 * Gain from 0 to 1, derived from the item's volume percent in startplay and applied again in
	 * onPrepared.
	 */
	float volume=1f;
	MediaPlayer.OnCompletionListener completionListener=null;
	
	public interface OnVideoSizeChangeListener{
		public void onVideoSizeChange(int with,int height);
	}
	OnVideoSizeChangeListener mOnVideoSizeChangeListener=null;
	
	
	public VideoMixPlayer(Context context) {
		super(context);
	}
	
	public VideoMixPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(mediaPlayer==null){
			mediaPlayer=new ADCMediaPlayer();
		}
		// Handler() binds to the looper of the constructing thread, so queued REFRESH_VIEW
		// messages start playback on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_VIEW:
					refresh2();
					break;
				}
			}
		};
	}
	
	public VideoMixPlayer(final Context ct,JSONObject jsonobj,String sty){
		super(ct);
		imgjson2=jsonobj;
		if(mediaPlayer==null){
			mediaPlayer=new ADCMediaPlayer();
		}
		style=sty;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_VIEW:
					refresh2();
					break;
				}
			}
		};
		
	}
	
	/**
	 * Swaps the item and resume point, then queues playback with zero delay rather than starting
	 * inline, so the file is opened on the handler's thread.
	 */
	public void setdata(JSONObject json,int runtime){
		imgjson2=json;
		restoretime=runtime;
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 0);
	}
	

	/**
	 * For source /a/b/clip.mp4, a usb item plays that path as given; any other style plays
	 * CommonData.playDir followed by /clip.mp4.
	 */
	private String getfilename2() {
		String path=(String) imgjson2.get("source");
		String filename=path.substring(path.lastIndexOf("/")+1, path.length());
		if(style.equals("usb")){
			filename=path;
		}else{
			filename=CommonData.playDir+"/"+filename;
		}

		return filename;
	}
	
	private void refresh2() {
		startplay(getfilename2());
	}
	
	private boolean pause = false;
	private int error = 0;
	
	/**
	 * Acts only after pause() set the flag; a failing start is swallowed and the flag is cleared
	 * anyway.
	 */
	public void start() {
		if (mediaPlayer != null) {
			if (pause) {
				
				try {
					mediaPlayer.start();
				} 
				catch (Exception e) {
				}
				pause = false;
			}
		}
	}
	
	private boolean isPlaying = false;
	private int currentIndex = 0;

	/**
	 * 初始化 MediaPlayer及相关内容
	 */
	public void init(int delaytime,int stime) {
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(mSHCallback);		// 监视器
		
		if (isPlaying)
		{
			currentIndex=0;
		}
		restoretime=stime;
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, delaytime);
	}
	public void setmCompletionListener(MediaPlayer.OnCompletionListener mCompletionListener){
		completionListener=mCompletionListener;
	}
	
	
	/**
	 * Sends message 6 to the shared handler at most once per id: the id is set to -1 first, so a
	 * second call for the same player finds it not above zero.
	 */
	private synchronized void resetPlayStatus(MediaPlayer mp)
	{
		
		if (((ADCMediaPlayer) mp).getId()>0)
		{
			((ADCMediaPlayer) mp).setId(-1);
			Message msg=new Message();
			msg.what=6;
			CommonData.handler.sendMessage(msg);
		}
	}
	
	public void stopplay(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
	}
	
	public void pause(){
		if(mediaPlayer!=null){
			mediaPlayer.pause();
			pause = true;
		}
	}
	
	public void play()
	{
		if (mediaPlayer!=null) {
			mediaPlayer.start();
		}
	}
	/**
	 * After 500 ms, continues the existing player if it reached onPrepared and its surface still
	 * lives; otherwise init(0,0) queues a fresh start from the beginning.
	 */
	public void resume(){
		if(mHandler!=null){
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mediaPlayer!=null){
						if(isPlaying){
							mediaPlayer.start();
						}else{
							init(0,0);
						}
					}else{
						init(0,0);
					}
				}
			},500);
		}
	}

	/**
	 * 开始播放 MediaPlayer
	 */
	public synchronized boolean startplay(String playname) {
		long id=mUniqueGenerator.incrementAndGet();
		boolean started=true;
		
		stime=ADCDateTimeUtil.gettime(System.currentTimeMillis());
		if(mediaPlayer==null){
			mediaPlayer = new ADCMediaPlayer();
			mediaPlayer.setId(id);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}else{
			mediaPlayer.setId(id);
			mediaPlayer.reset();
		}

		try {
			mediaPlayer.setFile(playname);
			mediaPlayer.setDataSource(playname);
			mediaPlayer.setDisplay(getHolder());
			// Preparation completes asynchronously; playback itself begins in onPrepared.
			mediaPlayer.prepareAsync();
			// A volume of 80 gives 0.8 on both channels; a missing key counts as 100, giving 1.0.
			volume=imgjson2.getInteger("volume")!=null?imgjson2.getInteger("volume"):100;
			volume=volume/100f;
			mediaPlayer.setVolume(volume, volume);
			currentIndex+=1;

		} catch (Exception e){
			Log.d("videoplayer", e.toString());
			started=false;
		}

		return started;
	}

	
	/**
	 * Also invoked by the error listener for codes other than 100, so normal ends and failures
	 * reach the same external listener.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			completionListener.onCompletion(mp);
		}
	};
	
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
		}

		public void surfaceCreated(SurfaceHolder holder) 
		{
			try
			{
				if (mediaPlayer == null) 
				{
					mediaPlayer = new ADCMediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
	
				// Listeners are attached only in this callback, so a player built by startplay
				// gets them when the surface is next created.
				mediaPlayer.setOnCompletionListener(mCompletionListener);
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() 
				{
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) 
					{
						switch(what)
						{
						// Both branches reset playstatus. 100 (media server died) shows a toast
						// and reinitializes; other errors end the clip, so the unit moves on.
						case 100:
							CommonData.playstatus=0;
							CommonData.vsToast.addToast("setOnErrorListener! what="+what+" extra:"+extra, 1,true);
							init(0, 0);
							if(CommonData.printdebugLog)
								VSLog.writeLog("media Decode error what:"+what+"---extra:"+extra);
							break;
						default:
							CommonData.playstatus=0;
							mCompletionListener.onCompletion(mp);
							if(CommonData.printdebugLog)
								VSLog.writeLog("media Decode error what:"+what+"---extra:"+extra);
						}
						// Returning true marks the error handled, so MediaPlayer does not call the
						// completion listener on its own.
						return true;
					}
				});
	
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
				{
					@Override
					public void onPrepared(MediaPlayer mp) 
					{
						// Set once a clip is prepared, so resume() continues it instead of
						// reinitialising.
						isPlaying=true;
						mediaPlayer.start();
						mediaPlayer.setVolume(volume, volume);
						// restoretime 10 seeks to 7000 ms and is cleared; values of 3 or less
						// start from the beginning and are kept.
						if (restoretime > 3) 
						{
							mediaPlayer.seekTo((restoretime - 3) * 1000);
							restoretime = 0;
						}
					}
				});
	
				mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() 
				{
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width,int height) 
					{
						// Dimensions come from the player's getters, not from the callback
						// arguments.
						mVideoHeight=mediaPlayer.getVideoHeight();
						mVideoWidth=mediaPlayer.getVideoWidth();
						if(mOnVideoSizeChangeListener!=null){
							mOnVideoSizeChangeListener.onVideoSizeChange(mVideoWidth,mVideoHeight);
						}
					}
				});
			}
			catch(Exception e)
			{
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			// Clearing isPlaying makes a later resume() call init again.
			rel();
			isPlaying=false;
		}
	};

	/**
	 * stop has its own try so that release still runs when stop throws; the field is nulled in
	 * every case, so the next startplay builds a new player.
	 */
	public void rel() {
		if (mediaPlayer != null)
		{
			try
			{
				try
				{
					mediaPlayer.stop();
				}
				catch(Exception e)
				{
				}
				mediaPlayer.release();
			}
			catch(Exception e)
			{
				
			}
		}
		mediaPlayer=null;
	}
	public void setVideoSizeChangeListener(OnVideoSizeChangeListener listener){
		mOnVideoSizeChangeListener=listener;
	}
	
	 
	
}
