/*
 * Plays a list of stream URLs from the MixItem's curimglist one after another on a SurfaceView
 * using a single ADCMediaPlayer. init registers the surface callback and schedules the first
 * REFRESH_VIEW. refresh picks the current entry, starts it through startplay and schedules
 * PLAY_NEXT after the entry's duration, while the completion and error callbacks also lead back to
 * playnext. startplay advances currentIndex after each successful start, so the next refresh takes
 * the following entry; destroying the surface cancels pending messages and releases the player.
 */
package com.vs.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvebex.main.ADCMediaPlayer;
import com.zalvebex.util.CommonData;

import java.util.concurrent.atomic.AtomicLong;

@SuppressLint("NewApi")
public class StreamVideoPlayer extends SurfaceView {

	private String id;
	private boolean isPlaying;
	/**
	 * Source of the ids that startplay tags onto the player; each start gets a larger one than the
	 * last.
	 */
	private final AtomicLong mUniqueGenerator = new AtomicLong(0);
	public ADCMediaPlayer mediaPlayer = null;
	private SurfaceHolder surfaceHolder;
	private boolean pause = false;
	private int error = 0;
	private final static int PLAY_NEXT = 1;

	private final static int REFRESH_VIEW = 2;

	private int currentIndex = 0;

	private int time = 0;
	/**
	 * URL of the last successful start; cleared on completion and on error so the same entry is
	 * started again instead of skipped.
	 */
	private String lastfile = "";
	
	private MixItem imgjson;
	private Handler mHandler;

	
	String TAG1 = "StreamVideoPlayer";
	
	private boolean isError = false;

	
	Context ctx ;
	
	public String getSid() {
		return id;
	}

	public void setSid(String value) {
		this.id = value;
	}

	public StreamVideoPlayer(Context ct,MixItem json) {
		super(ct);
		ctx = ct;
		imgjson = json;
		if (mediaPlayer == null) {
			mediaPlayer = new ADCMediaPlayer();
		}
		isError = false;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case PLAY_NEXT:
					playnext();
					break;
				case REFRESH_VIEW:

					refresh();
					break;
				}
			}
		};
		
		// A tap forwards the item's touchlist, wrapped as JSON text under a touchlist key, to
		// CommonData.handler as message 85; nothing is sent when touchlist is null.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imgjson.touchlist != null){
					Message message = Message.obtain();
					message.what = 85;
					Bundle bundle = new Bundle();
					bundle.putString("touchlist","{'touchlist':"+imgjson.touchlist.toJSONString()+"}");
					message.setData(bundle);
					CommonData.handler.sendMessage(message);
				}
				
			}
		});
	}
	
	public void setdata(MixItem json) {
		imgjson = json;
		currentIndex = 0;
	}

	private String getfilename() {
		// Wraps the index into the list first, so an index that startplay pushed past the end
		// returns to 0.
		currentIndex = currentIndex % imgjson.curimglist.size();
		String str = (String) imgjson.curimglist.getJSONObject(currentIndex).get("url");
		return str;
	}
	public void setTouchdata(JSONArray touchdata){
		// Only a different list restarts playback from its first entry; after startplay the index
		// is 1.
		if(!imgjson.curimglist.equals(touchdata)){
			imgjson.curimglist = touchdata;
			
			currentIndex = 0;
		   startplay(getfilename());
		}
	}
	private void refresh() {

		currentIndex = currentIndex % imgjson.curimglist.size();

		JSONObject js = imgjson.curimglist.getJSONObject(currentIndex);
		
		// long_sec is in seconds; otherwise long is in minutes, so long 2 gives 120000 ms.
		if(js.containsKey("long_sec")){
			time = js.getInteger("long_sec") * 1000;
		}else {
			time = imgjson.curimglist.getJSONObject(currentIndex).getInteger(
					"long")
					* 1000 * 60;
		}
		
		
		// Reads long_sec again; when it is absent fastjson returns null, unboxing it throws, and
		// the catch keeps the minute-based value.
		try {
			time = imgjson.curimglist.getJSONObject(currentIndex).getInteger("long_sec");
			time = time * 1000;
		} catch (Exception e) {
		}
		String playname = getfilename();

		if (isError) {
			isError = false;
			if (startplay(playname)) {
				mHandler.removeMessages(PLAY_NEXT);
				mHandler.sendEmptyMessageDelayed(PLAY_NEXT, time);
			}

		} else {
			// Compared by reference. When playname is not lastfile it is started, and PLAY_NEXT is
			// scheduled only if the start succeeded; otherwise the running playback is left alone,
			// the index moves past it and the timer is renewed.
			if (lastfile != playname) {
				if (startplay(playname)) {
					mHandler.removeMessages(PLAY_NEXT);
					mHandler.sendEmptyMessageDelayed(PLAY_NEXT, time);
				}
			} else {
				currentIndex++;
				mHandler.removeMessages(PLAY_NEXT);
				mHandler.sendEmptyMessageDelayed(PLAY_NEXT, time);
			}
		}
	}

	private void playnext() {
		currentIndex = currentIndex % imgjson.curimglist.size();
		refresh();
	}
	
	public void nextplay() {
		playnext();
	}

	/**
	 * Steps back two because startplay already moved the index past the playing entry. With 3
	 * entries and index 1 (entry 0 playing), 1 - 2 = -1, Java's % keeps the sign, and adding 3
	 * gives entry 2.
	 */
	public void lastplay() {
		currentIndex = currentIndex - 2;
		currentIndex = currentIndex % imgjson.curimglist.size();
		if (currentIndex < 0) {
			currentIndex += imgjson.curimglist.size();
		}
		refresh();
	}
	
	public void start() {
		if (mediaPlayer != null) {
			// Resumes only when the pause flag is set, then clears it; errors from start are
			// ignored.
			if (pause) {
				try{
					mediaPlayer.start();
				}catch(Exception e){
					
				}
				
				pause = false;
			}
		}
	}

	public void init(int delaytime) {
		surfaceHolder = getHolder();
        surfaceHolder.addCallback(mSHCallback);
        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, delaytime);
	}
	
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG1, "onCompletion:");
			// Clearing lastfile makes refresh start the next URL even if it equals the one that
			// just ended, which is how a one-entry list repeats.
			lastfile = "";
			playnext();
		}
	};
	
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			
			try {
				// A null player means rel ran when the surface was last destroyed; a new one is
				// made and refresh runs at once to resume the list.
				if (mediaPlayer == null) {
					mediaPlayer = new ADCMediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					lastfile = "";
					mHandler.sendEmptyMessage(REFRESH_VIEW);
				}
				
				mediaPlayer.setOnCompletionListener(mCompletionListener);
				
				mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					
					@Override
					public boolean onInfo(MediaPlayer mp, int what, int extra) {
						Log.d(TAG1, "onInfo:"+what+"---extra:"+extra);
						switch(what){
							case MediaPlayer.MEDIA_INFO_BUFFERING_START:
								CommonData.handler.removeMessages(188);
								CommonData.handler.removeMessages(187);
								// Each event cancels whichever of 187 and 188 is pending and posts
								// one after 2 s, so only the latest state is reported.
								CommonData.handler.sendEmptyMessageDelayed(187, 2000);
								break;
							case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
							case MediaPlayer.MEDIA_INFO_BUFFERING_END:
								CommonData.handler.removeMessages(188);
								CommonData.handler.removeMessages(187);
								CommonData.handler.sendEmptyMessageDelayed(188, 2000);
								break;
						}
						return true;
					}
				});

				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Both branches clear lastfile and retry through PLAY_NEXT after 5 s. A
						// dead server also resets CommonData.playstatus, shows a toast and drops
						// an earlier pending PLAY_NEXT. Returning true marks the error handled, so
						// the completion listener is not called as well.
						switch (what) {
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
							Log.d(TAG1, "onError:"+what+"---extra:"+extra);
							
							CommonData.playstatus = 0;
							CommonData.vsToast.addToast(
									"setOnErrorListener! what=" + what + " extra:" + extra,1,true);
							
							
							
							lastfile = "";
							mHandler.removeMessages(PLAY_NEXT);
							mHandler.sendEmptyMessageDelayed(PLAY_NEXT, 5000);
							break;
						default:
							lastfile = "";
							mHandler.sendEmptyMessageDelayed(PLAY_NEXT, 5000);
							Log.d(TAG1, "onError:"+what+"---extra:"+extra);

						}
						CommonData.handler.removeMessages(188);
						CommonData.handler.removeMessages(187);
						CommonData.handler.sendEmptyMessageDelayed(187, 2000);
						return true;
					}
				});
				
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// prepareAsync returns before the source is ready, so playback starts
						// here.
						mediaPlayer.start();
					}
				});
				

			} catch (Exception e) {

			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mHandler.removeMessages(PLAY_NEXT);
			mHandler.removeMessages(REFRESH_VIEW);
			rel();
		}
	};
	
	private synchronized void resetPlayStatus(MediaPlayer mp) {
		// Acts only for a positive id and then sets it to -1, so message 6 is sent at most once
		// per started source.
		if (((ADCMediaPlayer) mp).getId() > 0) {
			((ADCMediaPlayer) mp).setId(-1);

			Message msg = new Message();
			msg.what = 6;
			CommonData.handler.sendMessage(msg);
		}
    }
	public void stopplay() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}
	
	public void pause(){
		if(mediaPlayer != null){
			mediaPlayer.pause();
		}
	}
	
	public void play(){
		if(mediaPlayer != null){
			mediaPlayer.start();
		}
	}
	
	public synchronized boolean startplay(String playname) {
		// Each call tags the player with a fresh id and resets a reused player, since MediaPlayer
		// accepts a new data source only in its idle state.
		long id = mUniqueGenerator.incrementAndGet();
		if (mediaPlayer == null) {
			mediaPlayer = new ADCMediaPlayer();
			mediaPlayer.setId(id);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {
			// 重置id
			mediaPlayer.setId(id);
			mediaPlayer.reset();
		}

		
		Log.d(TAG1, "startplay:"+playname);
		try {
			mediaPlayer.setDataSource(playname);
			mediaPlayer.setDisplay(getHolder());
			mediaPlayer.prepareAsync();
			// lastfile and the index change only after setDataSource, setDisplay and prepareAsync
			// all return without throwing; on failure false is returned and refresh schedules
			// nothing.
			lastfile = playname;
			currentIndex++;
			
			CommonData.handler.sendEmptyMessage(187);
			return true;
		} catch (Exception e) {
			Log.d("videoplayer", e.toString());
			return false;
		}
	}

	public void rel() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}
		}
		// Nulled even if release throws, so surfaceCreated and startplay build a fresh player.
		mediaPlayer = null;
	}

}
