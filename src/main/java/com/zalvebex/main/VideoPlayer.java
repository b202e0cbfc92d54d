/*
 * Loops through a MixItem's list of video clips on a SurfaceView. The constructor and setdata turn
 * an elapsed run time into a starting clip and offset. init registers the surface callback that
 * attaches the listeners and posts REFRESH_VIEW, whose handler picks the clip path and calls
 * startplay. After each startplay, currentIndex points one past the clip just started, because it
 * advances whether preparation begins or fails; completion, nextplay, lastplay and the error paths
 * all derive the next clip from it. onPrepared starts playback and seeks to the resume offset, and
 * destroying the surface releases the player.
 */
package com.zalvebex.main;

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

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSONArray;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;
import com.zalvebex.util.VSLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@SuppressLint("NewApi")
public class VideoPlayer extends SurfaceView {
	private final AtomicLong mUniqueGenerator = new AtomicLong(0);
	private static final int REFRESH_VIEW = 2;
	private Handler mHandler;
	private SurfaceHolder surfaceHolder;
	public ADCMediaPlayer mediaPlayer = null;

	/**
	 * curimglist holds clips with source, long in seconds and an optional duration in ms; style
	 * and touchlist are also read.
	 */
	private MixItem imgjson;// 区域视频播放列表
	private String id;
	public String stime = "";
	/**
	 * File given to the latest startplay; its name goes into the usb completion record.
	 */
	private String playingname = "";

	/**
	 * Seconds into the current clip, set by getCurrentIndex and used once by onPrepared.
	 */
	public int restoretime;

	public String getSid() {
		return id;
	}

	public void setSid(String value) {
		this.id = value;
	}

	public VideoPlayer(final Context ct, MixItem json, int runtime) {
		super(ct);
		imgjson = json;
		if (mediaPlayer == null) {
			mediaPlayer = new ADCMediaPlayer();
		}

		// runtime is seconds elapsed across the whole list and selects both the clip and the
		// offset to resume at.
		currentIndex = getCurrentIndex(runtime);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_VIEW:
					refresh();
					break;
				}
			}
		};

		// A tap sends the item's touchlist, wrapped as a JSON object string under key touchlist,
		// to the shared handler as message 85.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imgjson.touchlist != null) {
					Message message = Message.obtain();
					message.what = 85;
					Bundle b = new Bundle();
					b.putString("touchlist", "{'touchlist':" + imgjson.touchlist.toJSONString() + "}");
					message.setData(b);
					CommonData.handler.sendMessage(message);
				}
			}
		});
	}

	public void setdata(MixItem json, int runtime) {
		imgjson = json;
		currentIndex = getCurrentIndex(runtime);
	}
	
	/**
	 * An equal list is ignored; a new one restarts at its first clip at once, on the calling
	 * thread rather than through the handler.
	 */
	public void setTouchdata(JSONArray touchdata) {
		if (!imgjson.curimglist.equals(touchdata)) {
			imgjson.curimglist = touchdata;
			currentIndex = 0;
			startplay(getfilename());
		}
	}
	
	/**
	 * Remembered so start() and startplay can apply it to whichever player is current; player
	 * exceptions are dropped.
	 */
	private Float currentVolume = 1f;
	/** 此属性自己维护 */
	public void setVolume(Float volume) {
		try {
			currentVolume = volume;
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(volume, volume);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Subtracts clip lengths, wrapping past the end, until runtime fits one clip. With lengths 10,
	 * 20, 5 and runtime 25: 25 > 10 leaves 15 at index 1, and 15 is not above 20, so index 1 is
	 * returned with restoretime 15.
	 */
	private int getCurrentIndex(int runtime) {
		int Index = 0;
		int ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long");
		if (ilong <= 0) {
			ilong = 1;
		}
		while (runtime > ilong) {
			runtime -= ilong;
			Index++;
			Index %= imgjson.curimglist.size();
			ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long");
		}
		restoretime = runtime;
		return Index;
	}

	/**
	 * Only when sync_program_video_priority is set, sends message 135 carrying the value as a
	 * decimal string under key ms.
	 */
	private void send_adjust_RemainPlayTime(int ms) {
		if (CommonData.sync_program_video_priority) {
			Message message = Message.obtain();
			message.what = 135;
			Bundle b = new Bundle();
			b.putString("ms", String.valueOf(ms));
			message.setData(b);
			CommonData.handler.sendMessage(message);
		}
	}

	
	/**
	 * Length in ms of the clip picked by getfilename.
	 */
	private int currentIndex_duration_ms=0;
	/**
	 * True when the picked clip is the last in a list of two or more; a single-clip list leaves
	 * the earlier value.
	 */
	private boolean is_last_video=false;
	private String getfilename() {
		// startplay's increment can carry currentIndex past the end, so it is wrapped before use.
		currentIndex = currentIndex % imgjson.curimglist.size();

		VSLog.Tracelog("playvideo currentIndex:" + currentIndex);
		if (imgjson.curimglist.size() > 1)
			is_last_video = currentIndex == imgjson.curimglist.size() - 1 ? true : false;

		// If reading duration throws, the clip's long in seconds is used instead, e.g. long 15
		// gives 15000 ms.
		try {
			currentIndex_duration_ms = imgjson.curimglist.getJSONObject(currentIndex).getInteger("duration");
		} catch (Exception e) {
			currentIndex_duration_ms = imgjson.curimglist.getJSONObject(currentIndex).getInteger("long") * 1000;
		}

		String path = (String) imgjson.curimglist.getJSONObject(currentIndex).get("source");
		String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
		// A usb item keeps the source path; any other style plays the file name under
		// CommonData.playDir.
		if (imgjson.style.equals("usb")) {
			filename = path;
		} else {
			filename = CommonData.playDir + "/" + filename;
		}

		return filename;
	}

	private void refresh() {
		String filename=getfilename();
		startplay(filename);
	}

	private boolean pause = false;
	private int error = 0;

	/**
	 * Unlike play(), acts only after pause() and reapplies the remembered volume.
	 */
	public void start() {
		if (mediaPlayer != null) {
			if (pause) {
				try {
					mediaPlayer.start();
					mediaPlayer.setVolume(currentVolume, currentVolume);
				} catch (Exception e) {
				}
				pause = false;
			}
		}
	}

	private boolean isPlaying = false;
	private int currentIndex = 0;

	/**
	 * 下一节目
	 */
	public void nextplay() {
		// currentIndex already names the clip after the current one, so clearing pending refreshes
		// and posting one plays that clip.
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_VIEW);
		}
		mHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	/**
	 * 上一节目
	 */
	public void lastplay() {
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_VIEW);
		}

		// Stepping back one clip subtracts 2, since the index is one past the playing clip. With 3
		// clips and clip 0 playing, currentIndex is 1 and becomes 1 + 3 - 2 = 2, the last clip. A
		// single-clip list simply replays.
		if (imgjson.curimglist.size() != 1) {
			if (currentIndex < 2) {
				currentIndex = currentIndex + imgjson.curimglist.size();
			}
			currentIndex -= 2;
		}
		mHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	/**
	 * 初始化 MediaPlayer及相关内容
	 */
	public void init(int delaytime) {
		// If a clip was playing, the list restarts from its first clip; playback of currentIndex
		// is queued after delaytime ms.
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(mSHCallback); // 监视器

		if (isPlaying) {
			currentIndex = 0;
		}
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, delaytime);
	}

	private synchronized void resetPlayStatus(MediaPlayer mp) {

		// Sends message 6 at most once per id, because the id is set to -1 before sending.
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

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			pause = true;
		}
	}

	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * 开始播放 MediaPlayer
	 */
	public synchronized boolean startplay(String playname) {
		// Each start gets a new id above zero from the counter.
		long id = mUniqueGenerator.incrementAndGet();
		boolean started = true;

		stime = ADCDateTimeUtil.gettime(System.currentTimeMillis());
		playingname = playname;
		if (mediaPlayer == null) {
			mediaPlayer = new ADCMediaPlayer();
			mediaPlayer.setId(id);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {
			mediaPlayer.setId(id);
			// A reused player is reset to idle before it takes a new data source.
			mediaPlayer.reset();
		}

		try {
			mediaPlayer.setFile(playname);
			mediaPlayer.setDataSource(playname);
			mediaPlayer.setDisplay(getHolder());
			mediaPlayer.prepareAsync();
			
			//发修订节目时间广播
			if (CommonData.sync_program_video_priority && is_last_video)
				send_adjust_RemainPlayTime(currentIndex_duration_ms);
			
			// When the last clip of a multi-clip list starts, its length in ms goes to
			// send_adjust_RemainPlayTime. The index then advances so completion and nextplay find
			// the following clip, and the remembered volume is applied to the reset player.
			currentIndex += 1;
			setVolume(currentVolume);
			isPlaying = true;

		} catch (Exception e) {
			// A failing file is skipped: the index still advances and the next clip is tried after
			// 1000 ms, so a list with no playable file keeps cycling once a second.
			Log.d("videoplayer", e.toString());
			started = false;
			currentIndex += 1;
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
		}

		return started;
	}

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// For usb items, a record of the finished clip (name, type 0, start and end times)
			// goes to the shared handler as message 73 before the next clip starts.
			if (imgjson.style.equals("usb")) {
				Map<String, Object> usb_map = new HashMap<>();
				usb_map.put("mediaName", CommonTool.getFileNameNoPath(playingname));
				usb_map.put("mediaType", 0);
				usb_map.put("Stime", stime);
				usb_map.put("Etime", ADCDateTimeUtil.gettime(System.currentTimeMillis()));
				Message message = Message.obtain();
				message.what = 73;
				Bundle b = new Bundle();
				b.putString("msgbody", ADCMQTool.map2JSON(usb_map));
				message.setData(b);
				CommonData.handler.sendMessage(message);
			}
			// The next clip is started directly, so the list loops with no end.
			currentIndex = currentIndex % imgjson.curimglist.size();
			startplay(getfilename());
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Returning false leaves each info event unhandled.
			return false;
		}
	};

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new ADCMediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}

				mediaPlayer.setOnCompletionListener(mCompletionListener);
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						switch (what) {
						case 100:
							// Error code 100 wraps the index and runs init(0), which registers the
							// callback again and posts a refresh.
							CommonData.playstatus = 0;
							CommonData.vsToast.addToast("setOnErrorListener! what=" + what + " extra:" + extra, 1, true);
							// Only code 100 reinitializes. Other codes return true and move on
							// to the next clip.
							currentIndex = currentIndex % imgjson.curimglist.size();
							init(0);
							break;
						default:
							// startplay already advanced the index, so this refresh plays the clip
							// after the failing one.
							mHandler.sendEmptyMessage(REFRESH_VIEW);
							break;
						}
						// Returning true keeps MediaPlayer from calling onCompletion as well.
						return true;
					}
				});

				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.setOnInfoListener(mInfoListener);
						mediaPlayer.start();
						// A restoretime of 10 seeks to 7000 ms once and is then cleared; 3 or less
						// plays from the start.
						if (restoretime > 3) {
							mediaPlayer.seekTo((restoretime - 3) * 1000);
							restoretime = 0;
						}
					}
				});

			} catch (Exception e) {
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clearing isPlaying keeps a later init from resetting currentIndex to the first clip.
			rel();
			isPlaying = false;
		}
	};

	/**
	 * Release runs without a stop first; the field is nulled even if release throws, so the next
	 * startplay creates a player.
	 */
	public void rel() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {

			}
		}
		mediaPlayer = null;
	}
}
