/*
 * Plays a looping list of video files taken from a MixItem's curimglist onto a TextureView, and
 * keeps an ImageView on top that shows a frozen frame to cover the gaps between videos. The
 * constructor and setdata turn an elapsed runtime into a start index and a seek offset
 * (restoretime). When the texture becomes available, the listeners are attached to the player.
 * init, nextplay, lastplay and errors post REFRESH_VIEW to mHandler, which runs getfilename and
 * then startplay. onPrepared starts the video, seeks to the offset and posts HIDE_VIEW to fade out
 * the overlay. onCompletion freezes the last frame and starts the next file. startplay advances
 * currentIndex, so between calls it points one past the playing item.
 */
package com.zalvebex.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSONArray;
import com.vs.components.BaseComponent;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;
import com.zalvebex.util.VSLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@SuppressLint("NewApi")
public class testVideoPlayer extends BaseComponent {

    /**
     * REFRESH_VIEW makes mHandler play the item at currentIndex, and HIDE_VIEW fades out the
     * overlay; both are handled on the handler's thread.
     */
    private static final int REFRESH_VIEW = 2;
    private static final int HIDE_VIEW = 3;
    /**
     * Incremented on every startplay call, and the new value is stamped on the player with setId.
     */
    private final AtomicLong mUniqueGenerator = new AtomicLong(0);//每次播放分配给播放器的唯一ID
    private SurfaceHolder surfaceHolder;
    public ADCMediaPlayer mediaPlayer = null;
    private String id;
    private MixItem imgjson;
    private Handler mHandler;
    public String stime = "";
    private String playingname = "";
    Bitmap lastbitmap = null;
    ImageView imgView;
    TextureView textureView;

    /**
     * Set only by pause() and cleared only by start(), so start() does nothing unless pause() ran
     * first; resume() ignores this flag.
     */
    private boolean pause = false;
    private boolean isPlaying;

    private int error = 0;
    private int currentIndex = 0;
    /**
     * Seconds into the starting item, left over by getCurrentIndex; onPrepared uses it once and
     * then clears it.
     */
    public int restoretime;
    /**
     * Wraps the TextureView's SurfaceTexture; it stays null until the texture is available and
     * again after it is destroyed, and startplay attaches it to the player.
     */
    private Surface surface;


    Animation.AnimationListener Anilistener2 = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {// 淡出动画结束，隐藏覆盖的画面
            imgView.setImageBitmap(lastbitmap);
            imgView.setVisibility(View.GONE);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Clearing the flag makes the next stopplay capture a fresh frame into the overlay
            // again.
            isfinish = false;
            Log.d("mixplay-onAnimationEnd", "isfinish:" + 0);
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Both values are filled by getfilename for the item about to start and read by startplay to
     * report the last item's length in milliseconds.
     */
    private boolean is_last_video = false;
    private int currentIndex_duration_ms = 0;

    /**
     * Remembered so that a player created later, or one resumed by start(), gets the same level
     * back.
     */
    private Float currentVolume = 1.0f;

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            // 视频播放完成回调
            testVideoPlayer.this.isfinish = true;

            // The final frame goes into the overlay before startplay resets the player, so the
            // screen does not go blank between items.
            lastbitmap = textureView.getBitmap();
            imgView.setImageBitmap(lastbitmap);
            imgView.setVisibility(View.VISIBLE);

            // For the usb style, a JSON record of the file name, its start time (stime) and its
            // end time is sent to CommonData.handler as message 73.
            if (imgjson.style.equals("usb")) {
                Map<String, Object> usb_map = new HashMap<String, Object>();
                usb_map.put("mediaName", CommonTool.getFileNameNoPath(playingname));
                usb_map.put("mediaType", 0);
                usb_map.put("Stime", stime);
                usb_map.put("Etime", ADCDateTimeUtil.gettime(System.currentTimeMillis()));
                Message message = Message.obtain();
                message.what = 73;
                Bundle bundle = new Bundle();
                bundle.putString("msgbody", ADCMQTool.map2JSON(usb_map));
                message.setData(bundle);
                CommonData.handler.sendMessage(message);
            }

            // currentIndex already points at the next item, so the modulo wraps it after the last
            // one: with 3 items, index 3 becomes 0.
            currentIndex = currentIndex % imgjson.curimglist.size();
            startplay(getfilename());

        }
    };
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            testVideoPlayer.this.surface = new Surface(surface);
            try {
                // The player is null here after rel() ran on a destroyed texture; otherwise the
                // constructor's player is reused.
                if (mediaPlayer == null) {
                    mediaPlayer = new ADCMediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }

                mediaPlayer.setOnCompletionListener(mCompletionListener);
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // What 100 queues a replay through init(0); other codes move on to the
                        // next item. Returning true marks the error handled, so MediaPlayer does not
                        // also call the completion listener.
                        switch (what) {
                            case 100:
                                //视频播放失败
                                CommonData.playstatus = 0;
                                CommonData.vsToast.addToast("setOnErrorListener! what=" + what + " extra:" + extra, Toast.LENGTH_LONG, true);
                                // When something has played before, init(0) sets currentIndex to
                                // 0, so playback restarts at the first item after this error.
                                currentIndex = currentIndex % imgjson.curimglist.size();
                                init(0);
                                break;
                            default:
                                mHandler.sendEmptyMessage(REFRESH_VIEW);
                                break;
                        }
                        return true;
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();

                        mHandler.sendEmptyMessage(HIDE_VIEW);
                        // Small offsets are ignored; otherwise the seek goes one second back, so
                        // restoretime 5 seeks to 4000 ms, and clearing it keeps later items
                        // starting at zero.
                        if (restoretime > 3) {
                            mediaPlayer.seekTo((restoretime - 1) * 1000);
                            restoretime = 0;
                        }
                    }
                });
            } catch (Exception p) {

            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture; the player is
            // released too, and the next available texture builds a new one.
            testVideoPlayer.this.surface = null;
            rel();
            isPlaying = false;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };

    /**
     * runtime is in seconds, measured against each item's "long" value, and it selects the first
     * item and its offset.
     */
    public testVideoPlayer(Context ct, MixItem json, int runtime) {

        imgjson = json;

        if (mediaPlayer == null) {
            mediaPlayer = new ADCMediaPlayer();
        }
        currentIndex = getCurrentIndex(runtime);


        // A Handler built without a Looper binds to the constructing thread's looper, so this
        // constructor must run on a thread that has one, normally the UI thread.
        mHandler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {


                    case REFRESH_VIEW:
                        refresh();
                        break;

                    case HIDE_VIEW:
                        hideView();
                        break;
                    default:
                        break;
                }
            }
        };
        // Playback can only appear after the surface listener registered here reports an available
        // texture.
        initView(ct);

    }


    private void initView(Context context) {

        mRootView = View.inflate(context, R.layout.video_layout2, null);

        imgView = (ImageView) mRootView.findViewById(R.id.AnimView);
        textureView = (TextureView) mRootView.findViewById(R.id.VideoView);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    @Override
    public String getSid() {
        return this.id;
    }

    @Override
    public void setSid(String value) {
        this.id = value;
    }

    @Override
    public void setdata(MixItem json, int runtime) {
        // Only the index and offset are recomputed; nothing plays until the next REFRESH_VIEW.
        imgjson = json;
        currentIndex = getCurrentIndex(runtime);
    }

    @Override
    public void setTouchdata(JSONArray touchdata) {
        // A list equal to the current one keeps playback going; a different list restarts at its
        // first item straight away.
        if (imgjson.curimglist.equals(touchdata)) {

        } else {
            imgjson.curimglist = touchdata;
            currentIndex = 0;
            startplay(getfilename());
        }
    }

    @Override
    public void setVolume(Float f) {
        try {
            // The level is stored even when no player exists yet, so startplay can apply it later.
            currentVolume = f;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(f, f);
            }
        } catch (Exception p) {
        }

    }

    /**
     * Walks the list, subtracting each item's "long" (seconds) from runtime until it fits in one
     * item; the rest becomes restoretime. Example: longs [10, 20, 15], runtime 35 gives 25, then
     * 5, so index 2 and restoretime 5. The list must not be empty, and each length is
     * raised to 1 when not positive.
     */
    private int getCurrentIndex(int runtime) {
        int Index = 0;
        int ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long");
        if (ilong <= 0) ilong = 1;
        while (runtime > ilong) {
            runtime -= ilong;
            Index++;
            Index = Index % imgjson.curimglist.size();
            ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long");
            if (ilong <= 0) ilong = 1;
        }
        this.restoretime = runtime;
        return Index;
    }

    /**
     * 播放最后一个视频时，通知主页调整剩余播放时间
     */
    private void send_adjust_RemainPlayTime(int ms) {
        if (CommonData.sync_program_video_priority) {
            Message message = Message.obtain();
            message.what = 135;
            Bundle bundle = new Bundle();
            bundle.putString("ms", String.valueOf(ms));
            message.setData(bundle);//mes利用Bundle传递数据
            CommonData.handler.sendMessage(message);//用CommonData.handler发送消息
        }

    }

    private String getfilename() {
        // Wrapping here keeps the index valid even after startplay moved it past the end or the
        // list was replaced.
        currentIndex = currentIndex % imgjson.curimglist.size();
        VSLog.Tracelog("playvideo currentIndex:" + currentIndex);
        is_last_video = currentIndex == imgjson.curimglist.size() - 1;
        try {
            // The length in milliseconds comes from "duration"; if reading it throws, "long"
            // seconds times 1000 is used instead, so long 15 gives 15000.
            currentIndex_duration_ms = imgjson.curimglist.getJSONObject(currentIndex).getInteger("duration");
        } catch (Exception ex) {
            currentIndex_duration_ms = imgjson.curimglist.getJSONObject(currentIndex).getInteger("long") * 1000;
        }

        String path = (String) imgjson.curimglist.getJSONObject(currentIndex).get("source");
        int lastslash = path.lastIndexOf("/");
        String filename = path.substring(lastslash + 1, path.length());
        // A usb item plays its full source path; any other item keeps only the part after the last
        // slash under CommonData.playDir, so "a/b/clip.mp4" becomes playDir + "/clip.mp4".
        if (imgjson.style.equals("usb")) {
            filename = path;
        } else {
            filename = CommonData.playDir + "/" + filename;
        }
        return filename;
    }

    private void refresh() {
        String filename = getfilename();
        startplay(filename);
    }

    private void hideView() {
        alpha2(imgView);
    }

    private void alpha2(ImageView imv) {

        // Fades the overlay from opaque to transparent over 1000 ms; Anilistener2 then clears it
        // and resets isfinish.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setDuration(1000);
        imv.startAnimation(alphaAnimation);
        imv.setVisibility(View.GONE);
        alphaAnimation.setAnimationListener(Anilistener2);
    }

    /**
     * Resumes only after pause() and applies the stored volume again.
     */
    public void start() {
        if (mediaPlayer != null && pause) {
            try {
                mediaPlayer.start();
                mediaPlayer.setVolume(currentVolume, currentVolume);
            } catch (Exception ex) {
            }
            pause = false;
        }

    }

    @Override
    public void nextplay() {

        // Removing pending REFRESH_VIEW messages stops a queued retry or delayed start from
        // playing twice; since currentIndex already points at the next item, the new message plays
        // it.
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }
        Bitmap currentFrameBitmap = textureView.getBitmap();
        imgView.setImageBitmap(currentFrameBitmap);
        imgView.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    @Override
    public void lastplay() {

        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }
        // With one item the wrap in getfilename replays that item. Otherwise the index goes back 2
        // because it sits one past the playing item: with 4 items and item 0 playing, 1 becomes 5
        // and then 3, the last item.
        if (imgjson.curimglist.size() == 1) {

        } else {
            if (currentIndex < 2)
                currentIndex += imgjson.curimglist.size();
            currentIndex -= 2;
        }
        Bitmap currentFrameBitmap = textureView.getBitmap();
        imgView.setImageBitmap(currentFrameBitmap);
        imgView.setVisibility(View.VISIBLE);

        mHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    @Override
    public void init(int delaytime) {
        // delaytime is in milliseconds; a restart goes to the first item only once something has
        // already been played.
        if (isPlaying) {
            this.currentIndex = 0;
        }
        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, delaytime);

    }


    private synchronized void resetPlayStatus(MediaPlayer mp) {
        if (((ADCMediaPlayer) mp).getId() > 0) {
            ((ADCMediaPlayer) mp).setId(-1); //表示无效,使得之后对此 mp的处理，不做处理
            Message msg = new Message();
            msg.what = 6;
            CommonData.handler.sendMessage(msg);
        }
    }

    @Override
    public void stop() {
        stopplay();
    }

    private boolean isfinish;

    public void stopplay() {
        // After a completion the overlay already holds the final frame; otherwise the current
        // frame is captured, so a still image stays on screen after stopping.
        if (isfinish) {
            Log.d("mixplay-stopplay", "isfinish:" + 1);
        } else {
            Bitmap lastbitmap = textureView.getBitmap();
            imgView.setImageBitmap(lastbitmap);
            imgView.setVisibility(View.VISIBLE);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception p) {
            }
        }

    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            pause = true;
        }
    }

    @Override
    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public synchronized boolean startplay(String playname) {
        boolean result = true;
        // Each call gets a new id and records its start time and file name, which the usb report
        // in onCompletion uses.
        final long id = mUniqueGenerator.incrementAndGet();
        stime = ADCDateTimeUtil.gettime(System.currentTimeMillis());
        playingname = playname;
        if (mediaPlayer == null) {
            mediaPlayer = new ADCMediaPlayer();
            mediaPlayer.setId(id);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            mediaPlayer.setId(id);
            // reset returns the player to the idle state so that setDataSource is allowed again;
            // onPrepared starts playback once prepareAsync finishes.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setFile(playname);
            mediaPlayer.setDataSource(playname);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            if (CommonData.sync_program_video_priority) {
                if (is_last_video) {
                    send_adjust_RemainPlayTime(currentIndex_duration_ms);
                }
            }
            currentIndex++;
            setVolume(this.currentVolume);
            isPlaying = true;
        } catch (Exception ex) {
            Log.d("videoplayer", ex.toString());
            result = false;
            // The index advances on failure as well, so the retry posted after 1000 ms tries the
            // next item instead of the failing one.
            currentIndex++;
            mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
        }
        return result;
    }

    @Override
    public void rel() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception p) {
            } finally {
                // release runs in finally so the player is freed even when stop throws, and the
                // null lets later code build a new player.
                mediaPlayer.release();
            }
        }
        mediaPlayer = null;
    }

}
