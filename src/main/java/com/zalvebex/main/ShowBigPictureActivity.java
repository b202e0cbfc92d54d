/*
 * Shows a full-screen pager of the image paths passed in the launching intent, opening on the path
 * given as "click". It closes on a tap of the close button or after a timeout. The adapter decodes
 * a bitmap for each page as the pager creates it, and calls ScaleView's recycle when a page is
 * removed. onDestroy cancels the pending close, so the runnable cannot fire after the activity is
 * gone.
 */
package com.zalvebex.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v4.view.PagerAdapter;
import com.vs.components.ScaleView;
import android.support.v4.view.ViewPager;
import com.zalvebex.util.DisplayUtils;
import com.zalvebex.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowBigPictureActivity extends FragmentActivity {
    private ViewPager viewPager;
    private String cPath;
    private ArrayList<String> list;
    private int pos;
    private Map<String, Bitmap> bitMap = new HashMap<String, Bitmap>();
    private ImageView close_button;
    private Handler mHandler = new Handler();
    /**
     * Three minutes in milliseconds, the same value as the intent default read in onCreate.
     */
    private static final long CLOSE_TIMEOUT = 3*60*1000;
    private Runnable mCloseRun = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private List<Bitmap> bitmapList = new ArrayList<>();
    private long mTouchTimeoutMillis;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Comes after requestWindowFeature, because the framework rejects window features once
        // content is set.
        setContentView(R.layout.show_big_pic);
        close_button = (ImageView) findViewById(R.id.close);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) close_button.getLayoutParams();
        DisplayMetrics dm = DisplayUtils.getRealDisplayMetrics(this);
        // Sizes the close button to one eighteenth of the real screen, for example 60 by 106
        // pixels on a 1080 by 1920 display.
        params.height = dm.heightPixels / 18;
        params.width = dm.widthPixels / 18;
        close_button.setLayoutParams(params);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        cPath = intent.getStringExtra("click");
        list = (ArrayList) intent.getSerializableExtra("imglist");
        // A timeout of zero or less turns off the automatic close; 180000 ms applies when the
        // extra is absent.
        mTouchTimeoutMillis = intent.getIntExtra("timeout",180000);

        initViewPager();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    //将大图片添加到viewpager
    private void initViewPager() {
        // pos counts up to and including the matching path and then drops by one. A match at index
        // 2 gives 2; no match leaves pos at the list size, so the last page is selected.
        for (String str : list) {
            pos++;
            //cPath是上个界面传递过来的对应的大图片路径
            if (str.equals(cPath)) {
                break;
            }
        }
        pos--;
        viewPager = (ViewPager) findViewById(R.id.viewPager_show_bigPic);
        MPagerAdapter adapter = new MPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos);
        if(mTouchTimeoutMillis>0 ) {
            mHandler.postDelayed(mCloseRun, mTouchTimeoutMillis);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles each bitmap in bitmapList that is not already recycled.
        for (Bitmap bt:bitmapList){
            if(bt!=null && !bt.isRecycled())
                bt.recycle();
        }
        mHandler.removeCallbacks(mCloseRun);
    }

    private class MPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The inflated page view also serves as the key that instantiateItem returns.
            return view == object;
        }
        //将适配好的item（一个View，滑动的载体）添加到控件中
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(ShowBigPictureActivity.this, R.layout.scale_pic_item, null);
            // Decodes the page's image on the main thread each time the pager instantiates that
            // page.
            Bitmap bit = BitmapUtils.getBitmap(list.get(position), -1, -1);
            ScaleView sv = (ScaleView) view.findViewById(R.id.scale_pic_item);
            sv.setImageBitmap(bit);
            //将填充好的item添加到父布局中
            container.addView(view);
            return view;
        }
        //当item被划出去时，将该item从父布局中移除
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ScaleView sv = (ScaleView) ((View) object).findViewById(R.id.scale_pic_item);
            sv.recycle();
            container.removeView((View) object);
        }
    }

}
