/*
 * Shows a looping image carousel in a ViewPager, built from the MixItem's curimglist, where each
 * entry supplies a source path, an optional "WxH" resolution and a "long" display time in seconds.
 * The constructor, setdata and setTouchdata pick a starting index and decode that image, and the
 * first two then call init. init builds the view, adapter and Handler and schedules the first page
 * advance at an absolute time derived from stime. After each settled page change, the next advance
 * is posted after that image's "long" seconds, so paging keeps itself going. The adapter and
 * decodeFile share currentIndex, lastindex and bitmap so that a page only decodes when its index
 * changes.
 */
package com.vs.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSONArray;
import com.vs.transformer.AlphaPageTransformer;
import com.zalvebex.main.R;
import com.zalvebex.main.ShowBigPictureActivity;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ImageTouchUnit extends BaseComponent {
	private static final int REFRESH_VIEW = 2;
	Handler handler = null;
	android.support.v4.view.ViewPager Image_Iv;
	long stime;
	/**
	 * Seconds already spent inside the current image, set by getCurrentIndex and cleared in init
	 * once it has shortened the first delay.
	 */
	public int restoretime;
	Bitmap bitmap;
	private String filename;

	private ArrayList<String> mImgPathList = new ArrayList<String>();

	private PagerAdapter mAdapter;
	/**
	 * Advances one page; because the adapter reports Integer.MAX_VALUE pages and wraps positions,
	 * moving past the last image shows the first.
	 */
	Runnable TimerRunnable = new Runnable() {
		@Override
		public void run() {
			int indexcurrent = Image_Iv.getCurrentItem();
			Image_Iv.setCurrentItem(indexcurrent + 1);
		}
	};
	Runnable TimerlastRunnable = new Runnable() {
		@Override
		public void run() {
			int indexcurrent = Image_Iv.getCurrentItem();
			Image_Iv.setCurrentItem(indexcurrent - 1);
		}
	};
	private MixItem imgjson;
	
	private Activity mActivity;

	/**
	 * Starts at index 0 with no elapsed time, so the first image stays for its full "long" seconds
	 * counted from time.
	 */
	public ImageTouchUnit(Activity activity, MixItem json, long time,
			int width, int height) {
		mActivity = activity;
		stime = time;
		imgjson=json;
		restoretime = 0;
		imgwidth = width;
		imgheight = height;
		lastindex=-1;
		currentIndex=0;
		bitmap = decodeFile(json, currentIndex);
		init();
	}

	private String id; 
	@Override
	public String getSid() {
		return id;
	}

	@Override
	public void setSid(String value) {
		id = value;
	}
	/**
	 * Resynchronises to runtime seconds into the loop; lastindex -1 forces the adapter to decode
	 * again, and init inflates a new root view and pager.
	 */
	@Override
	public void setdata(MixItem json, int runtime, long time, int width,
			int height) {
		stime = time;
		imgjson=json;
		imgwidth=width;
		imgheight=height;
		currentIndex=getCurrentIndex(runtime);
		lastindex=-1;
		bitmap = decodeFile(imgjson, currentIndex);
		delay=0;
		init();
	}
	
	/**
	 * Only a different list resets state, restarting at index 0 without rebuilding the view or
	 * timer; notifyDataSetChanged together with POSITION_NONE makes every page be instantiated
	 * again.
	 */
	@Override
	public void setTouchdata(JSONArray t_data) {
		if(imgjson.curimglist.equals(t_data))
			;
		else{
			imgjson.curimglist=t_data;
			currentIndex=getCurrentIndex(0);
			lastindex=-1;
			bitmap = decodeFile(imgjson, currentIndex);
			delay=0;
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Subtracts durations in order, wrapping round the list, until runtime fits inside one.
	 * Durations 5, 3 and 4 with runtime 10 go 10 to 5 (index 1), then 5 to 2 (index 2), and 2 > 4
	 * fails, so it returns 2 with restoretime 2. A runtime equal to a duration stays on that
	 * image. The list must be non-empty, and durations must be positive for the loop to end.
	 */
	private int getCurrentIndex(int runtime) {
		int index = 0;
		int i = imgjson.curimglist.getJSONObject(index).getInteger("long");
		while (runtime > i) {
			runtime = runtime - i;
			index++;
			index=index % imgjson.curimglist.size(); 
			i = imgjson.curimglist.getJSONObject(index).getInteger("long");
		}
		restoretime = runtime;
		return index;
	}

	/**
	 * Drops any pending timed advance and moves forward at once; relies on init having created the
	 * handler.
	 */
	@Override
	public void nextplay() {
		if (handler != null) {
			handler.removeCallbacks(TimerRunnable);
		}
		handler.post(TimerRunnable);
	}
	
	/**
	 * Drops a pending forward advance and steps back one page.
	 */
	@Override
	public void lastplay() {
		if(handler != null) {
			handler.removeCallbacks(TimerRunnable);
		}
		handler.post(TimerlastRunnable);
	}

	/**
	 * Clears every pending callback, so paging halts until resume, nextplay or the next idle
	 * scroll schedules an advance.
	 */
	@Override
	public void stop() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

	}

	@Override
	public void pause() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Posts an immediate advance; the page settling to idle then schedules the following one.
	 */
	@Override
	public void resume() {
		if (handler != null) {
			handler.removeCallbacks(TimerRunnable);
		}
		handler.post(TimerRunnable);
	}

	/**
	 * Each call inflates a fresh root view and pager and replaces the adapter and handler.
	 */
	private void init() {
		mRootView = View.inflate(mActivity, R.layout.img_touch_layout, null);
		Image_Iv = (android.support.v4.view.ViewPager) mRootView
				.findViewById(R.id.imgView);
		Image_Iv.setPageMargin(0);
		Image_Iv.setOffscreenPageLimit(1);
		Image_Iv.setAdapter(mAdapter = new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = new ImageView(mActivity.getBaseContext());
				// currentIndex follows the page being built, which with an offscreen limit of 1
				// can be a neighbour of the visible page.
				int p=getRealPosition(position);
				currentIndex=p;
					
				if (lastindex != currentIndex) {

					bitmap = decodeFile(imgjson, currentIndex);
					lastindex = currentIndex;
				}
				// A failed decode leaves bitmap null, so the page shows an empty ImageView.
				if (bitmap != null)
					view.setImageBitmap(bitmap);

				view.setScaleType(ScaleType.FIT_XY);
				
				container.addView(view);
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(imgjson.touchlist!=null){
	   						
							Message message = Message.obtain();
	    					message.what = 85;
	    					Bundle bundle = new Bundle();
	    					// Wraps the touch list as an object under the key touchlist before
	    					// handing it to CommonData.handler as message 85.
	    					bundle.putString("touchlist", "{'touchlist':"+imgjson.touchlist.toJSONString()+"}");
	    					message.setData(bundle);
	    					CommonData.handler.sendMessage(message);
			        		
			        	}else{  
			        		
				        	// Takes the image before currentIndex, wrapping: with 4 images and
				        	// currentIndex 0, (0+4-1)%4 gives 3.
				        	int Index = (currentIndex+imgjson.curimglist.size()-1)%imgjson.curimglist.size();	
					        String path = getfilename2(Index);					       
					        mImgPathList.clear();
					        for(int i=0; i<imgjson.curimglist.size(); i++){
					        	mImgPathList.add(getfilename2(i));
					        }
					        
					        if(CommonData.isTouchImg_fullscreen){
					        	Context context = v.getContext();
								Intent intent = new Intent(context, ShowBigPictureActivity.class);
								intent.putExtra("click", path);
								intent.putExtra("imglist", mImgPathList);
					 			v.getContext().startActivity(intent);
					        }
				        }
					}
				});
				return view;
			}
			// The usb style keeps the source path unchanged; other styles look for the bare file
			// name in CommonData.playDir, unlike decodeFile's Image subfolder for usb.
			private String getfilename2(int Index){
				String path = (String) imgjson.curimglist.getJSONObject(Index)
						.get("source");
					String filename = path.substring(path.lastIndexOf("/") + 1,
							path.length());
					String str = "";
					if (imgjson.style.equals("usb")) {
						 str = path;
					 } else {
						 str = CommonData.playDir + "/" + filename;
					 }
				
				return str;
				
			}

			@Override
			public float getPageWidth(int position) {
				// 每个页面占ViewPager宽度1倍
				return 1.0f;
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				// Acts as an endless pager; getRealPosition maps each page back onto the real
				// list.
				return Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// 这个方法会在屏幕滚动过程中不断被调用。
			@Override
			public void startUpdate(ViewGroup container) {
				super.startUpdate(container);
				ViewPager viewPager = (ViewPager) container;
				int position = viewPager.getCurrentItem();

				if (position == 0) {
					position = getFirstItemPosition();
				} else if (position == getCount() - 1) {
					position = getLastItemPosition();
				}
				viewPager.setCurrentItem(position, false);
			}

			private int getRealPosition(int position) {
				return position % getRealCount();
			}

			/**
			 * 获取第一次展示的Item位置，尽可能大一些，且必须是getRealCount()的整数倍
			 * 
			 * @return position
			 */
			private int getFirstItemPosition() {
				// Halving keeps room on both sides, and rounding to a multiple keeps real index 0.
				// With 3 images, 2147483647/3/2 is 357913941, and times 3 gives 1073741823, whose
				// remainder mod 3 is 0; the last-item position, 1073741822, maps to 2.
				int i = Integer.MAX_VALUE / getRealCount() / 2;
				return i * getRealCount();
			}

			/**
			 * 获取最后一页Item位置
			 */
			private int getLastItemPosition() {
				int i = Integer.MAX_VALUE / getRealCount() / 2;
				return i * getRealCount() - 1;
			}

			/** 获取真实的Count */
			public int getRealCount() {
				return imgjson.curimglist.size();
			}

		});
		if (handler != null) {
			// Clearing the old handler's callbacks before replacing it stops a rebuilt view from
			// running two timers.
			handler.removeCallbacksAndMessages(null);
		}
		handler = new Handler();
		Image_Iv.setPageTransformer(true, new AlphaPageTransformer());
		Image_Iv.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:

					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					handler.removeCallbacks(TimerRunnable);
					// The current page modulo the list size gives the real image, and its "long"
					// seconds become the wait before the next advance.
					handler.postDelayed(TimerRunnable, imgjson.curimglist.getJSONObject(Image_Iv.getCurrentItem() % imgjson.curimglist.size())
							.getInteger("long") * 1000);
					break;
				default:
					break;
				}
			}
		});
		
		// Page changes animate over 500 ms.
		setSpendTime(500);
		// Starts mid-range on a multiple of the size plus currentIndex, so the real position
		// equals currentIndex and swiping works in both directions.
		Image_Iv.setCurrentItem(Integer.MAX_VALUE / imgjson.curimglist.size() / 2
				* imgjson.curimglist.size() + currentIndex, false);
		/*
		 * 设置定时线程到时间开始播放
		 */
        if (restoretime == 0) {
        	delay = imgjson.curimglist.getJSONObject(currentIndex)
					.getInteger("long");	          
        } else {
              // Only the remaining seconds are waited: "long" 4 with restoretime 2 gives a delay
              // of 2.
              int ndelay =imgjson.curimglist.getJSONObject(currentIndex)
              .getInteger("long") -restoretime;
              delay = ndelay;
              restoretime=0;   
        }
        // The advance is timed from the absolute stime; Handler treats a negative delay as zero,
        // so a deadline already passed fires at once.
        stime=stime+(long)(delay*1000);
    	handler.postDelayed(TimerRunnable, stime - System.currentTimeMillis());
	}

	/**
	 * 改变ViewPager切换的速率.
	 */
	private void setSpendTime(int value) {
		try {
			Field mScroller = null;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller mScroller2 = new FixedSpeedScroller(
					Image_Iv.getContext(), new AccelerateInterpolator());
			mScroller.set(Image_Iv, mScroller2);
			mScroller2.setmDuration(value);
		} catch (Exception e) {
		
		}
	}

	public void destory() {

	}

	int imgwidth;
	int imgheight;
	private int currentIndex = 0;
	private int lastindex = -1;
	int delay;
	
	/**
	 * Reads "source", else "src"; the usb style uses playDir/Image, "No" always uses the fixed
	 * Respath/mainjpg, and other styles use playDir. Also updates the filename field.
	 */
	private Bitmap decodeFile(MixItem json, int index) {
		String path;
		String resolution="";
		
		if(json.curimglist.getJSONObject(index).get("source")!=null)
			path = (String) json.curimglist.getJSONObject(index).get("source");
		else
			path = (String) json.curimglist.getJSONObject(index).get("src");

		if(json.curimglist.getJSONObject(index).get("resolution")!=null)	
			resolution=(String) json.curimglist.getJSONObject(index).get("resolution");
		
		filename = path.substring(path.lastIndexOf("/") + 1,path.length());
		String picpath;
		InputStream is = null;
		if (json.style.equals("usb")) {
			picpath = CommonData.playDir + "/Image/" + filename;
		} else if (json.style.equals("No")) {
			picpath = CommonData.Respath + "/" + CommonData.mainjpg;
		} else {
			picpath = CommonData.playDir + "/" + filename;
		}
		
		Bitmap bitmap = null;   
		try   
		{   
			int width=0;
			int height=0;
			boolean getwh=true;
			
			// A resolution such as "1920x1080" supplies the size directly and skips the
			// bounds-only decode.
			if(!resolution.equals("")){
				String res[]=resolution.split("x");
				if(res.length==2){
					width=Integer.parseInt(res[0]);
					height=Integer.parseInt(res[1]);
					getwh=false;
				}				
			}
			
			if(getwh){
				BitmapFactory.Options opt = new BitmapFactory.Options(); 
		        opt.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(picpath, opt);
		        width = opt.outWidth;
		        height = opt.outHeight;	
				
			}
			is = new FileInputStream(picpath);		
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        // RGB_565 uses two bytes per pixel and drops alpha.
	        opts.inTempStorage=new byte[512 * 1024];
	        opts.inPreferredConfig = Bitmap.Config.RGB_565;
	        opts.inPurgeable = true;
			
				
			// The larger integer ratio of the two axes wins: 1920x1080 into 800x600 gives 2 and 1,
			// so 2. BitmapFactory rounds other values down to a power of two, so 3 acts as 2.
			int scalx=1;
			if(width>imgwidth)
			{
				scalx=width/imgwidth;			
			}
			
			int scaly=1;
			if(height>imgheight)
			{
				scaly=height/imgheight;
			}
			if(scalx<scaly)				
				scalx=scaly;	
	
			opts.inSampleSize=scalx;	
			opts.inInputShareable=true;
    		opts.inJustDecodeBounds = false;
			VSLog.Tracelog("i", "ImageUnit-refreshView", "currentIndex = "+currentIndex);
			bitmap = BitmapFactory.decodeStream(is,null, opts);    
		}   
		catch (Exception e)   
		{   
			VSLog.Tracelog("i", "ImageUnit-refreshView", "refreshView error "); 
			bitmap = null;   
		}   

		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}

		return bitmap;
	}
}
