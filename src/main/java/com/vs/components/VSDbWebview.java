/*
 * Shows pages through two full-screen WebViews used in turn. A new URL loads into the hidden one,
 * and once that load finishes the two swap, so the old page stays on screen until the new one is
 * ready. Each view's tag holds a TAGData with its list index, the requested URL, a flag that
 * blocks swapping and the load start time. wvIndex records the visible view. The page-finished
 * callback and the swap meet through a Handler message posted one second after loading ends.
 */
package com.vs.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.zalvebex.main.ZCViewObjMgr;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.lang.reflect.Field;
import java.util.ArrayList;

//双缓冲 WebView：在后台的 WebView 中加载页面，加载完成后再切换显示
public class VSDbWebview {
    /**
     * 宿主Activity
     */
    private Activity act = null;
    private Context ctx = null;

    private ZCViewObjMgr viewObjMgr;
    private ArrayList<WebView> wvlist = new ArrayList();
    /**
     * Always 0 or 1: it names the visible view, and the other one is the load target.
     */
    private int wvIndex = 0;
    private int screenWidth;
    private int screenHeight;
    private View.OnTouchListener onTouchListener = null;
    private View.OnKeyListener onKeyListener = null;

    private AbsoluteLayout abslayout = null;

    public VSDbWebview(Activity current, Context context, ZCViewObjMgr vom, AbsoluteLayout layout, int screenwidth, int screenheight, View.OnTouchListener ontouchlistener, View.OnKeyListener onkeylistener) {
        act = current;
        ctx = context;
        viewObjMgr = vom;
        abslayout = layout;
        screenWidth = screenwidth;
        screenHeight = screenheight;
        onTouchListener = ontouchlistener;
        onKeyListener = onkeylistener;

        initwvlist();
    }

    private void initwvlist() {
        // View 0 starts visible and view 1 hidden. Both are registered with the view manager at
        // full screen size at position 0,0.
        for (int i = 0; i < 2; i++) {
            WebView wv = new WebView(ctx);
            wv.getSettings().setDefaultTextEncodingName("utf-8");

            wv.setOnKeyListener(onKeyListener);
            wv.setOnTouchListener(onTouchListener);

            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setAllowFileAccess(true);
            wv.getSettings().setPluginState(WebSettings.PluginState.ON);
            wv.getSettings().setBuiltInZoomControls(false);
            wv.getSettings().setSupportZoom(true);
            wv.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_4; zh-tw) AppleWebKit/533.16 (KHTML, like Gecko) Version/5.0 Safari/533.16");
            wv.setWebViewClient(new webviewClient());

            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            TAGData tagData = new TAGData(i, "");
            wv.setTag(tagData);
            if(i != 0){
                wv.setVisibility(View.INVISIBLE);
            }
            wvlist.add(wv);

            viewObjMgr.addViewFlip(wv, null, false, true, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
        }
    }

    public void loadUrl(String url) {
        if (!"".equals(url)) {
            // Loads into the hidden view: with wvIndex 0, the URL goes to view 1. An empty URL is
            // ignored.
            int idx = (wvIndex + 1) % 2;
            WebView wv = wvlist.get(idx);

            ((TAGData)wv.getTag()).setUrl(url);
            wv.loadUrl(url);
        }

    }

    public void loadUrlBlank(String url) {
        // Acts only on an empty URL. It blanks the visible view and sets disableFlip, so that
        // view's finished load never triggers a swap.
        if ("".equals(url)) {
            WebView wv = wvlist.get(wvIndex);

            ((TAGData)wv.getTag()).setUrl(url, true);
            wv.loadUrl(url);
        }
    }

    private class TAGData {
        public int idx = 0;
        public String url = "";
        public boolean disableFlip = false;

        //开始加载的时间，用于统计加载耗时
        public long loadTime = 0;

        public TAGData(int _i, String _url) {
            idx = _i;
            url = _url;
        }

        public void setUrl(String _url) {
            url = _url;
            // Resets loadTime, which do_pagefinished uses to time the load.
            loadTime = System.currentTimeMillis();
            disableFlip = false;
        }

        public void setUrl(String _url, boolean _disableFlip) {
            url = _url;
            loadTime = System.currentTimeMillis();
            disableFlip = _disableFlip;
        }
    }

    private void do_pagefinished(int idx) {

        VSLog.Tracelog("i", "dbwv", "do_pagefinished enter " + idx);

        // Shows the view that finished, hides the other and blanks the hidden one. Its url is
        // cleared first, so the blank load's onPageFinished is ignored instead of swapping back.
        int idx_other = (idx + 1) % 2;



        wvlist.get(idx).setVisibility(View.VISIBLE);
        wvlist.get(idx_other).setVisibility(View.INVISIBLE);

        ((TAGData)wvlist.get(idx_other).getTag()).url = "";
        wvlist.get(idx_other).loadUrl("");


        wvIndex = idx;

        VSLog.Tracelog("i", "dbwv", "do_pagefinished ....leave" + idx);

        // When enabled, shows the milliseconds since setUrl: a load started at 1000 and shown at
        // 3500 gives 2500. Resetting loadTime keeps a later swap from reusing the old start.
        if(CommonData.EnableLoadTime){
            long loadTime = System.currentTimeMillis() - ((TAGData)wvlist.get(idx).getTag()).loadTime;
            Toast.makeText(ctx, "load time:" + loadTime, Toast.LENGTH_LONG).show();
            ((TAGData)wvlist.get(idx).getTag()).loadTime = System.currentTimeMillis();
        }

        viewObjMgr.refreshViewsZOrder_noFlipView();
    }


    class webviewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Views being cleared (empty url) and those with flipping disabled are skipped. Any
            // other view posts its index, so the swap happens one second after its load ends.
            String wvurl = ((TAGData)view.getTag()).url;
            if ("".equals(wvurl)) {
              return; //clearwv
            }

            if (((TAGData)view.getTag()).disableFlip) {
                return;
            }

            int idx = ((TAGData) view.getTag()).idx;

            Message m = new Message();
            m.what = MSG_PAGEFINISHED;
            m.arg1 = idx;

            VSLog.Tracelog("i", "dbwv", "sendMessageDelayed MSG_PAGEFINISHED 1000");
            handler.sendMessageDelayed(m, 1000);
        }
    }

    private static final int MSG_PAGEFINISHED = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAGEFINISHED:
                    // A message for the view already visible is dropped. For example, a second
                    // finish for view 1 arrives after the swap to view 1 has set wvIndex to 1.
                    if (msg.arg1 != wvIndex) {
                        do_pagefinished(msg.arg1);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void clearCache(boolean b) {
    }

    public void clearFormData() {
    }


    //通过反射将 WebView 内部 sConfigCallback 持有的 mWindowManager 替换为传入的 windowManager
    public void setConfigCallback(WindowManager windowManager) {
        // Follows a chain of WebView's declared fields, each lookup using the previous field's
        // type, and stores windowManager into the static callback's mWindowManager. If any field
        // is absent or access fails, the exception is swallowed and nothing changes. A null
        // callback also ends the method early.
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }
}
