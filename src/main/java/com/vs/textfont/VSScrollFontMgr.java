/*
 * Shows one horizontally scrolling marquee strip, drawn by a TextScrollHorizontal and fed from a
 * static list of JSON strings that each parse to an AdcMarquePlanPublish entry. init_ScrollFont
 * releases any previous manager and builds a singleton with VSSubtitleWindow's WindowManager.
 * addcontext, delcontext and delAll edit the list and then call load, which parses the entry at
 * Selindex, checks its date range and configures the strip in initFont. When a scroll pass ends,
 * the completion callback advances Selindex round-robin and loads again. The strip is attached to
 * a system overlay or to the AbsoluteLayout and recorded in fontlist_wm or fontlist_layout so
 * uninit can detach it.
 */
package com.vs.textfont;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.renlalio.model.AdcMarquePlanPublish;
import com.alibaba.fastjson.JSON;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VSScrollFontMgr {
    /**
     * Singleton set by init_ScrollFont and cleared by uninit_ScrollFont; the static helpers
     * delegate to it.
     */
    public static VSScrollFontMgr scrollfontMgr = null;
    /**
     * When true, initFont puts the strip in a WindowManager overlay instead of adding it to the
     * AbsoluteLayout.
     */
    private static boolean bEnableTopWindow = false;
    private static float vstf_screenW = 1920.0f;
    private static float vstf_screenH = 1080.0f;
    private static boolean bHasSubtitle = false;
    /**
     * Font size last applied; initFont compares it with CommonData.MarqueFrontSize and rebuilds
     * the strip when they differ.
     */
    public int currentfontsize = 0;
    /**
     * Views added to the AbsoluteLayout, kept so uninit and invalidpaint can reach them.
     */
    public static ArrayList fontlist_layout=new ArrayList();
    /**
     * Views added through the WindowManager, kept for the same reason.
     */
    public static ArrayList fontlist_wm=new ArrayList();
    WindowManager.LayoutParams wmParams = null;
    int tempheight = 0;

    /*
     * 播放滚动字幕参数，分上下两个字幕：up（高度，距离底部的像素值）,showtype（左右滚动）
     */
    public static float fontjianju = 0L;

    public static long fontspeed = 1L;
    public static float fontsize = 35L;
    public static String fontcontent = "";

    public static String fontcontent2 = "";

    public static long fontspeed2 = 1L;
    public static float fontsize2 = 35L;
    public static long fontspeeds = 1L;
    public static long fontspeeds2 = 1L;

    /**
     * Index into Contextlist of the entry now showing; playnext and replay move or reset it.
     */
    int Selindex = 0;


    /**
     * Static, so the queued entries outlive any single manager instance.
     */
    private static ArrayList<String> Contextlist=new ArrayList<String>();
    private Context ctx = null;
    private AbsoluteLayout abslayout = null;

    private String scrollfont = "";
    private String sdcardDir = "";

    private WindowManager mWM = null;
    private TextScrollHorizontal tsh = null;
    private TextScrollHorizontal tsh2 = null;

    /**
     * Distance in pixels from the bottom edge; the strip top is height - up - tempheight.
     */
    private int up = 0;
    private int showtype = 0;

    private int fontduiqi = 0;
    private int fontzhongxian = 0;
    private int fontxieti = 0;
    private int fontdixian = 0;
    private int fontjiacu = 0;

    private int orientation = 1;

    private int width = 1280;
    private int height = 720;
    private int x = 0;
    private int y = 0;
    private int backcolor = 0;
    private int fontcolor = Color.BLACK;
    private int fonttype = 0;

    private int up2 = 0;
    private int backcolor2 = Color.WHITE;
    private int fonttype2 = 0;
    private int fontcolor2 = Color.BLACK;


    public VSScrollFontMgr(Context context, WindowManager sysWindow, AbsoluteLayout abslayout, int nWidth, int nHeight) {
        ctx = context;
        mWM = sysWindow;
        this.abslayout = abslayout;
        scrollfont = "";
        width = nWidth;
        height = nHeight;
        Selindex=0;

    }

    private boolean fontStart = false;
    private String nextfontTime = "";

    public static void init_ScrollFont(Context context, AbsoluteLayout abslayout, int nWidth, int nHeight) {
        uninit_ScrollFont();
        VSSubtitleWindow.getSysWindow(context);
        if (scrollfontMgr == null) {
            scrollfontMgr = new VSScrollFontMgr(context, VSSubtitleWindow.sysWindow, abslayout, nWidth, nHeight);
        }
    }
     /**
      * Has no effect before init_ScrollFont has created the singleton.
      */
     public static void setHeight(int nHeight)
     {
         if (scrollfontMgr != null)
         {
             scrollfontMgr.setpos(nHeight);
         }

     }

    /**
     * Requires init_ScrollFont to have run, because it calls load on the singleton.
     */
    public static void addcontext(String content)
    {
        Contextlist.add(content);
        scrollfontMgr.load();


    }
    public static void delcontext(String id)
    {
        if(Contextlist.size()>0){
            for(int i=0;i<Contextlist.size();i++)
            {
                AdcMarquePlanPublish AMPobj = JSON.parseObject(Contextlist.get(i), AdcMarquePlanPublish.class);
                // Removing shifts later entries down, so i is stepped back to recheck the same
                // index; replay runs once per removed entry.
                if(AMPobj.itemId.equals(id)) {
                    Contextlist.remove(i);
                    i--;
                    scrollfontMgr.replay();
                }
            }
        }

    }
    /**
     * Does nothing on an already empty list; otherwise replay reaches load, which with no entries
     * stops the strip.
     */
    public static void delAll()
    {
        if(Contextlist.size()>0){
            Contextlist.clear();
            scrollfontMgr.replay();

        }
    }

    public static void uninit_ScrollFont() {

        if (scrollfontMgr != null) {
            scrollfontMgr.release();
            scrollfontMgr = null;
        }
    }


    public static void fontStart() {
    }
    /**
     * Returns false when no manager exists.
     */
    public static boolean CheckScrollFontStatus(String dString) {
        boolean bRet = false;
        if (scrollfontMgr != null) {
            bRet = scrollfontMgr.do_checkScrollFontStatus(dString);
        }
        return bRet;
    }

    public static void setTopWindow(boolean bTopWindow) {
        bEnableTopWindow = bTopWindow;
    }

    /**
     * Only the width is read here, as the text length base given to a newly created strip.
     */
    public static void setScreenParams(int w, int h) {
        vstf_screenW = (float) w;
        vstf_screenH = (float) h;
    }

    public static void invalid_ScrollFont() {
        if (scrollfontMgr != null) {
            scrollfontMgr.invalidpaint();
        }
    }

    /**
     * changepos makes the next initFont with non-empty content tear the strip down, so it is
     * re-added at the new vertical position.
     */
    public void setpos(int nheight)
    {
        height=nheight;
        changepos=true;
    }

    /**
     * Shows the entry at Selindex, or stops the strip when the list is empty.
     */
    private  void load()
    {
        if(Contextlist.size()>0){
            scrollfont = Contextlist.get(Selindex);
            Date date=new Date();//获取当前的系统时间。
            SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String nowTimeDay= sf.format(date);
            if (scrollfont.length() > 0) {
                try {

                AdcMarquePlanPublish AMPobj = JSON.parseObject(scrollfont, AdcMarquePlanPublish.class);
               String str= ADCDateTimeUtil.getTodayDate();
                int flag = 0;
                try
                {
                    // If DateCompare throws, flag stays 0 and the entry is shown anyway.
                    flag = ADCDateTimeUtil.DateCompare(AMPobj.startTime, AMPobj.endTime, str);
                }
                catch (Exception exp)
                {

                }
                switch (flag)
                {
                    case 0:
                        initFont(AMPobj);
                        break;
                    // Out of date: the entry is dropped and the next one loaded; this recursion
                    // ends when an entry is shown or the list empties and stopFont runs.
                    case 1:
                        Contextlist.remove(Selindex);
                        // After removing the last entry, Selindex would point past the end, so it
                        // wraps to 0.
                        if (Selindex >= Contextlist.size()) Selindex = 0;
                        load();
                        break;
                    //不在有效期内初始化空字幕，
                    case 2: AMPobj.bgColor=0;
                            AMPobj.sContent=" ";
                            AMPobj.fontColor=0;
                            AMPobj.fontSpeed=5;
                        initFont(AMPobj);
                        break;

                    default:
                        break;
                }

                } catch (Exception e) {
                    VSLog.writeLog("VsscrollFontMgr load error:" + e.toString());
                }

            }
        }
        else{
            this.stopFont();
        }



        }


    /**
     * The overlay takes no focus or touches, so input still reaches the views beneath it; x and y
     * count from the top-left corner.
     */
    private void do_addView(TextScrollHorizontal ts, int x, int y, int w, int h) {
        if (mWM != null) {

            if (ts != null) {
                wmParams = new WindowManager.LayoutParams();
                wmParams.format = PixelFormat.RGBA_8888;
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |//悬浮窗不获取焦点
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE//悬浮窗不响应点击事件
                        ;
                wmParams.gravity = Gravity.TOP | Gravity.LEFT;//以左上角为原点
                wmParams.x = x;
                wmParams.y = y;
                wmParams.width = w;
                wmParams.height = h;
                mWM.addView(ts, wmParams);
                fontlist_wm.add(ts);
            }
        }
    }

    /**
     * Detaches every tracked view and empties both lists; the tsh field itself is cleared by
     * stopFont.
     */
    private void uninit() {
        if (mWM != null) {
            for(int i=0;i<fontlist_wm.size();i++) {
                mWM.removeView((SurfaceView)fontlist_wm.get(i));
           }
            fontlist_wm.clear();
        }
        for(int i=0;i<fontlist_layout.size();i++) {
            abslayout.removeView((SurfaceView)fontlist_layout.get(i));
        }
        fontlist_layout.clear();
    }

    private void release() {
        uninit();
    }
    /*
     * 比较两个时间的先后：nowTimeDay 不早于 compareTimeDay 时返回 true，解析失败返回 false
     */
    public boolean compareFontTimeDay(String nowTimeDay,String compareTimeDay){

        // Equal times count as reached.
        boolean isExceed = false;

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {

            Date d1 = df.parse(nowTimeDay);

            Date d2 = df.parse(compareTimeDay);

            if (d1.getTime() >= d2.getTime()) {

                isExceed = true;

            }

            else {

                isExceed = false;

            }

        }catch (Exception e){

        }

        return isExceed;

    }


    /**
     * The scroll view calls this after each full pass, which drives the rotation through
     * Contextlist.
     */
    private TextScrollHorizontal.OnScrollComplete mCompletion=new TextScrollHorizontal.OnScrollComplete() {
        @Override
        public void onScrollComplete() {
            playnext();
        }
    };
    /**
     * Round-robin step: with 3 entries Selindex goes 0→1→2→0; with an empty list size-1 is -1, so
     * it resets to 0 and load stops the strip.
     */
    private void playnext()
    {

        if(Selindex>=Contextlist.size()-1)
        {
            Selindex=0;
        }
        else
        {
            Selindex++;
        }
        load();
    }
    /**
     * Reloads the current slot after a deletion; if Selindex is at or past the last index it
     * resets to 0, e.g. 3 entries with Selindex 2 gives 0.
     */
    private void replay()
    {
        if(Selindex>=Contextlist.size()-1)
        {
            Selindex=0;
        }
        load();

    }

    private boolean changepos=false;
    /**
     * Copies the entry's style into the shared fields and creates or updates the single strip.
     */
    private void initFont(AdcMarquePlanPublish ampobj) {

        // A changed global font size forces the old strip to be detached so it is rebuilt at the
        // new height.
        if (currentfontsize!=CommonData.MarqueFrontSize)
        {
             currentfontsize=CommonData.MarqueFrontSize;
             stopFont();
        }
        try {



            fontcontent = ampobj.sContent;
            backcolor = ampobj.bgColor;
            fontcolor = ampobj.fontColor;
            fontsize = currentfontsize;
            fonttype =  ampobj.fontType;
            fontspeeds =  ampobj.fontSpeed;
            fontspeed =  ampobj.fontSpeed;

            // Empty content only resets the fields; an existing strip is left running with its
            // previous settings.
            if (fontcontent.equals("")) {


                    up = 0;
                    backcolor = 0;
                    fonttype = 0;
                    fontspeed = 1L;
                    fontsize = CommonData.MarqueFrontSize;
                    fontcolor = Color.BLACK;


            }
            else {

                 if(changepos)
                 {
                     changepos=false;
                     stopFont();
                 }
                // The strip is created once and reused; later entries just update its properties
                // below.
                if (tsh == null) {

                    tsh = new TextScrollHorizontal(ctx, 0);


                    tsh.setOnScrollListener(mCompletion);
                    tsh.setTextLengthBase(vstf_screenW);
                }
                tsh.setFontSize(fontsize);
                tsh.setFontColor(fontcolor);
                tsh.setType(fonttype);
                tsh.setSpeed(fontspeeds);
                tsh.setSpeeds(fontspeed);
                tsh.setBackcolor(backcolor);
                tsh.setContent(fontcontent);
                tsh.setOrientation(0);
                tsh.isTextSurfaceView(true);


                // Strip height is font size plus 10%, e.g. 35 gives 38.
                tempheight = (int) (fontsize * 1.1f);
                // Skips adding when the strip is already attached, so each load for the next entry
                // does not attach it twice.
                if (tsh.getParent() != abslayout && !fontlist_wm.contains(tsh)) {
                    if (bEnableTopWindow) {
                        do_addView(tsh, x, height - up - tempheight, width, tempheight);
                    } else {
                        // Clamped so a strip taller than the area still starts at the top.
                        int tmp = height - up - tempheight;
                        if (tmp < 0) tmp = 0;
                        tsh.layoutparam = new AbsoluteLayout.LayoutParams(width, tempheight, x, tmp);
                        abslayout.addView(tsh, tsh.layoutparam);
                        fontlist_layout.add(tsh);
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Detaches every tracked view and drops tsh, so the next initFont builds a fresh one.
     */
    private void stopFont() {
        VSLog.Tracelog("i", "Scroll", "StopFont!");
        uninit();

        if (tsh != null) {
            abslayout.removeView(tsh);
            tsh = null;
        }

    }

    /**
     * When nextfontTime is set and dString has reached it, clears the time, stops the strip and
     * returns true.
     */
    public boolean do_checkScrollFontStatus(String dString) {
        boolean bRet = false;
        if (!nextfontTime.isEmpty()) {
            //判断时间是否到了
            if (compareFontTimeDay(dString, nextfontTime))
            {
                nextfontTime = "";
                stopFont();

                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Overlay strips are simply repainted; layout strips with a non-zero background are removed
     * and re-added with their saved layoutparam before repainting, and strips with background 0
     * are skipped.
     */
    public void invalidpaint() {

        if (mWM != null) {
            for (int i = 0; i < fontlist_wm.size(); i++) {
                TextScrollHorizontal  tsh=(TextScrollHorizontal)fontlist_wm.get(i);
                tsh.do_invalidpaint();

            }
        }
        for (int i = 0; i < fontlist_layout.size(); i++) {
            TextScrollHorizontal  tsh=(TextScrollHorizontal)fontlist_layout.get(i);
            if (tsh.backcolor != 0) {
                abslayout.removeView((SurfaceView) fontlist_layout.get(i));
                abslayout.addView(tsh, tsh.layoutparam);
               tsh.do_invalidpaint();
            }
        }
    }



}
