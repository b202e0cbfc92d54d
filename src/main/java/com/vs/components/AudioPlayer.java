/*
 * Plays a looping list of audio items from a MixItem's curimglist, where each item has a source
 * path and a "long" duration. The constructor or setdata picks the starting item and an offset
 * from a runtime. init installs the player listeners and posts REFRESH_VIEW, which loads the
 * current file through startplay. Each completion posts PLAY_NEXT, so playback advances through
 * the Handler. startplay advances currentIndex after every attempt, so the index points past the
 * item being played. pause, resume, start and stopplay flip the isPlaying and pause flags, and
 * isPlaying gates refresh.
 */
package com.vs.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.renlalio.model.item.MixItem;
import com.zalvebex.main.ADCMediaPlayer;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.util.concurrent.atomic.AtomicLong;

//音频播放器组件
@SuppressLint("NewApi")
public class AudioPlayer extends BaseComponent {
    /**
     * Gives startplay a new, increasing id to tag the player with on each call.
     */
    private final AtomicLong mUniqueGenerator = new AtomicLong(0);
    public ADCMediaPlayer mediaPlayer = null;
    /**
     * Seconds into the current item at which to resume. getCurrentIndex sets it, the prepared
     * listener uses it once, and then it is cleared.
     */
    public int restoretime;

    private MixItem imgjson;
    private Handler mHandler;

    //消息定义
    private static final int PLAY_NEXT = 1;
    private static final int REFRESH_VIEW = 2;

    private boolean pause = false;
    private String id;
    private int error = 0;
    private int currentIndex = 0;
    private int time = 0;
    private String lastfile = "";
    private boolean isPlaying;
    /**
     * True while the item being loaded is the list's last one; completion then waits 1000 ms
     * before PLAY_NEXT instead of 0.
     */
    private boolean is_last_audio = false;
    /**
     * Holds the current item's raw "long" value; startplay multiplies it by 1000 when it reports
     * it.
     */
    private int currentIndex_duration_ms = 0;
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            int delaytime = 0;
            if (is_last_audio) {
                is_last_audio = false;
                delaytime = 1000;
            }

            if (mHandler != null) {
                // Goes through the Handler rather than calling playnext directly, so the next load
                // runs as a queued message.
                mHandler.sendEmptyMessageDelayed(PLAY_NEXT, delaytime);
            }
        }
    };

    public AudioPlayer(Activity activity, MixItem json, int runtime) {
        // An empty view holds the unit's place in the layout
        mRootView = new View(activity);
        this.imgjson = json;
        this.currentIndex = getCurrentIndex(runtime);

        if (mediaPlayer == null) {
            mediaPlayer = new ADCMediaPlayer();
        }
        // A Handler built without a Looper binds to the constructing thread's looper, and both
        // message kinds are processed there.
        mHandler = new Handler() {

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
    }

    @Override
    public String getSid() {
        return id;
    }

    @Override
    public void setSid(String value) {
        this.id = value;
    }

    @Override
    public void setdata(MixItem json, int runtime) {
        this.imgjson = json;
        currentIndex = getCurrentIndex(runtime);
    }

    /**
     * Subtracts each item's "long" from runtime, wrapping modulo the list size, until the rest
     * fits in one item; the rest goes to restoretime. E.g. with lengths 10, 20, 5 and runtime 25:
     * 25 > 10 leaves 15 at index 1, and 15 ≤ 20 stops, giving index 1 and restoretime 15. A first
     * item with long ≤ 0 counts as 1; a later one counts as 9999.
     */
    private int getCurrentIndex(int runtime) {
        int Index = 0;
        int ilong = (imgjson.curimglist.getJSONObject(Index)).getInteger("long");
        if (ilong <= 0) {
            ilong = 1;
        }
        while (runtime > ilong) {
            runtime = runtime - ilong;
            Index++;
            Index = Index % imgjson.curimglist.size();
            ilong = (imgjson.curimglist.getJSONObject(Index)).getInteger("long");
            if (ilong <= 0) {
                ilong = 9999;
            }

        }
        restoretime = runtime;
        return Index;
    }

    //初始化
    @Override
    public void init(int delaytime) {
        try {
            isPlaying = true;
            if (mediaPlayer == null) {
                mediaPlayer = new ADCMediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.setOnCompletionListener(mCompletionListener);
            // Returning true marks the error handled, so Android does not also call the completion
            // listener; playerror reloads lastfile from its start instead.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    playerror();
                    VSLog.writeLog("");
                    Log.d("AudioPlay", "setOnErrorListener:" + what + "----extra:" + extra);
                    return true;
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // E.g. restoretime 15 seeks to 14000 ms, one second before the computed
                    // offset.
                    if (restoretime > 0) {
                        mediaPlayer.seekTo((restoretime - 1) * 1000);
                    }
                    mediaPlayer.start();
                    restoretime = 0;
                }
            });
        } catch (Exception e) {

        }
        // Sits outside the try, so the first load is scheduled even if listener setup throws.
        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, delaytime);
    }

    private String getfilename() {
        // Checked before the modulo. Once currentIndex has run on to size after the last item, it
        // is not flagged and wraps to 0.
        is_last_audio = (currentIndex == imgjson.curimglist.size() - 1);
        currentIndex = currentIndex % imgjson.curimglist.size();
        String path = (String) imgjson.curimglist.getJSONObject(currentIndex).get("source");
        currentIndex_duration_ms = imgjson.curimglist.getJSONObject(currentIndex).getInteger("long");
        // "usb" items play straight from their source path. Others are looked up by file name in
        // CommonData.playDir, e.g. "media/clip.mp3" becomes playDir + "/clip.mp3".
        if (imgjson.style.equals("usb")) {
            return path;
        }
        String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
        String filepath = CommonData.playDir + "/" + filename;
        return filepath;
    }

    private void refresh() {
        // With isPlaying false (after pause or stopplay), queued PLAY_NEXT or REFRESH_VIEW
        // messages do nothing.
        if (isPlaying) {
            startplay(getfilename());
        }
    }

    private void playerror() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(lastfile);
                restoretime = 0;
                // Playback starts in the prepared listener, not here.
                mediaPlayer.prepare();
            }
        } catch (Exception e) {
            Log.d("AudioPlayer playerror", e.toString());
        }
    }

    private void playnext() {
        currentIndex = currentIndex % imgjson.curimglist.size();
        refresh();
    }

    @Override
    public void lastplay() {
        // startplay leaves currentIndex one past the playing item, so stepping back two reaches
        // the previous one; the size is added first to avoid a negative index. With 3 items and
        // item 0 playing, index 1 becomes 4, then 2. A single-item list just replays.
        if (imgjson.curimglist.size() > 1) {
            if (currentIndex < 2) {
                currentIndex = currentIndex + imgjson.curimglist.size();
            }
            currentIndex = currentIndex - 2;
        }
        refresh();
    }

    @Override
    public void nextplay() {
        playnext();

    }

    public void start() {
        // Only undoes a pause(); resume() starts playback whatever the flag is.
        if (mediaPlayer != null && pause) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
            }
            pause = false;
        }
    }


    public void stopplay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // With the field nulled, startplay builds a new player later.
            mediaPlayer = null;
            isPlaying = false;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying = false;
            pause = true;
        }
    }

    @Override
    public void resume() {
        if (mediaPlayer != null) {
            isPlaying = true;
            mediaPlayer.start();
        }
    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    //播放
    synchronized public boolean startplay(String playname) {
        Log.d("AudioPlay", "播放文件:" + playname);
        long id = mUniqueGenerator.incrementAndGet();
        boolean rst = false;
        // reset returns a reused player to the idle state that setDataSource requires.
        if (mediaPlayer == null) {
            mediaPlayer = new ADCMediaPlayer();
            mediaPlayer.setId(id);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            mediaPlayer.setId(id);
            mediaPlayer.reset();
        }
        // When audio timing is synced and this is the last item, its duration goes to CommonData
        // in ms. Values below 2 are raised to 5 and logged first.
        if (CommonData.sync_program_audio_priority && is_last_audio) {
            if (currentIndex_duration_ms < 2) {
                currentIndex_duration_ms = 5;
                VSLog.writeLog("视频时长过短，请检查");
            }
            CommonData.send_adjust_RemainAudioPlayTime(currentIndex_duration_ms * 1000);
            Log.d("AudioPlay", "最后一个时间:" + currentIndex_duration_ms);
        }

        try {
            // Loads a new media source from the specified path.

            mediaPlayer.setDataSource(playname);
            // prepare is synchronous, so a bad file throws here and reaches the catch below.
            mediaPlayer.prepare();

            // lastfile is kept only after prepare succeeds; a failed file gives way to the next
            // one after 1 s.
            lastfile = playname;
            currentIndex++;
            rst = true;
        } catch (Exception e) {
            Log.d("AudioPlayer error", e.toString());
            currentIndex++;
            mHandler.sendEmptyMessageDelayed(PLAY_NEXT, 1000);
        }
        return rst;
    }

    @Override
    public void rel() {
        // Clears queued PLAY_NEXT and REFRESH_VIEW messages before release, so none of them runs
        // afterwards.
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
        }
        mediaPlayer = null;
    }

}
