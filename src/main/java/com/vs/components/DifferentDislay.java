/*
 * Lays out a program's items, each described by a JSON entry, on an absolute layout. The target is
 * either this presentation's own window on a second display, or a layout and size handed in by the
 * caller. playScreenProgram first tears down the previous program through removeAllView, then
 * scales every item's design coordinates to the target size and dispatches each entry by its
 * "from" value to a builder that creates a unit and adds its view. Last, it runs clearView to
 * detach the previous image units. Units live in per-kind lists that onCreate creates, so onCreate
 * must have run before any other method; mixed video/image units are reused by position across
 * programs, while text, date, countdown, web page, weather, clock and Unitlist kinds are rebuilt
 * each time.
 */
package com.vs.components;

import android.app.Presentation;
import android.content.Context;
import android.content.pm.PackageManager;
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
import com.renlalio.model.item.CountUpTimeItem;
import com.renlalio.model.item.CtrlDataItem;
import com.renlalio.model.item.CtrlItem;
import com.renlalio.model.item.HdmiItem;
import com.renlalio.model.item.MixItem;
import com.renlalio.model.item.NewTxtItem;
import com.renlalio.model.item.PriceTagItem;
import com.renlalio.model.item.TxtItem;
import com.renlalio.model.item.WeatherItem;
import com.renlalio.model.item.WebPageItem;
import com.renlalio.model.item.WorldClockItem;
import com.renlalio.model.item.WorldDateTimeItem;
import com.alibaba.fastjson.JSON;
import com.zalvebex.main.MainActivity;
import com.zalvebex.main.R;
import com.zalvebex.main.VideoMixPlayer2;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * As a Presentation this is a dialog bound to the Display passed in; when built with a caller's
 * layout, units go into that layout instead of the dialog's own content view.
 */
public class DifferentDislay extends Presentation{

    private ImageItem item;
    /**
     * Kept to ask the package manager whether the device has TV inputs when an HDMI item is laid
     * out.
     */
    private Context ctx;
    int delay;
    private Handler mHandler;
    /**
     * Message code that setdata queues and that setdata, stop and destory remove; setdata removes
     * before sending, so it leaves at most one refresh of its own pending.
     */
    private static final int REFRESH_VIEW = 2;
    /**
     * Each instance keeps its own units: the player's screen and the second display both lay out
     * programs through this class.
     */
    private ArrayList<ImageUnit> ImageUnitlist = null;
    /**
     * Image units stopped by removeAllView wait here with their views still attached; clearView
     * detaches them only after the next program's views have been added.
     */
    private  ArrayList<ImageUnit> oldImageUnitlist = null;
    private ArrayList<BaseComponent> VideoPlayerlist = null;
    private ArrayList<WorldClockUnit> WorldClockList = null;
    /**
     * Not cleared between programs: playvideoImg reuses entry i_mix-1 through setdata, so units
     * persist and only grow in number.
     */
    private ArrayList<BaseComponent> VideoImgList = null;
    private ArrayList<BaseComponent> TxtUnitlist =null;
    private ArrayList<BaseComponent> WorldDateTimeUnitlist=null;
    private ArrayList<BaseComponent> CountDownUnitlist=null;
    private ArrayList<WebPageUnit> WebPageUnitlist=null;
    private ArrayList<WorldWeatherUtil> WeatherUnitlist=null;
    // The other kinds (touch images, audio, stream, count-up, price tag/QR code, button, control
    // data, HDMI in): rebuilt for every program
    private ArrayList<BaseComponent> Unitlist=null;
    public View mRootView;

    /**
     * Item whose curimglist setdata walks; getCurrentIndex and decodeFile both read it.
     */
    private MixItem imgjson;
    Bitmap bitmap;
    /**
     * Time left inside the item chosen by getCurrentIndex, in the same units as the runtime passed
     * to setdata.
     */
    public int restoretime;
    private int currentIndex = 0;
    private String imgstr;

    private AbsoluteLayout defaultlayout = null;//窗口布局
    // Size programs are scaled to; 0: the second screen's (CommonData.m_ScreenWidth2/Height2)
    private int layoutWidth = 0;
    private int layoutHeight = 0;


    private int index = 1;//记录当前播放的Index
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
     * Number of non-empty mixed video/image items laid out so far in the current program; it is
     * also the 1-based slot in VideoImgList that the next such item uses.
     */
    int i_mix = 0;

    /**
     * Uses this presentation's own window; the unit lists and layout only exist once show() or
     * create() has run onCreate.
     */
    public DifferentDislay(Context outerContext, Display display) {
        super(outerContext, display);
        ctx=outerContext;
    }

    /**
     * Lays programs out on the caller's layout (the player's own screen), scaled to width x
     * height, instead of on this presentation's window.
     */
    public DifferentDislay(Context outerContext, Display display, AbsoluteLayout layout, int width, int height) {
        // create() must run before the assignments: it triggers onCreate, which builds the unit
        // lists and sets defaultlayout from the dialog's own view, so assigning the layout first
        // would be overwritten.
        this(outerContext, display);
        create();
        defaultlayout = layout;
        layoutWidth = width;
        layoutHeight = height;
    }

    /**
     * Every list below starts empty here; the play and remove methods index into them without null
     * checks, so they depend on this having run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diffrentdisplay);
        defaultlayout=(AbsoluteLayout) findViewById(R.id.screen2id);
        ImageUnitlist = new ArrayList<ImageUnit>();
        oldImageUnitlist=new ArrayList<ImageUnit>();
        VideoPlayerlist = new ArrayList<BaseComponent>();
        WorldClockList= new ArrayList<WorldClockUnit>();
        VideoImgList=new ArrayList<BaseComponent>();
        TxtUnitlist=new ArrayList<BaseComponent>();
        WorldDateTimeUnitlist= new ArrayList<BaseComponent>();
        CountDownUnitlist = new ArrayList<BaseComponent>();
        WebPageUnitlist = new ArrayList<WebPageUnit>();
        WeatherUnitlist = new ArrayList<WorldWeatherUtil>();
        Unitlist = new ArrayList<BaseComponent>();
    }

    /**
     * Picks the image that should be showing after runtime has elapsed, decodes it, and queues an
     * immediate refresh after dropping any refresh still pending.
     */
    public void setdata(MixItem json, int runtime){
        mHandler.removeMessages(REFRESH_VIEW);
        imgjson = json;
        currentIndex=getCurrentIndex(runtime);
        bitmap=decodeFile(imgjson,currentIndex);
        delay = 0;
        mHandler.sendEmptyMessage(REFRESH_VIEW);
    }

    /**
     * Logs, then hands the whole program to playScreenProgram unchanged.
     */
    public void setdataStr(AdcScreen2Info json, long stime, int starttime, boolean isSubScreen){
        VSLog.Tracelog("playProgram_sub:setdataStr");
        playScreenProgram(json, stime,starttime,isSubScreen);
    }
    /**
     * Unlike removeAllView, clears no list. Video, image and text units are removed only from the
     * given start indices on, date units are removed and stopped, while countdown, web page and
     * weather units stay in the layout and are only stopped and set to GONE.
     */
    public void hideAllView(int ivideo,int iimg,int itxt){
        if(defaultlayout!=null){
            for( int i_clear=ivideo;i_clear<VideoPlayerlist.size();i_clear++){
                defaultlayout.removeView(VideoPlayerlist.get(i_clear).mRootView);
            }
            for(int i_clear=iimg;i_clear<ImageUnitlist.size();i_clear++){
                ImageUnitlist.get(i_clear).stop();
                defaultlayout.removeView(ImageUnitlist.get(i_clear).mRootView);
            }
            for(int i_clear=itxt;i_clear<TxtUnitlist.size();i_clear++){
                defaultlayout.removeView(TxtUnitlist.get(i_clear).mRootView);
                TxtUnitlist.get(i_clear).stop();
            }
            for(int i_clear = 0; i_clear<WorldDateTimeUnitlist.size(); i_clear++){
                defaultlayout.removeView(WorldDateTimeUnitlist.get(i_clear).mRootView);
                WorldDateTimeUnitlist.get(i_clear).stop();
            }
            for(int i_clear = 0; i_clear<CountDownUnitlist.size(); i_clear++){
                CountDownUnitlist.get(i_clear).stop();
                CountDownUnitlist.get(i_clear).mRootView.setVisibility(View.GONE);
            }
            for(int i_clear = 0; i_clear<WebPageUnitlist.size(); i_clear++){
                WebPageUnitlist.get(i_clear).stop();
                WebPageUnitlist.get(i_clear).mRootView.setVisibility(View.GONE);
            }
            for(int i_clear = 0; i_clear<WeatherUnitlist.size(); i_clear++){
                WeatherUnitlist.get(i_clear).stop();
                WeatherUnitlist.get(i_clear).mRootView.setVisibility(View.GONE);
            }
            for(int i_clear = 0; i_clear<WorldClockList.size(); i_clear++){
                defaultlayout.removeView(WorldClockList.get(i_clear).mRootView);
                WorldClockList.get(i_clear).mRootView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Walks indices up to ImageUnitlist's size and, for those indices, stops the oldImageUnitlist
     * entries and detaches their views; playScreenProgram calls it after the new program is in
     * place.
     */
    public void clearView(){
        if(defaultlayout!=null){

            for(int i_clear = 0; i_clear<ImageUnitlist.size(); i_clear++){
                oldImageUnitlist.get(i_clear).stop();
                defaultlayout.removeView(oldImageUnitlist.get(i_clear).mRootView);
            }
        }
    }
    /**
     * Tears down the current program before a new one is laid out. Most kinds are stopped,
     * detached and their lists cleared. Image units are only stopped and moved to oldImageUnitlist
     * with their views left in the layout. Mixed video/image units are stopped and detached but
     * kept in VideoImgList for reuse, and video player views are detached without clearing their
     * list.
     */
    public void removeAllView(){
        if(defaultlayout!=null){
            for( int i_clear=0;i_clear<VideoPlayerlist.size();i_clear++){
                defaultlayout.removeView(VideoPlayerlist.get(i_clear).mRootView);
            }
            for(int i_clear=0;i_clear<ImageUnitlist.size();i_clear++){
                ImageUnitlist.get(i_clear).stop();
                oldImageUnitlist.add(ImageUnitlist.get(i_clear));
            }
            for(int i_clear=0;i_clear<TxtUnitlist.size();i_clear++){
                defaultlayout.removeView(TxtUnitlist.get(i_clear).mRootView);
                TxtUnitlist.get(i_clear).stop();
            }
            TxtUnitlist.clear();
            for(int i_clear = 0; i_clear<WorldDateTimeUnitlist.size(); i_clear++){
                defaultlayout.removeView(WorldDateTimeUnitlist.get(i_clear).mRootView);
                WorldDateTimeUnitlist.get(i_clear).stop();
            }
            WorldDateTimeUnitlist.clear();
            for(int i_clear = 0; i_clear<CountDownUnitlist.size(); i_clear++){
                defaultlayout.removeView(CountDownUnitlist.get(i_clear).mRootView);
                CountDownUnitlist.get(i_clear).stop();
            }
            CountDownUnitlist.clear();
            for(int i_clear = 0; i_clear<WebPageUnitlist.size(); i_clear++){
                defaultlayout.removeView(WebPageUnitlist.get(i_clear).mRootView);
                WebPageUnitlist.get(i_clear).stop();
            }
            WebPageUnitlist.clear();
            for(int i_clear = 0; i_clear<WeatherUnitlist.size(); i_clear++){
                defaultlayout.removeView(WeatherUnitlist.get(i_clear).mRootView);
                WeatherUnitlist.get(i_clear).stop();
            }
            WeatherUnitlist.clear();
            for(int i_clear = 0; i_clear<WorldClockList.size(); i_clear++){
                WorldClockList.get(i_clear).stop();
                defaultlayout.removeView(WorldClockList.get(i_clear).mRootView);
            }
            WorldClockList.clear();
            for(int i_clear = 0; i_clear<VideoImgList.size(); i_clear++){
                // Uses the same test that playvideoImg used to pick the class, so the cast matches
                // the object that was created.
                if(Build.VERSION.SDK_INT<CommonData.videoLevel||CommonData.ishdrSupport){
                    VideoImageUnit vu = (VideoImageUnit) VideoImgList.get(i_clear);
                    vu.stop();
                }else {
                    VideoMixPlayer2 vu = (VideoMixPlayer2) VideoImgList.get(i_clear);
                    vu.stop();
                }
                defaultlayout.removeView(VideoImgList.get(i_clear).mRootView);
            }
            // Unitlist units also get rel() after stop(), and the list is cleared so each program
            // rebuilds them.
            for(int i_clear = 0; i_clear<Unitlist.size(); i_clear++){
                Unitlist.get(i_clear).stop();
                Unitlist.get(i_clear).rel();
                defaultlayout.removeView(Unitlist.get(i_clear).mRootView);
            }
            Unitlist.clear();

        }

    }
    /**
     * Maps a rectangle from a screen of old_screenW x old_screenH to the same screen turned a
     * quarter, writing x, y, w, h into newScreen[0..3], which therefore needs at least four slots.
     * All math is integer, so results truncate, and a zero old size throws ArithmeticException.
     * Example on 1920x1080 with x=100, y=200, w=300, h=400: new size 1080x1920,
     * new_x=200*1920/1080=355, new_y=100*1080/1920=56, new_w=400*1920/1080=711,
     * new_h=300*1080/1920=168, then y becomes 1080-168-56=856.
     */
    public boolean rotation2(int old_screenW,int old_screenH,int old_x,int old_y,int old_w,int old_h,int[] newScreen){
        //获取转屏后的屏幕宽度和高度
        int new_screenW = old_screenH;
        int new_screenH = old_screenW;
        //求取新的x坐标
        int new_x =  (old_y * new_screenH) / old_screenH;
        //求取新的y坐标
        int new_y =  (old_x * new_screenW) / old_screenW;
        //求取新的宽度
        int new_w =   (old_h * new_screenH) / old_screenH;
        //求取新的高度
        int new_h =  (old_w * new_screenW) / old_screenW;

        //逆时针旋转需要调整y值
        new_y= old_screenH-new_h-new_y;

        // The result always returns true; callers only get data through newScreen.
        newScreen[0]=new_x; newScreen[1]=new_y; newScreen[2]=new_w; newScreen[3]=new_h;
        return true;
    }

    /**
     * Positions round down and sizes round up, so a scaled box never starts to the right of or
     * ends short of its design edge.
     */
    private void playTxt(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY){
        TxtItem Ti=JSON.parseObject(""+ oj,TxtItem.class);
        int x=(int) Math.floor(Ti.x*scaleX);
        int y=(int) Math.floor(Ti.y*scaleY);
        int width=(int) Math.ceil(Ti.width*scaleX);
        int height=(int) Math.ceil(Ti.height*scaleY);
        // The font follows the smaller of the two scales, e.g. scaleX 0.667 and scaleY 1.0 give
        // 0.667, so text sized for the design still fits the narrower direction.
        double fontscal = scaleX;
        if (scaleX>scaleY) fontscal =scaleY;
        TxtUnit TxtView =new TxtUnit(MainActivity.instance,Ti, fontscal);
        TxtUnitlist.add(TxtView);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);
        defaultlayout.addView(TxtUnitlist.get(TxtUnitlist.size()-1).mRootView, lp1);
    }

    /**
     * Builds the newer text unit for text1_edit items, tagged with objtype 20 and the item's id.
     */
    private void playTxt1(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY){
        NewTxtItem Ti=JSON.parseObject(""+ oj,NewTxtItem.class);
        int x=(int) Math.floor(Ti.x*scaleX);
        int y=(int) Math.floor(Ti.y*scaleY);
        int width=(int) Math.ceil(Ti.width*scaleX);
        int height=(int) Math.ceil(Ti.height*scaleY);
        double fontscale = scaleX;
        if (scaleX>scaleY) fontscale =scaleY;
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);
        TxtUnit2 txtView=new TxtUnit2(MainActivity.instance,Ti,fontscale);
        txtView.setSid(Ti.id);
        txtView.objtype = 20;
        // Inserted at the front rather than appended, so these units come before plain text units
        // in TxtUnitlist and fall under hideAllView's itxt start index first.
        TxtUnitlist.add(0,txtView);
        defaultlayout.addView(txtView.mRootView, lp1);
    }

    /**
     * The weather unit gets the smaller of the two scales, like text fonts.
     */
    private void playWeather(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY){
        WeatherItem WHI=JSON.parseObject(""+oj, WeatherItem.class);
        int x = (int) Math.floor(WHI.x*scaleX);
        int y= (int) Math.floor(WHI.y*scaleY);
        int width = (int) Math.ceil(WHI.width*scaleX);
        int height = (int) Math.ceil(WHI.height*scaleY);
        double scale ;
        if (scaleX>scaleY) scale = scaleY; 	else scale=scaleX;
        WorldWeatherUtil weatherView = new WorldWeatherUtil(MainActivity.instance,WHI,scale,1);
        WeatherUnitlist.add(weatherView);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);
        defaultlayout.addView(WeatherUnitlist.get(WeatherUnitlist.size()-1).mRootView, lp1);
    }

    /**
     * Used when text_size_mode is "1"; the unit is tagged with objtype 23 and the item's id, which
     * playDate's units do not get.
     */
    private void playnewDate(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY){
        WorldDateTimeItem Wi= JSON.parseObject(""+ oj, WorldDateTimeItem.class);
        int x=(int) Math.floor(Wi.x*scaleX);
        int y=(int) Math.floor(Wi.y*scaleY);
        int width=(int) Math.ceil(Wi.width*scaleX);
        int height=(int) Math.ceil(Wi.height*scaleY);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);
        BaseComponent WorldDateTimeView=new newWorldDateTimeUnit(MainActivity.instance,Wi);
        WorldDateTimeView.setSid(Wi.id);
        WorldDateTimeView.objtype = 23;
        WorldDateTimeUnitlist.add(WorldDateTimeView);
        defaultlayout.addView(WorldDateTimeUnitlist.get(WorldDateTimeUnitlist.size()-1).mRootView, lp1);
    }
    /**
     * Default date/time builder for any text_size_mode other than "1", including a missing one.
     */
    private void playDate(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY){
        WorldDateTimeItem Wi=JSON.parseObject(""+oj, WorldDateTimeItem.class);
        int x=(int) Math.floor(Wi.x*scaleX);
        int y=(int) Math.floor(Wi.y*scaleY);
        int width=(int) Math.ceil(Wi.width*scaleX);
        int height=(int) Math.ceil(Wi.height*scaleY);
        WorldDateTimeUnit WorldDateTimeView=new WorldDateTimeUnit(MainActivity.instance,Wi);
        WorldDateTimeUnitlist.add(WorldDateTimeView);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);
        defaultlayout.addView(WorldDateTimeUnitlist.get(WorldDateTimeUnitlist.size()-1).mRootView, lp1);
    }

    /**
     * Default countdown builder; unlike playnewCountDown it sets no id or objtype on the unit.
     */
    private void playCountDown(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY){
        CountDownTimeItem Ci= JSON.parseObject(""+ oj, CountDownTimeItem.class);
        int x=(int) Math.floor(Ci.x*scaleX);
        int y=(int) Math.floor(Ci.y*scaleY);
        int width=(int) Math.ceil(Ci.width*scaleX);
        int height=(int) Math.ceil(Ci.height*scaleY);
        CountDownTimeUnit CountDownTimeView=new CountDownTimeUnit(MainActivity.instance,Ci);
        CountDownUnitlist.add(CountDownTimeView);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);
        defaultlayout.addView(CountDownUnitlist.get(CountDownUnitlist.size()-1).mRootView, lp1);
    }

    /**
     * Used when text_size_mode is "1"; tags the unit with objtype 24 and the item's id.
     */
    private void playnewCountDown(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY){
        CountDownTimeItem Ci= JSON.parseObject(""+ oj, CountDownTimeItem.class);
        int x=(int) Math.floor(Ci.x*scaleX);
        int y=(int) Math.floor(Ci.y*scaleY);
        int width=(int) Math.ceil(Ci.width*scaleX);
        int height=(int) Math.ceil(Ci.height*scaleY);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);
        BaseComponent CountDownTimeView=new newCountDownTimeUnit(MainActivity.instance,Ci);
        CountDownTimeView.objtype = 24;
        CountDownTimeView.setSid(Ci.id);
        CountDownUnitlist.add(CountDownTimeView);
        defaultlayout.addView(CountDownTimeView.mRootView, lp1);
    }

    /**
     * Web page units receive no scale; only their box is scaled.
     */
    private void playWebPage(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY){
        WebPageItem webi=JSON.parseObject(""+oj, WebPageItem.class);
        int x=(int) Math.floor(webi.x*scaleX);
        int y=(int) Math.floor(webi.y*scaleY);
        int width=(int) Math.ceil(webi.width*scaleX);
        int height=(int) Math.ceil(webi.height*scaleY);
        WebPageUnit webpageView=new WebPageUnit(MainActivity.instance,webi);
        WebPageUnitlist.add(webpageView);
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(width, height, x, y);
        defaultlayout.addView(WebPageUnitlist.get(WebPageUnitlist.size()-1).mRootView, lp1);
    }

    private void playWorldclock(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY){
        WorldClockItem witem =JSON.parseObject(""+oj, WorldClockItem.class);
        int x= (int) Math.floor(witem.x*scaleX);
        int y=(int) Math.floor(witem.y*scaleY);
        // The scaled size is written back into the item before the unit is built, so the clock
        // unit sees screen pixels rather than design pixels.
        witem.width=(int) Math.ceil(witem.width*scaleX);
        witem.height=(int) Math.ceil(witem.height*scaleY);
        WorldClockUnit worldClock=new WorldClockUnit(MainActivity.instance,witem);
        WorldClockList.add(worldClock );
        AbsoluteLayout.LayoutParams lp1 =new AbsoluteLayout.LayoutParams(witem.width,witem.height,x,y);
        defaultlayout.addView(WorldClockList.get(WorldClockList.size()-1).mRootView,lp1);
    }

    /**
     * Items whose curimglist is empty are skipped without advancing i_mix, so they take no slot in
     * VideoImgList.
     */
    private void playvideoImg(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY,long stime,boolean isSubScreen){
        MixItem vi=JSON.parseObject("" + oj,MixItem.class);
        if(vi.curimglist.size()>0){
            i_mix++;
            int x = (int) Math.floor(vi.x*scaleX);
            int y = (int) Math.floor(vi.y*scaleY);
            int width = (int) Math.ceil(vi.width*scaleX);
            int height = (int) Math.ceil(vi.height*scaleY);
            AbsoluteLayout.LayoutParams lp1 =new AbsoluteLayout.LayoutParams(width, height, x, y);
            // Creates a unit only when no slot exists yet. Example: if the previous program left 2
            // units and this one has 3 mixed items, the first two are reused through setdata and a
            // third is created.
            if(VideoImgList.size()<i_mix){
                // removeAllView casts each entry by this same test.
                if (Build.VERSION.SDK_INT<CommonData.videoLevel||CommonData.ishdrSupport){
                    VideoImageUnit vp1=new VideoImageUnit(MainActivity.instance,vi, 0, stime,width,height, isSubScreen);
                    VideoImgList.add(vp1);
                }else {
                    VideoMixPlayer2 vp1=new VideoMixPlayer2(MainActivity.instance,vi, 0, stime,width,height, isSubScreen);
                    VideoImgList.add(vp1);
                }
            }else{
                VideoImgList.get(i_mix-1).setdata(vi, 0, stime,width,height,isSubScreen);
            }
            VideoImgList.get(i_mix-1).setSid(vi.id);
            defaultlayout.addView(VideoImgList.get(i_mix-1).mRootView, lp1);
        }
    }

    /**
     * The item's place on this screen: x, y (rounded down), width, height (rounded up).
     */
    private int[] place(com.alibaba.fastjson.JSONObject oj,double scaleX,double scaleY){
        // Example with scale 1280/1920: x=100 gives floor(66.67)=66 and width=301 gives
        // ceil(200.67)=201.
        return new int[]{(int) Math.floor(oj.getIntValue("x")*scaleX), (int) Math.floor(oj.getIntValue("y")*scaleY),
                (int) Math.ceil(oj.getIntValue("width")*scaleX), (int) Math.ceil(oj.getIntValue("height")*scaleY)};
    }

    /**
     * p is ordered x, y, width, height as place returns it, while AbsoluteLayout.LayoutParams
     * takes width, height, x, y, hence the reordering.
     */
    private void playUnit(BaseComponent unit,com.alibaba.fastjson.JSONObject oj,int[] p){
        unit.setSid(oj.getString("id"));
        Unitlist.add(unit);
        defaultlayout.addView(unit.mRootView, new AbsoluteLayout.LayoutParams(p[2], p[3], p[0], p[1]));
    }

    /**
     * Control data (ctrl_data, ctrl_data_corridor): each dataSource entry's divContent goes to the
     * control-data units whose id or corridor it names.
     */
    public void setCtrlData(CtrlDataItem data){
        // A null dataSource makes the loop do nothing; each entry is offered to every control-data
        // unit, so one entry can update several units and a later entry overwrites an earlier one
        // on the same unit.
        for(int i=0;data.dataSource!=null&&i<data.dataSource.size();i++){
            com.alibaba.fastjson.JSONObject entry=data.dataSource.getJSONObject(i);
            for(BaseComponent unit:Unitlist){
                // String.valueOf turns a null sid or corridor into "null", and equals on a missing
                // entry value is false, so an entry without id or corridor never matches through
                // that field.
                if(unit instanceof CtrlDataUnit&&(String.valueOf(unit.getSid()).equals(entry.getString("id"))
                        ||String.valueOf(((CtrlDataUnit) unit).getcorridor()).equals(entry.getString("corridor"))))
                    ((CtrlDataUnit) unit).changedata(entry.getString("divContent"));
            }
        }
    }

    /**
     * Scales by layoutWidth/Height when set, otherwise by the second screen's size, and builds the
     * units in datalist order, so later entries are added on top of earlier ones.
     */
    public void playScreenProgram(AdcScreen2Info APGI,long stime,int starttime, boolean isSubScreen){
        try {
            VSLog.Tracelog("playProgram_sub:" + isSubScreen);
            // Must come first: it empties the per-kind lists and parks old image units so the new
            // program starts from clear lists.
            removeAllView();
            // Scales the program's design size to the screen (layoutWidth/Height, else the second
            // screen's), for example 1280/1920 gives about 0.667. The division is done in double,
            // so a zero program width or height gives Infinity instead of an exception.
            double scaleX= (double) (layoutWidth > 0 ? layoutWidth : CommonData.m_ScreenWidth2)/APGI.width;
            double scaleY=(double) (layoutHeight > 0 ? layoutHeight : CommonData.m_ScreenHeight2)/APGI.height;
            String sizetype ="";
            // Resetting i_mix lets this program reuse VideoImgList from its first slot.
            i_mix=0;

            index++;
            // Entries whose "from" matches no branch are skipped; an entry without "from" throws
            // NullPointerException, which the catch below logs and which stops the remaining
            // entries.
            for(int i=0;i<APGI.datalist.size();i++){
                com.alibaba.fastjson.JSONObject oj=APGI.datalist.getJSONObject(i);
                if(oj.get("from").equals("text_edit"))
                    playTxt(oj,scaleX,scaleY);
                else if(oj.get("from").equals("text1_edit"))
                    playTxt1(oj,scaleX,scaleY);
                else if(oj.get("from").equals("weather_edit"))
                    playWeather(oj,scaleX,scaleY);
                else if(oj.get("from").equals("date_edit")){
                    // Only the string "1" selects the newer date unit; a missing mode becomes ""
                    // and falls to the default.
                    sizetype = oj.get("text_size_mode")!=null?String.valueOf(oj.get("text_size_mode")):"";
                    if("1".equals(sizetype))
                        playnewDate(oj,scaleX,scaleY);
                    else
                        playDate(oj,scaleX,scaleY);
                }
                else if(oj.get("from").equals("countdown_edit")){
                    sizetype = oj.get("text_size_mode")!=null?String.valueOf(oj.get("text_size_mode")):"";
                    if("1".equals(sizetype))
                        playnewCountDown(oj,scaleX,scaleY);
                    else
                        playCountDown(oj,scaleX,scaleY);
                }
                else if (oj.get("from").equals("webpage_edit")){
                    playWebPage(oj,scaleX,scaleY);
                }else if(oj.get("from").equals("worldclock_edit")) {
                    playWorldclock(oj,scaleX,scaleY);
                }
                else if (oj.get("from").equals("wmp_video_img_edit")||oj.get("from").equals("img_edit")
                        ||oj.get("from").equals("video_edit")){
                    playvideoImg(oj,scaleX,scaleY,stime,isSubScreen);
                }
                else if (oj.get("from").equals("imgtouch_edit")){
                    int[] p=place(oj,scaleX,scaleY);
                    playUnit(new ImageTouchUnit(MainActivity.instance,JSON.parseObject(""+oj,MixItem.class),stime,p[2],p[3]),oj,p);
                }else if (oj.get("from").equals("audio_edit")){
                    AudioPlayer audio=new AudioPlayer(MainActivity.instance,JSON.parseObject(""+oj,MixItem.class),0);
                    playUnit(audio,oj,place(oj,scaleX,scaleY));
                    // The audio unit is initialised only after it has been registered and added to
                    // the layout.
                    audio.init(0);
                }else if (oj.get("from").equals("stream_edit")){
                    int[] p=place(oj,scaleX,scaleY);
                    playUnit(new StreamVideoUnit(MainActivity.instance,JSON.parseObject(""+oj,MixItem.class),p[2],p[3]),oj,p);
                }else if (oj.get("from").equals("countup_edit")){
                    sizetype = oj.get("text_size_mode")!=null?String.valueOf(oj.get("text_size_mode")):"";
                    CountUpTimeItem ci=JSON.parseObject(""+oj,CountUpTimeItem.class);
                    playUnit("1".equals(sizetype)?new newCountUpTimeUnit(MainActivity.instance,ci):new CountUpTimeUnit(MainActivity.instance,ci),oj,place(oj,scaleX,scaleY));
                }else if (oj.get("from").equals("pricetag_edit")){
                    // pricetag_type 1 and 2 show the value as a QR code
                    playUnit(new PriceTagUnit(MainActivity.instance,JSON.parseObject(""+oj,PriceTagItem.class),Math.min(scaleX,scaleY)),oj,place(oj,scaleX,scaleY));
                }else if (oj.get("from").equals("btn_edit")){
                    playUnit(new BtnUnit(MainActivity.instance,JSON.parseObject(""+oj,MixItem.class)),oj,place(oj,scaleX,scaleY));
                }else if (oj.get("from").equals("ctrldata_edit")){
                    CtrlItem ci=JSON.parseObject(""+oj,CtrlItem.class);
                    CtrlDataUnit ctrl=new CtrlDataUnit(MainActivity.instance,ci,Math.min(scaleX,scaleY));
                    ctrl.setcorridor(ci.corridor);
                    playUnit(ctrl,oj,place(oj,scaleX,scaleY));
                }else if (oj.get("from").equals("hdmi_edit")){
                    // A device without TV inputs shows that HDMI in is not supported
                    HdmiItem hi=JSON.parseObject(""+oj,HdmiItem.class);
                    playUnit(ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_TV)?new HdmiView(MainActivity.instance,hi):new HdmiNoView(MainActivity.instance,hi),oj,place(oj,scaleX,scaleY));
                }
            }
            // An empty backcolor keeps the current background; a value Color.parseColor cannot
            // read throws and lands in the catch.
            if (!APGI.backcolor.equals("")) {
                defaultlayout.setBackgroundColor(Color.parseColor(APGI.backcolor));
            }
            // Runs after all new views are added, so the previous images are detached only once
            // the new program is in place.
            clearView();
        } catch (Exception e) {
            // Any exception ends the layout where it happened, leaving the entries laid out so far
            // and skipping clearView, so the old image units stay attached.
            VSLog.Tracelog("e", "Second Screen PlayProgram Error" ,e.toString());
            VSLog.writeLog("播放副屏节目异常:" + e.toString());
        }

    }
    /**
     * Subtracts each item's "long" duration from runtime, wrapping around the list, until the
     * remainder fits the current item. Example: durations 10, 20, 5 and runtime 40 give 30, then
     * 10, then 5 on item 0, so index 0 with restoretime 5. A runtime equal to a duration stays on
     * that item. Needs a non-empty list and, for positive runtime, some positive duration,
     * otherwise the loop does not end.
     */
    private int getCurrentIndex(int runtime)
    {
        int Index = 0;
        int duration = imgjson.curimglist.getJSONObject(Index).getInteger("long");
        while (true) {
            if (runtime>duration){
                runtime-=duration;
                Index++;
                Index=Index%imgjson.curimglist.size();
                duration=(imgjson.curimglist.getJSONObject(Index).getInteger("long"));
            }else{
                break;
            }

        }
        restoretime=runtime;
        return Index;
    }
    /**
     * Only drops pending refresh messages; units keep running.
     */
    public void stop() {
        if(mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }

    }

    /**
     * Delegates to ImageItem.refreshView, whose body is empty.
     */
    private void refresh() {
        item.refreshView();
    }


    /**
     * Drops pending refreshes, tears down the current program through removeAllView and releases
     * the image item.
     */
    public void destory() {
        if(mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW);
        }
        removeAllView();
        item = null;
    }

    /**
     * Holder whose refreshView is empty; refresh calls it.
     */
    private class ImageItem{
        public void refreshView(){};
        ImageView Image_Iv;
    }

    /**
     * Decodes the file for curimglist[index] from the play directory, preferring "source" over
     * "src". If neither key is present, path is null and substring throws before the try, so the
     * exception reaches the caller.
     */
    private Bitmap decodeFile(MixItem json,int index){
        String path = "";
        if (json.curimglist.getJSONObject(index).get("source") != null)
            path= (String) json.curimglist.getJSONObject(index).get("source");
        else
            path=(String) json.curimglist.getJSONObject(index).get("src");
        // Keeps only the text after the last "/"; a path without one is used whole, since
        // lastIndexOf returns -1 and the substring starts at 0.
        String filename = path.substring(path.lastIndexOf("/")+1,path.length());
        String filepath = CommonData.playDir+"/"+filename;
        Bitmap bitmap;
        InputStream is = null;
        try
        {
            is = new FileInputStream(filepath);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            //图片解码优化参数
            opts.inTempStorage = new byte[1024*200];   //创建临时存储器存储
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            // Halves each dimension: a 1920x1080 file decodes to 960x540, which at ARGB_8888's 4
            // bytes per pixel is 2,073,600 bytes instead of four times that.
            opts.inSampleSize = 2; //压缩采样率
            opts.inInputShareable = true;
            VSLog.Tracelog(   "i", "ImageUnit-refreshView", "currentIndex = " + currentIndex);
            bitmap = BitmapFactory.decodeStream(is,null,opts);
        }
        catch (Exception e)
        {
            // Any failure, including a missing file, returns null; decodeStream can also return
            // null by itself for data it cannot decode.
            bitmap = null;
            VSLog.Tracelog(   "i", "ImageUnit-refreshView", "refreshView error ");
        }
        finally
        {
            // The stream is closed whether decoding succeeded or not, and a failure to close is
            // ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }
}
