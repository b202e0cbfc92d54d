/*
 * Plays the videos listed in the item's curimglist in a loop on a rotated TextureView, reusing one
 * player. The constructor and setdata call init, which inflates the view and posts REFRESH_VIEW.
 * The handler then runs startplay on the file that getfilename names, and each completion starts
 * the next file the same way. The playback paths share currentIndex, restoretime and the surface:
 * startplay advances the index, getCurrentIndex sets a resume offset that onPrepared uses once,
 * and the surface listener wires the callbacks and the surface into the player.
 */
package com.zalvebex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.MixItem;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@SuppressLint("NewApi")
public class Screen2VideoPlayer {

	private static final int REFRESH_VIEW = 2;
	public ADCMediaPlayer mediaPlayer=null;
	private Surface surface;	//定义一个Surface(影视播放相关)
	private boolean pause=false;
	/**
	 * Gives each startplay call a fresh id, which is stamped onto the player.
	 */
	private final AtomicLong mUniqueGenerator = new AtomicLong(0);
	private Activity mActivity;
	private int currentIndex = 0;
	/**
	 * Start time of the current file, formatted when startplay runs and sent as Stime in the usb
	 * completion report.
	 */
	public String stime = "";
	private String playingName = "";
	private MixItem imgjson = null;
	public View mRootView;
	private TextureView mTextureView = null;
	/**
	 * Rotation in degrees, parsed from the constructor string; a non-numeric string makes the
	 * constructor throw.
	 */
	int irotation;

	public Screen2VideoPlayer(Activity activity,MixItem json,String rotation){
		mActivity=activity;
		irotation=Integer.parseInt(rotation);
		imgjson = json;

		if(mediaPlayer==null){
			mediaPlayer = new ADCMediaPlayer();
		}
		//刷新view
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case REFRESH_VIEW:
						refresh();
						break;
				}
			}
		};
		init(0);
	}

	/**
	 * runtime is a position in seconds across the whole playlist; it picks the item and, through
	 * restoretime, the offset to resume at.
	 */
	public void setdata(MixItem json,int runtime){
		imgjson = json;
		currentIndex = getCurrentIndex(runtime);
		init(0);
	}
	public int restoretime = 0;
	/**
	 * Subtracts each item's "long" duration from runtime, wrapping to the start of the list, until
	 * the remainder fits the current item. For durations 10, 20, 15 and runtime 35: 35-10 leaves
	 * 25 on item 1, then 25-20 leaves 5 on item 2, so it returns 2 with restoretime 5. A remainder
	 * equal to the duration stays on that item.
	 */
	private int getCurrentIndex(int runtime){
		int ilong;
		int Index = 0;
		ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long");
		while (runtime> ilong){
			runtime-=ilong;
			Index+=1;
			Index = Index %imgjson.curimglist.size();
			ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long");
		}
		restoretime =  runtime;
		return Index;
	}
	private String getfilename(){
		String ret;
		// Wraps the index, since startplay may have advanced it past the last item.
		currentIndex = currentIndex % imgjson.curimglist.size();
		String path = (String) imgjson.curimglist.getJSONObject(currentIndex).get("source");
		// Keeps only the last path segment, so "a/b/clip.mp4" becomes clip.mp4 under playDir, or
		// under playDir/Video for usb items.
		String filename = path.substring(path.lastIndexOf("/")+1, path.length());
		if(imgjson.style.equals("usb")) {
			ret = CommonData.playDir + "/Video/" + filename;
		}
		else {
			ret = CommonData.playDir + "/" + filename;
		}
		return ret;
	}
	private void refresh(){
 		startplay(getfilename());
	}

	/**
	 * Resumes only after pause(); the flag is cleared even if the player throws.
	 */
	public void start(){
		if(mediaPlayer!=null){
			if(pause){
				try{
					mediaPlayer.start();
				}catch(Exception e){
				}
				pause = false;
			}
		}
	}

	// 初始化播放器
	public void init(int delaytime) {
		mRootView = View.inflate(mActivity, R.layout.video_layout, null);
		mTextureView = (TextureView) mRootView.findViewById(R.id.video);
		mTextureView.setRotation(irotation);
		mTextureView.setSurfaceTextureListener(surfaceTextureListener);
		// Playback starts from the handler rather than here; delaytime is the wait in
		// milliseconds.
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,delaytime);
	}
	TextureView.SurfaceTextureListener surfaceTextureListener= new TextureView.SurfaceTextureListener(){
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			try{
				// Callbacks are attached only once the texture exists; startplay also sets this
				// surface on each new source.
				Screen2VideoPlayer.this.surface = new Surface(surface);
				if(mediaPlayer==null){
					mediaPlayer = new ADCMediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);					//设置媒体流类型
				}
				mediaPlayer.setOnCompletionListener(mCompletionListener);
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mPlayer, int what, int extra) {
						switch (what) {
							// Only error code 100 is handled: init restarts the current index, and
							// returning true keeps the completion listener from firing. Other
							// codes return false.
							case 100:
								CommonData.playstatus = 0;
								CommonData.vsToast.addToast("setOnErrorListener! " + "what=" + what + " extra:" + extra, 1, true);
								currentIndex = currentIndex % imgjson.curimglist.size();
								init(0);
								break;
							default:
								return false;
						}
						return true;
					}
				});
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();
						// Resumes a restored position three seconds early, so restoretime 5 seeks
						// to 2000 ms. It is then zeroed so later items start from the beginning.
						if(restoretime>3){
							mediaPlayer.seekTo((restoretime - 3)*1000);
							restoretime = 0;
						}
					}
				});
				mediaPlayer.setSurface(Screen2VideoPlayer.this.surface);
			}catch(Exception e){
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			surface.release();
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	};



	/**
	 * This null initializer runs before the constructor body, so the handler assigned there is
	 * kept.
	 */
	private Handler mHandler = null;

	/**
	 * 重置是否播放标识
	 */
	private synchronized void resetPlayStatus(MediaPlayer mp){

		// Sends message 6 at most once per id, because the id becomes -1 after the first send.
		if(((ADCMediaPlayer)mp).getId()>0){
			((ADCMediaPlayer)mp).setId(-1);
			Message msg = new Message();
			msg.what = 6;
			CommonData.handler.sendMessage(msg);
		}

	}
	public void stopplay(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
	}

	public void pause(){
		if(mediaPlayer!=null) {
			mediaPlayer.pause();
			pause = true;
		}
	}
	public void play(){
		if(mediaPlayer!=null) {
			mediaPlayer.start();
		}
	}

	/**
	 * For usb items, posts message 73 with a JSON record of the finished file's name, start time
	 * and end time before moving on.
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(imgjson.style.equals("usb")) {
				Map<String, Object> usb_map = new HashMap<>();
				usb_map.put("mediaName", CommonTool.getFileNameNoPath(playingName));
				usb_map.put("mediaType", 0);
				usb_map.put("Stime", stime);
				usb_map.put("Etime", ADCDateTimeUtil.gettime( System.currentTimeMillis()));

				Message message = Message.obtain();
				message.what = 73;
				android.os.Bundle bundle = new android.os.Bundle();
				bundle.putString("msgbody", ADCMQTool.map2JSON(usb_map));
				message.setData(bundle);
				CommonData.handler.sendMessage(message);
			}

			currentIndex = currentIndex % imgjson.curimglist.size();
			startplay(getfilename());
		}
	};


	public synchronized boolean startplay(final String playname){
		// Each call takes a new id. reset puts a reused player back in its idle state, so
		// setDataSource is accepted.
		long id = mUniqueGenerator.incrementAndGet();
		stime = ADCDateTimeUtil.gettime(System.currentTimeMillis());
		if(mediaPlayer==null){
			mediaPlayer = new ADCMediaPlayer();
			mediaPlayer.setId(id);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);					//设置媒体流类型
		}else{
			mediaPlayer.setId(id);

			mediaPlayer.reset();
		}
		try{
			mediaPlayer.setFile(playname);

			mediaPlayer.setDataSource(playname);

			mediaPlayer.setSurface(surface);
			mediaPlayer.prepareAsync();
			// Advanced here after prepareAsync succeeds; a failed start skips to the next item
			// a second later from the catch below.
			currentIndex++;
			playingName = playname;

		}
		catch (Exception e){
			Log.d("videoplayer", e.toString());
			currentIndex++;
			// Tries the next item after one second through REFRESH_VIEW.
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
			return false;
		}
		return true;
	}

	/**
	 * Drops the view and releases the surface and the player; a later startplay then builds a new
	 * player.
	 */
	public void do_remove(){
		mTextureView = null;
		if(surface != null) {
			surface.release();
		}
		surface = null;
		rel();
	}
	public void rel(){
		if(mediaPlayer!=null){
			try{
				mediaPlayer.stop();
				mediaPlayer.release();
			}catch(Exception e){
			}

		}
		// Cleared even if stop or release throws, so later calls treat the player as gone.
		mediaPlayer=null;
	}

}
