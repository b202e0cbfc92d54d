/*
 * Shows a program on a secondary display as an Android Presentation. Text, weather, date,
 * countdown, web page, world clock and mixed video/image elements are placed on an absolute layout
 * at positions scaled from the program's design size to the screen. playScreenProgram, reached
 * through setdataStr, first tears down the previous program with removeAllView. It then sends each
 * element, by its "from" value, to a play method that parses it, builds its unit, stores it in a
 * static list and adds its view. onCreate creates those lists, so it must run before any program
 * plays.
 */
package com.vs.components;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.renlalio.model.AdcScreen2Info;
import com.renlalio.model.item.CountDownTimeItem;
import com.renlalio.model.item.MixItem;
import com.renlalio.model.item.TxtItem;
import com.renlalio.model.item.WeatherItem;
import com.renlalio.model.item.WebPageItem;
import com.renlalio.model.item.WorldClockItem;
import com.renlalio.model.item.WorldDateTimeItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvebex.main.MainActivity;
import com.zalvebex.main.R;
import com.zalvebex.main.VideoMixPlayer2;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class Different2Dislay extends Presentation {
    private MixItem imgjson;
    private ImageItem item;
    private String imgstr;
    /**
     * Position in imgjson.curimglist chosen by getCurrentIndex from the elapsed run time.
     */
    private int currentIndex = 0; //当前播放图片
    private Handler mHandler = null;
    private final static int REFRESH_VIEW = 2;
    private AbsoluteLayout defaultlayout = null; // 显示主界面的layout
    private int index = 1;
    /**
     * Time already spent inside the current image, left by getCurrentIndex; for durations 5 and 10
     * and a runtime of 17 it becomes 2.
     */
    public int restoretime;
    private Context ctx = null;
    private static ArrayList<ImageUnit> ImageUnitlist = null; //播放图片
    /**
     * Image units moved here by removeAllView, whose views clearView later detaches.
     */
    private static ArrayList<ImageUnit> oldImageUnitlist = null; //播放图片
    private static ArrayList<BaseComponent> VideoPlayerlist = null; //播放视频
    private static ArrayList<WorldClockUnit> WorldClockList = null;
    /**
     * Holds one VideoMixPlayer2 or VideoImageUnit per mixed-media slot. It is not cleared between
     * programs, so slot i_mix-1 is reused by playvideoImg.
     */
    private static ArrayList<BaseComponent> VideoImgList = null; //播放视频图片
    private static ArrayList<TxtUnit> TxtUnitlist = null;

    private static ArrayList<WorldDateTimeUnit> WorldDateTimeUnitlist = null;
    private static ArrayList<CountDownTimeUnit> CountDownUnitlist = null;
    private static ArrayList<WebPageUnit> WebPageUnitlist = null;
    private static ArrayList<WorldWeatherUtil> WeatherUnitlist = null;
    Bitmap bitmap;
    int i_video = 0;
    int i_img = 0;
    int i_txt = 0;
    int i_weather = 0;
    int i_date = 0;
    int i_countdown = 0;
    int i_webpage = 0;
    int i_stream = 0;
    int i_clock = 0;
    /**
     * Count of mixed-media elements placed in the current program; playScreenProgram resets it to
     * 0 and playvideoImg uses it to pick the slot.
     */
    int i_mix = 0;
    int delay;

    public Different2Dislay(Context outerContext, Display display) {
        super(outerContext, display);
        this.ctx = outerContext;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.diffrentdisplay);
        //主界面布局
        defaultlayout = (AbsoluteLayout) findViewById(R.id.screen2id);

        //初始化主界面需要显示界面
        ImageUnitlist = new ArrayList<ImageUnit>();
        // These lists are static, so each onCreate replaces them for every instance and drops the
        // units they held.
        oldImageUnitlist = new ArrayList<ImageUnit>();
        VideoPlayerlist = new ArrayList<BaseComponent>();
        WorldClockList = new ArrayList<WorldClockUnit>();
        VideoImgList = new ArrayList<BaseComponent>();
        TxtUnitlist = new ArrayList<TxtUnit>();
        WorldDateTimeUnitlist = new ArrayList<WorldDateTimeUnit>();
        CountDownUnitlist = new ArrayList<CountDownTimeUnit>();
        WebPageUnitlist = new ArrayList<WebPageUnit>();
        WeatherUnitlist = new ArrayList<WorldWeatherUtil>();


    }

    public void setdata(MixItem json, int runtime) {

        mHandler.removeMessages(REFRESH_VIEW);


        imgjson = json;
        // Also sets restoretime as a side effect, so the decoded bitmap below is the one in view
        // at runtime.
        currentIndex = getCurrentIndex(runtime); //获取播放图片位置

        bitmap = decodeFile(imgjson, currentIndex);

        delay = 0;
        mHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    public void setdataStr(AdcScreen2Info json, long stime, int starttime, boolean isSubScreen) {
        playScreenProgram(json, stime, starttime, isSubScreen);
    }

    /**
     * Video, image and text units from the given start indices onward are detached; for example,
     * ivideo 2 keeps the first two videos attached. Date and clock units are detached whatever the
     * indices. Countdown, web page and weather units stay attached but are stopped and set GONE.
     * Video units are only detached, not stopped.
     */
    @SuppressWarnings("deprecation")
    public void hideAllView(int ivideo, int iimg, int itxt) {
        if (defaultlayout != null) {
            //停止视频播放
            for (int i_clear = ivideo; i_clear < VideoPlayerlist.size(); i_clear++) {
                defaultlayout.removeView(VideoPlayerlist.get(i_clear).mRootView);
            }


            //停止播放图片

            for (int i_clear = iimg; i_clear < ImageUnitlist.size(); i_clear++) {

                ImageUnitlist.get(i_clear).stop();
                defaultlayout.removeView(ImageUnitlist.get(i_clear).mRootView);
            }

            //播放文本
            for (int i_clear = itxt; i_clear < TxtUnitlist.size(); i_clear++) {
                defaultlayout.removeView(TxtUnitlist.get(i_clear).mRootView);
                TxtUnitlist.get(i_clear).stop();
            }
            //播放日期
            for (int i_clear = 0; i_clear < WorldDateTimeUnitlist.size(); i_clear++) {

                defaultlayout.removeView(WorldDateTimeUnitlist.get(i_clear).mRootView);
                WorldDateTimeUnitlist.get(i_clear).stop();
            }

            //播放倒计时
            for (int i_clear = 0; i_clear < CountDownUnitlist.size(); i_clear++) {

                CountDownUnitlist.get(i_clear).stop();
                CountDownUnitlist.get(i_clear).mRootView.setVisibility(View.GONE);
            }

            //播放网页
            for (int i_clear = 0; i_clear < WebPageUnitlist.size(); i_clear++) {

                WebPageUnitlist.get(i_clear).stop();
                WebPageUnitlist.get(i_clear).mRootView.setVisibility(View.GONE);
            }

            //播放天气
            for (int i_clear = 0; i_clear < WeatherUnitlist.size(); i_clear++) {

                WeatherUnitlist.get(i_clear).stop();
                WeatherUnitlist.get(i_clear).mRootView.setVisibility(View.GONE);
            }

            //播放时钟
            for (int i_clear = 0; i_clear < WorldClockList.size(); i_clear++) {
                defaultlayout.removeView(WorldClockList.get(i_clear).mRootView);
                WorldClockList.get(i_clear).mRootView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Detaches the image units that removeAllView moved into oldImageUnitlist. playScreenProgram
     * calls it only after the new program's views have been added.
     */
    @SuppressWarnings("deprecation")
    public void clearView() {
        if (defaultlayout != null) {
            //停止播放图片

            for (int i_clear = 0; i_clear < ImageUnitlist.size(); i_clear++) {
                oldImageUnitlist.get(i_clear).stop();
                defaultlayout.removeView(oldImageUnitlist.get(i_clear).mRootView);
            }

        }

    }

    /**
     * Text, date, countdown, web page, weather and clock units are stopped, detached and their
     * lists cleared. Image and mixed-media units are kept for reuse or later removal.
     */
    public void removeAllView() {
        if (defaultlayout != null) {
            //停止视频播放
            for (int i_clear = 0; i_clear < VideoPlayerlist.size(); i_clear++) {
                defaultlayout.removeView(VideoPlayerlist.get(i_clear).mRootView);
            }
            //停止播放图片

            for (int i_clear = 0; i_clear < ImageUnitlist.size(); i_clear++) {
                ImageUnitlist.get(i_clear).stop();
                // Image views stay attached here; only clearView detaches them, and ImageUnitlist
                // itself is not emptied.
                oldImageUnitlist.add(ImageUnitlist.get(i_clear));
            }
            //播放文本
            for (int i_clear = 0; i_clear < TxtUnitlist.size(); i_clear++) {
                defaultlayout.removeView(TxtUnitlist.get(i_clear).mRootView);
                TxtUnitlist.get(i_clear).stop();
            }
            TxtUnitlist.clear();
            //播放日期
            for (int i_clear = 0; i_clear < WorldDateTimeUnitlist.size(); i_clear++) {
                defaultlayout.removeView(WorldDateTimeUnitlist.get(i_clear).mRootView);
                WorldDateTimeUnitlist.get(i_clear).stop();
            }
            WorldDateTimeUnitlist.clear();
            //播放倒计时
            for (int i_clear = 0; i_clear < CountDownUnitlist.size(); i_clear++) {
                defaultlayout.removeView(CountDownUnitlist.get(i_clear).mRootView);
                CountDownUnitlist.get(i_clear).stop();
            }
            CountDownUnitlist.clear();
            //播放网页
            for (int i_clear = 0; i_clear < WebPageUnitlist.size(); i_clear++) {
                defaultlayout.removeView(WebPageUnitlist.get(i_clear).mRootView);
                WebPageUnitlist.get(i_clear).stop();
            }
            WebPageUnitlist.clear();
            //播放天气
            for (int i_clear = 0; i_clear < WeatherUnitlist.size(); i_clear++) {
                defaultlayout.removeView(WeatherUnitlist.get(i_clear).mRootView);
                WeatherUnitlist.get(i_clear).stop();
            }
            WeatherUnitlist.clear();
            //播放时钟
            for (int i_clear = 0; i_clear < WorldClockList.size(); i_clear++) {
                WorldClockList.get(i_clear).stop();
                defaultlayout.removeView(WorldClockList.get(i_clear).mRootView);
            }
            WorldClockList.clear();
            // Mixed-media players are stopped and detached but left in VideoImgList, so the next
            // program can reuse them slot by slot.
            for (int i_clear = 0; i_clear < VideoImgList.size(); i_clear++) {

                // Entries are cast by the test playvideoImg creates them by.
                if (Build.VERSION.SDK_INT < CommonData.videoLevel || CommonData.ishdrSupport) {
                    VideoImageUnit vu = (VideoImageUnit) VideoImgList.get(i_clear);
                    vu.stop();
                } else {
                    VideoMixPlayer2 vu = (VideoMixPlayer2) VideoImgList.get(i_clear);
                    vu.stop();
                }
                defaultlayout.removeView(VideoImgList.get(i_clear).mRootView);
            }


        }
    }

    /**
     * Maps a rectangle to a screen turned a quarter turn by swapping width and height and
     * rescaling with integer division. For a 1920x1080 screen and rect (0,0,960,540): new x 0, new
     * w 540*1920/1080=960, new h 960*1080/1920=540, new y 1080-540-0=540. newScreen receives
     * {x,y,w,h}, and the result is true in all cases.
     */
    public boolean rotation2(int old_screenW, int old_screenH, int old_x, int old_y, int old_w, int old_h, int[] newScreen) {

        int new_screenW = old_screenH;
        int new_screenH = old_screenW;
        int new_x = (old_y * new_screenH) / old_screenH;
        int new_y = (old_x * new_screenW) / old_screenW;
        int new_w = (old_h * new_screenH) / old_screenH;
        int new_h = (old_w * new_screenW) / old_screenW;
        new_y = old_screenH - new_h - new_y;
        newScreen[0] = new_x;
        newScreen[1] = new_y;
        newScreen[2] = new_w;
        newScreen[3] = new_h;

        return true;
    }

    private void playTxt(JSONObject oj, double scaleX, double scaleY) {
        TxtItem Ti = JSON.parseObject(oj + "", TxtItem.class);
        // Position is rounded down and size up; for scale 0.6667, x 300 gives 200 and width 100
        // gives 67, so the box never falls short of its exact scaled extent.
        int x = (int) Math.floor(Ti.x * scaleX);
        int y = (int) Math.floor(Ti.y * scaleY);
        int width = (int) Math.ceil(Ti.width * scaleX);
        int height = (int) Math.ceil(Ti.height * scaleY);


        // The smaller scale sizes the font so text fits on both axes; scales 0.6667 and 0.5 give
        // 0.5.
        double fontscal = scaleX;
        if (scaleX > scaleY) {
            fontscal = scaleY;
        }

        TxtUnit TxtView = new TxtUnit(MainActivity.instance, Ti, fontscal);
        TxtUnitlist.add(TxtView);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);

        defaultlayout.addView(TxtUnitlist.get(TxtUnitlist.size() - 1).mRootView, lp1);
    }

    private void playWeather(JSONObject oj, double scaleX, double scaleY) {
        WeatherItem WHI = JSON.parseObject(oj + "", WeatherItem.class);
        int x = (int) Math.floor(WHI.x * scaleX);
        int y = (int) Math.floor(WHI.y * scaleY);
        int width = (int) Math.ceil(WHI.width * scaleX);
        int height = (int) Math.ceil(WHI.height * scaleY);

        double scale;
        if (scaleX > scaleY) {
            scale = scaleY;
        } else {
            scale = scaleX;
        }

        WorldWeatherUtil weatherView = new WorldWeatherUtil(MainActivity.instance, WHI, scale, 1);

        WeatherUnitlist.add(weatherView);

        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);

        defaultlayout.addView(WeatherUnitlist.get(WeatherUnitlist.size() - 1).mRootView, lp1);
    }

    private void playDate(JSONObject oj, double scaleX, double scaleY) {
        WorldDateTimeItem Wi = JSON.parseObject(oj + "", WorldDateTimeItem.class);
        int x = (int) Math.floor(Wi.x * scaleX);
        int y = (int) Math.floor(Wi.y * scaleY);
        int width = (int) Math.ceil(Wi.width * scaleX);
        int height = (int) Math.ceil(Wi.height * scaleY);

        WorldDateTimeUnit WorldDateTimeView = new WorldDateTimeUnit(MainActivity.instance, Wi);
        WorldDateTimeUnitlist.add(WorldDateTimeView);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);

        defaultlayout.addView(WorldDateTimeUnitlist.get(WorldDateTimeUnitlist.size() - 1).mRootView, lp1);
    }

    private void playCountDown(JSONObject oj, double scaleX, double scaleY) {
        CountDownTimeItem Ci = JSON.parseObject(oj + "", CountDownTimeItem.class);
        int x = (int) Math.floor(Ci.x * scaleX);
        int y = (int) Math.floor(Ci.y * scaleY);
        int width = (int) Math.ceil(Ci.width * scaleX);
        int height = (int) Math.ceil(Ci.height * scaleY);


        CountDownTimeUnit CountDownTimeView = new CountDownTimeUnit(MainActivity.instance, Ci);
        CountDownUnitlist.add(CountDownTimeView);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);

        defaultlayout.addView(CountDownUnitlist.get(CountDownUnitlist.size() - 1).mRootView, lp1);
    }

    private void playWebPage(JSONObject oj, double scaleX, double scaleY) {
        WebPageItem webi = JSON.parseObject(oj + "", WebPageItem.class);
        int x = (int) Math.floor(webi.x * scaleX);
        int y = (int) Math.floor(webi.y * scaleY);
        int width = (int) Math.ceil(webi.width * scaleX);
        int height = (int) Math.ceil(webi.height * scaleY);


        WebPageUnit webpageView = new WebPageUnit(MainActivity.instance, webi);
        WebPageUnitlist.add(webpageView);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);

        defaultlayout.addView(WebPageUnitlist.get(WebPageUnitlist.size() - 1).mRootView, lp1);
    }

    private void playWorldclock(JSONObject oj, double scaleX, double scaleY) {
        WorldClockItem witem = JSON.parseObject(oj + "", WorldClockItem.class);

        int x = (int) Math.floor(witem.x * scaleX);
        int y = (int) Math.floor(witem.y * scaleY);
        // The scaled size is written back into the item because WorldClockUnit only receives its
        // size through the item, and the same values feed the layout params.
        witem.width = (int) Math.ceil(witem.width * scaleX);
        witem.height = (int) Math.ceil(witem.height * scaleY);
        WorldClockUnit worldClock = new WorldClockUnit(MainActivity.instance, witem);

        WorldClockList.add(worldClock);

        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(witem.width, witem.height, x, y);

        defaultlayout.addView(WorldClockList.get(WorldClockList.size() - 1).mRootView, lp1);

    }

    private void playvideoImg(JSONObject oj, double scaleX, double scaleY, long stime, boolean isSubScreen) {
        MixItem vi = JSON.parseObject(oj + "", MixItem.class);
        // Elements with an empty curimglist are skipped and take no slot, so later elements keep
        // their slot order.
        if (vi.curimglist.size() > 0) {
            i_mix++;
            int x = (int) Math.floor(vi.x * scaleX);
            int y = (int) Math.floor(vi.y * scaleY);
            int width = (int) Math.ceil(vi.width * scaleX);
            int height = (int) Math.ceil(vi.height * scaleY);

            AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);

            // Reuse an existing player for this slot when there is one, otherwise create a new one
            if (VideoImgList.size() < i_mix) {

                VideoMixPlayer2 vp1;

                if (Build.VERSION.SDK_INT >= CommonData.videoLevel && !CommonData.ishdrSupport) {
                    vp1 = new VideoMixPlayer2(MainActivity.instance, vi, 0, stime, width, height, isSubScreen);
                    VideoImgList.add(vp1);
                } else {
                    VideoImageUnit vp1_old = new VideoImageUnit(MainActivity.instance, vi, 0, stime, width, height, isSubScreen);
                    VideoImgList.add(vp1_old);
                }
            } else {

                // An existing player for this slot is given the new item and scaled size instead
                // of being rebuilt.
                VideoImgList.get(i_mix - 1).setdata(vi, 0, stime, width, height, isSubScreen);

            }
            VideoImgList.get(i_mix - 1).setSid(vi.id);
            // The view is added again because removeAllView detached it from the layout before
            // this program started.
            defaultlayout.addView(VideoImgList.get(i_mix - 1).mRootView, lp1);

        }
    }


    public void playScreenProgram(AdcScreen2Info APGI, long stime, int starttime, boolean isSubScreen) {
        try {
            removeAllView();

            // Ratio of the current screen to the program's design size; a 1920x1080 design on a
            // 1280x720 screen gives 0.6667 on both axes.
            double scaleX = (double) CommonData.m_ScreenWidth3 / APGI.width;
            double scaleY = (double) CommonData.m_ScreenHeight3 / APGI.height;
            // Slots are counted from zero for each program so mixed-media players are reused in
            // the order their elements appear.
            i_mix = 0;
            index++;
            for (int i = 0; i < APGI.datalist.size(); i++) {
                JSONObject oj = APGI.datalist.getJSONObject(i);
                // Elements with an unrecognized "from" value are ignored; a missing "from" throws
                // and ends the loop in the catch below.
                if (oj.get("from").equals("text_edit")) {
                    //文本播放
                    playTxt(oj, scaleX, scaleY);

                } else if (oj.get("from").equals("weather_edit")) {
                    playWeather(oj, scaleX, scaleY);
                } else if (oj.get("from").equals("date_edit")) {
                    playDate(oj, scaleX, scaleY);
                } else if (oj.get("from").equals("countdown_edit")) {
                    playCountDown(oj, scaleX, scaleY);
                } else if (oj.get("from").equals("webpage_edit")) {
                    playWebPage(oj, scaleX, scaleY);
                } else if (oj.get("from").equals("worldclock_edit")) {
                    playWorldclock(oj, scaleX, scaleY);
                } else if (oj.get("from").equals("wmp_video_img_edit") || oj.get("from").equals("img_edit") || oj.get("from").equals("video_edit")) {
                    playvideoImg(oj, scaleX, scaleY, stime, isSubScreen);
                }
            }
            // A non-empty backcolor is parsed with Color.parseColor; a malformed value throws and
            // is logged below, which also skips clearView.
            if (!APGI.backcolor.equals("")) {
                defaultlayout.setBackgroundColor(Color.parseColor(APGI.backcolor));
            }

            // Runs after the new views are attached, so the old images are taken down only once
            // the replacement content is in place.
            clearView();
        } catch (Exception e) {
            VSLog.Tracelog("e", "Second Screen PlayProgram Error", e.toString());
            VSLog.writeLog("播放副屏节目异常:" + e.toString());
        }

    }


    // Finds the image being shown after runtime has elapsed and stores the time left within it
    private int getCurrentIndex(int runtime) {

        // Walks the image durations, subtracting each from runtime and wrapping the index, until
        // runtime fits inside one. Durations 5 and 10 with runtime 17 give 12 at index 1, then 2
        // at index 0, so index 0 is returned. A runtime equal to a duration stays on that image.
        // curimglist must be non-empty.
        int Index = 0;
        int ilong = (int) imgjson.curimglist.getJSONObject(Index).getInteger("long");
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
     * Cancels only pending refresh messages; the units on screen keep running.
     */
    public void stop() {
        if (mHandler != null) {

            mHandler.removeMessages(REFRESH_VIEW);
        }
    }

    private void refresh() {


        item.refreshView();

    }


    /**
     * Cancels pending refreshes before removeAllView stops and detaches the units, so no refresh
     * runs against a torn-down layout.
     */
    public void destory() {
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }


        removeAllView();
        item = null;
    }

    private class ImageItem {

        ImageView Image_Iv;

        public void refreshView() {
        }
    }

    /**
     * The "source" key is preferred over "src", and only the name after the last '/' is kept. For
     * example, a/b/c.jpg is read from playDir/c.jpg. inSampleSize 2 halves each dimension, giving
     * a quarter of the pixels. Any read or decode failure is logged and null is returned, and the
     * stream is closed in finally either way.
     */
    private Bitmap decodeFile(MixItem json, int index) {
        String path;
        if (json.curimglist.getJSONObject(index).get("source") != null) {
            path = (String) json.curimglist.getJSONObject(index).get("source");
        } else {
            path = (String) json.curimglist.getJSONObject(index).get("src");
        }
        String filename = path.substring(path.lastIndexOf("/") + 1, path.length());

        String filepath = CommonData.playDir + "/" + filename;

        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = new FileInputStream(filepath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inTempStorage = new byte[200 * 1024];
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inSampleSize = 2;
            opts.inInputShareable = true;
            VSLog.Tracelog("i", "ImageUnit-refreshView", "currentIndex = " + currentIndex);
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } catch (Exception e) {
            VSLog.Tracelog("i", "ImageUnit-refreshView", "refreshView error ");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    VSLog.Tracelog("i", "ImageUnit-refreshView", "close error ");
                }
            }
        }

        return bitmap;

    }
}
