/*
 * Plays a mix item's image list as a timed slideshow inside an inflated view. Each picture is
 * decoded down-sampled to fit the target size; on API 23+ a GIF path is instead handed to a
 * GifImageView by URI. The constructor and setdata pick the starting image from elapsed time via
 * getCurrentIndex, decode it and post REFRESH_VIEW. MixHandler runs that refresh on the looper of
 * the thread that built the unit. ImageItem.refreshView shows the decoded bitmap, advances
 * currentIndex, posts HIDE_VIEW to animate the overlay away, schedules the next REFRESH_VIEW at
 * the absolute time stime and pre-decodes the next image. pause and stop cancel the pending
 * refresh; resume resets stime and refreshes at once.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.MixItem;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvebex.main.R;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/*
 * Plays the images of a mix item's curimglist one after another,
 * each for its "long" (seconds) or "long_ms" (milliseconds) duration.
 */
public class ImageUnit extends BaseComponent  {
	private Activity mActivity; 
	public static final int CENTER_MODE = 1; 
	private ImageItem item ;
	/**
	 * 0 stretches images with FIT_XY and CENTER_MODE uses FIT_CENTER; changeModeStyle sets it.
	 */
	public int mImgMode = 0;  
	int delay; 
	int anim = 0;  
	private static final int REFRESH_VIEW = 2;
	private static final int HIDE_VIEW = 3; 
	private  String id;
	/**
	 * Wall-clock milliseconds at which the next refresh is due; each image's delay is added to it,
	 * so timing does not drift with handler latency.
	 */
	long stime;
	/**
	 * bitmap is the image already decoded for the next refresh; lastbitmap is the one on screen,
	 * which the hide listener copies into the overlay view.
	 */
	Bitmap bitmap,lastbitmap;  	
	private ImageUnit.MixHandler mHandler;
	private MixItem imgjson;
	JSONObject js;
	/**
	 * Milliseconds of the starting image already elapsed when playback begins mid-list;
	 * refreshView subtracts it once and then clears it.
	 */
	public int restoretime; 	
	@Override
	public void setSid(String sid) {
		id=sid;
	}
    /**
     * Runs when a hide animation ends: the overlay takes the image just shown, is hidden, and gets
     * the scale type of the current mode, ready to cover the next transition.
     */
    Animation.AnimationListener Anilistener2 = new Animation.AnimationListener() {
    	public void onAnimationStart(Animation animation) {
    	}
    	public void onAnimationEnd(Animation animation) {  
    		item.animView.setImageBitmap(lastbitmap);
    		item.animView.setVisibility(View.GONE);
    		if (mImgMode == 0 ) {
    			item.animView.setScaleType(ImageView.ScaleType.FIT_XY); 
    		} else {
    			item.animView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		}
    	}
    	public void onAnimationRepeat(Animation animation) {
    	}
    };
    
	/**
	 * rt is seconds into the playlist; the first display goes through the handler like every later
	 * one.
	 */
	public ImageUnit(Activity activity,MixItem json, long usetime, int imgwidth2, int imgheight2, int rt) {
		mActivity = activity;
		item =new ImageItem();
		stime =usetime;
		imgjson=json; 
		restoretime =0;
		imgwidth =imgwidth2;
		imgheight=imgheight2;
		mHandler = new MixHandler();  
		initView(); 
		currentIndex= getCurrentIndex(rt*1000);
		bitmap = decodeFile(json,currentIndex);
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 0); 	
	}  
	
	class MixHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_VIEW:
				hideView(); 
				break;
			case REFRESH_VIEW:
				refresh(); 
				break;
			}
		}
	} 
	/**
	 * Non-usb items always fade (anim 0). For usb items CommonData.ImgEffect chooses the effect,
	 * and the value 1 asks for a random one from ADCMQTool.getRandom(2,11). Values outside 0 and
	 * 2–11 start no animation.
	 */
	private void hideView() {
		anim = 0;
		if (imgjson.style.equals("usb")) {
			if (CommonData.ImgEffect == 1) {
				anim = ADCMQTool.getRandom(2,11);
			} else {
				anim =CommonData.ImgEffect;
			}
		}
		Log.d("hideview", "anim:"+ anim);
		switch (anim) {
		case 0:
		case 11: 
			alpha2(item.animView);
			break;	
		case 2:
			scale2(item.animView); 
			break;		
		case 3: 
			rotate2(item.animView, 0, 0);
			break; 
		case 4:
			rotate2(item.animView, 1, 0);
			break; 		 
		case 5:
			// Translation targets are fractions of the view's own size: (-1,-1) moves it one width
			// left and one height up, and (0,1) moves it one height down.
			translate2(0, 0, -1, -1);
			break;
		case 6:
			translate2(0, 0, 1, 1);
			break;			
		case 7:
			translate2(0, 0, 0, 1);
			break;
		case 8:
			translate2(0, 0, 0, -1);
			break;			
		case 9:
			translate2(0, 0, -1, 0);
			break;
		case 10:
			translate2(0, 0, 1, 0);
			break;
		} 
		anim ++;
	} 
	/**
	 * Shrinks the overlay to nothing around its centre over one second.
	 */
	private void scale2(ImageView imv) {
		ScaleAnimation mScaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5F, 
			Animation.RELATIVE_TO_SELF, 0.5F);			
		mScaleAnim.setDuration(1000);
		mScaleAnim.setFillAfter(false);
		imv.startAnimation(mScaleAnim);  
		imv.setVisibility(View.GONE); 
		mScaleAnim.setAnimationListener(Anilistener2); 
	}
	private void translate2( int fromx,int fromy,float tox,float toy) {
			TranslateAnimation mTranslateAnim= new TranslateAnimation(Animation.RELATIVE_TO_SELF,fromx,
					Animation.RELATIVE_TO_SELF,tox,Animation.RELATIVE_TO_SELF,fromy,
					Animation.RELATIVE_TO_SELF,toy); 
			mTranslateAnim.setDuration(1000);  
			item.animView.startAnimation(mTranslateAnim);
			item.animView.setVisibility(View.GONE); 
			mTranslateAnim.setAnimationListener(Anilistener2); 
		}
	private void alpha2(ImageView imv) {
		AlphaAnimation mAlphaAnim = new AlphaAnimation(1, 0); 
		mAlphaAnim.setDuration(1000);
		imv.startAnimation(mAlphaAnim); 
		imv.setVisibility(View.GONE); 
		mAlphaAnim.setAnimationListener(Anilistener2);
	} 
	/**
	 * Turns the overlay 0 to 90 degrees about a pivot given as fractions of its size: (0,0) is the
	 * top-left corner and (1,0) the top-right.
	 */
	private void rotate2(ImageView imv,float tox,float toy) { 
			RotateAnimation mRotateAnim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, tox,
				Animation.RELATIVE_TO_SELF, toy); 
			mRotateAnim.setDuration(1000);
			imv.startAnimation(mRotateAnim);
			imv.setVisibility(View.GONE); 
			mRotateAnim.setAnimationListener(Anilistener2); 
		}
	@Override
	public String getSid() {
		return id;
	} 	
	@Override
	public void nextplay() {
		if (mHandler != null)
			mHandler.removeMessages(REFRESH_VIEW); 
		mHandler.sendEmptyMessage(REFRESH_VIEW);
	}	
	@Override
	public void lastplay() {
		if (mHandler != null)
			mHandler.removeMessages(REFRESH_VIEW); 
		if (imgjson.curimglist.size()!=1) {
			if (currentIndex <2) {
				currentIndex += imgjson.curimglist.size();
			}
			currentIndex -=2;
			bitmap = decodeFile(imgjson,currentIndex);
		}
		mHandler.sendEmptyMessage(REFRESH_VIEW);
	}	
	private int currentIndex = 0;	 
	private void changeModeStyle() {
		if (imgjson.style.equals("usb") && CommonData.ImgModeStyle == 1) {
			mImgMode = CENTER_MODE;
		} else  {
			mImgMode = 0;
		} 
	}
	
	@Override
	public void setdata(MixItem json, int rt,long usetime, int imgwidth2,int imgheight2) {
		changeModeStyle(); 
		this.stime =usetime;
		imgjson=json;
		imgwidth =imgwidth2;
		imgheight=imgheight2;
		currentIndex= getCurrentIndex(rt*1000); 
		bitmap = decodeFile(json,currentIndex);	
		delay = 0;
		if (mHandler != null)
			mHandler.removeMessages(REFRESH_VIEW); 
		mHandler.sendEmptyMessage(REFRESH_VIEW);		
	}
	@Override
	public void setTouchdata(JSONArray content) {
		if (!imgjson.curimglist.equals(content)) {
			imgjson.curimglist=content;
			currentIndex= getCurrentIndex(0); 
			bitmap = decodeFile(imgjson,currentIndex);	
			delay = 0;
			if (mHandler != null)
				mHandler.removeMessages(REFRESH_VIEW); 
			mHandler.sendEmptyMessage(REFRESH_VIEW);		
		} 
	}	

	private String LastTime ="";	 
	/**
	 * Name of the last decoded file, used in logs and the usb play report.
	 */
	private  String filename ;
	/**
	 * Path of a GIF to load by URI on API 23+; empty when the current image was decoded to a
	 * bitmap.
	 */
	private  String gif ="";
	// Finds the image shown after rt milliseconds; the remaining time is kept in restoretime.
	private int getCurrentIndex(int rt) {
		int Index=0;
		int ilong;
		js = imgjson.curimglist.getJSONObject(Index);
		// "long_ms" overrides "long" (seconds). Trace: durations 5 s and 10 s with rt 12000 give
		// Index 1 and restoretime 7000. Index wraps modulo the list size, so rt longer than one
		// cycle loops round. An rt exactly equal to a duration stays on that image.
		ilong = js.getInteger("long")*1000;
		if (js.containsKey("long_ms")) {
			ilong = js.getInteger("long_ms"); 
		}
		while (rt>ilong) { 	
			if (js.containsKey("long_ms")) {
				ilong = js.getInteger("long_ms");
			} else {
				ilong = js.getInteger("long")*1000; 
			} 
			rt-=ilong;
			Index++;
			Index%=imgjson.curimglist.size();
			js = imgjson.curimglist.getJSONObject(Index);
			ilong = js.containsKey("long_ms") ? js.getInteger("long_ms") : js.getInteger("long")*1000;
		}
		restoretime =rt;
		return  Index;
	}

	@Override
	public void stop() { 
		if (mHandler != null)
			mHandler.removeMessages(REFRESH_VIEW);
		
        if (Build.VERSION.SDK_INT < 23) {  
			item.Image_Iv2.setImageDrawable(null);			
		} else { 
			item.Image_Iv.setImageDrawable(null);
		} 
	}

	@Override
	public void pause() {
		if (mHandler != null)
			mHandler.removeMessages(REFRESH_VIEW); 
	}

	@Override
	public void resume() {
		// Counts the next delay from now instead of from the time before the pause.
		stime = System.currentTimeMillis();
		nextplay(); 
	}
	private int imgwidth,imgheight;
	
	private void refresh() {
		item.refreshView(); 
	}
	
	/**
	 * Below API 23 it inflates a plain ImageView layout; otherwise it inflates one with a
	 * GifImageView. Either way a tap sends message 85 to CommonData.handler, wrapping touchlist
	 * under a "touchlist" key, and taps are ignored when touchlist is null.
	 */
	private void initView() { 
		changeModeStyle();  
        if (Build.VERSION.SDK_INT < 23) {  
			mRootView = View.inflate(mActivity, R.layout.img_layout2, null);	
			item.Image_Iv2 = (ImageView) mRootView.findViewById(R.id.imgView);
			item.animView = (ImageView) mRootView.findViewById(R.id.AnimView); 
			item.Image_Iv2.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					if (imgjson.touchlist != null) {
						Message message =Message.obtain();
						message.what =85;
						Bundle   b  =new Bundle();
						b.putString("touchlist","{'touchlist':"+imgjson.touchlist.toJSONString()+"}");
						message.setData(b);
						CommonData.handler.sendMessage(message);						
					}
				}
			});  
		} else { 
			mRootView = View.inflate(mActivity, R.layout.img_layout, null);
			item.Image_Iv = (GifImageView) mRootView.findViewById(R.id.imgView);
			item.animView = (ImageView) mRootView.findViewById(R.id.AnimView); 
			item.Image_Iv.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					if (imgjson.touchlist != null) {
						Message message =Message.obtain();
						message.what =85;
						Bundle   b  =new Bundle();
						b.putString("touchlist","{'touchlist':"+imgjson.touchlist.toJSONString()+"}");
						message.setData(b);
						CommonData.handler.sendMessage(message);						
					}
				}
			}); 
		} 
	} 

	public void destory() {
		if (mHandler != null)
			mHandler.removeMessages(REFRESH_VIEW);
		item=null; 
	}	
	/**
	 * The path comes from "source", else "src"; "resolution" is an optional "WxH" string. usb
	 * items use the path as given; style "No" always shows CommonData.mainjpg; other styles look
	 * up the file name in playDir.
	 */
	private Bitmap decodeFile(MixItem imgstr,int index) {
		String filepath,path,resolution;
		Bitmap bitmap;
	    int scalx,scaly; 
	    int picWidth=0,picHeight=0;
		gif="";	    	
		if (imgstr.curimglist.getJSONObject(index).get("source")!=null) {
			path = (String)imgstr.curimglist.getJSONObject(index).get("source");
		} else path =(String) imgstr.curimglist.getJSONObject(index).get("src");
		if (imgstr.curimglist.getJSONObject(index).get("resolution")!=null) {
			resolution =(String)imgstr.curimglist.getJSONObject(index).get("resolution");
		} else resolution ="";
		filename=path.substring(path.lastIndexOf("/")+1, path.length());
		
		if (imgstr.style.equals("usb")) {
			filepath=path;
		} else {
			if (imgstr.style.equals("No")) {
				filepath=CommonData.Respath+"/"+CommonData.mainjpg;
			} else { 
				filepath=CommonData.playDir+"/"+filename;
			}			
		}		
        int SDK_INT = android.os.Build.VERSION.SDK_INT;	
        if (SDK_INT >= 23) {  		
			// Any path containing ".gif" in any case skips decoding and returns null; refreshView
			// then plays it from the gif path.
			if (filepath.toLowerCase().contains(".gif")) {  
				gif=filepath;
				bitmap=null;
				return bitmap;
			}
		}
        InputStream is = null;
        try{

        	boolean error =true; 
        	// When resolution is missing or not two parts, a bounds-only decode reads the size
        	// without allocating pixels. A non-numeric part throws, and the catch turns that into
        	// a null bitmap.
        	if (!resolution.equals("")) {
        		String[] res=resolution.split("x");
        		if (res.length ==2) {
        			picWidth=Integer.parseInt(res[0]);
        			picHeight=Integer.parseInt(res[1]);
        			error =false;   			
        		}
        	} 
        	if (error) {
        		
    			BitmapFactory.Options opt = new BitmapFactory.Options();  
    			opt.inJustDecodeBounds = true;
    			BitmapFactory.decodeFile(filepath, opt); 
    			picWidth=opt.outWidth;  
    			picHeight=opt.outHeight;  			
        		
        	}

			
			is = new FileInputStream(filepath);  
			BitmapFactory.Options o1 = new BitmapFactory.Options();
			o1.inTempStorage = new byte[512 * 1024]; // 创建供解码时使用的临时存储空间
			o1.inPreferredConfig = Bitmap.Config.RGB_565; // 优化1：降低解码的质量为16bit
			o1.inPurgeable = true;
			scalx=1;
			scaly=1;
			// The sample size is the larger integer ratio of picture to target size. 3840x2160
			// into 1920x1080 gives 2; 4000x1000 into 1920x1080 gives 4000/1920 = 2 and 1.
			if (picWidth > imgwidth) {
				scalx = picWidth /imgwidth; 
			}
			if (picHeight > imgheight) {
				scaly =picHeight /imgheight; 
			}
			if (scalx < scaly) scalx=scaly;
			o1.inSampleSize =scalx; 
			o1.inInputShareable = true;
			VSLog.Tracelog("i", "ImageUnit-refreshView","currentIndex = " +currentIndex+"---name:"+filename); 
			bitmap = BitmapFactory.decodeStream(is, null, o1);
		}catch(Exception e){			 
			VSLog.Tracelog("i", "ImageUnit-refreshView","refreshView error ---"+filename);
			bitmap =null; 
		}				        
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
        return bitmap;
	}	
	
	/**
	 * Only one of Image_Iv2 and Image_Iv is set, depending on the API level chosen in initView.
	 */
	private class ImageItem {
		ImageView Image_Iv2;	
		ImageView animView; 
		GifImageView Image_Iv ;  

		public void refreshView() { 
			// The overlay still holds the previous image, so it covers the new one until HIDE_VIEW
			// animates it away.
			animView.setVisibility(View.VISIBLE); 
	        if (Build.VERSION.SDK_INT < 23) {  
	        	// A null bitmap leaves the previous picture in place.
	        	if (bitmap!=null) { 
	        		Image_Iv2.setImageBitmap(bitmap);
	        		if (mImgMode == 0 ) {
						Image_Iv2.setScaleType(ImageView.ScaleType.FIT_XY); 
					} else {
						Image_Iv2.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
	        	}	        
			} else {
				if (bitmap !=null) {
					Image_Iv.setImageBitmap(bitmap);	
				} else {
					if (!gif.equals("")) {
						Image_Iv.setImageURI(Uri.fromFile(new File(gif)));
					} 
				}
				if (mImgMode == 0 ) {
					Image_Iv.setScaleType(ImageView.ScaleType.FIT_XY); 
				} else {
					Image_Iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} 
			} 
			lastbitmap=bitmap;
			// From here currentIndex names the next image, which lastplay relies on.
			currentIndex++;	

			if (imgjson != null) { 
				int imgsize=imgjson.curimglist.size();		
				if (imgsize>0) { 
					currentIndex =currentIndex%imgsize;
					// This index is the image just shown, so its duration becomes the delay. With
					// 3 images and image 2 shown, currentIndex is 0 and this reads (0+2)%3 = 2.
					js = imgjson.curimglist.getJSONObject((currentIndex+imgsize-1)%imgsize);
					// Example: a 10000 ms image with restoretime 7000 waits only 3000 ms; later
					// images get full durations.
					if (restoretime ==0) {
						if (js.containsKey("long_ms")) { 
							delay = js.getInteger("long_ms"); 
						} else {
							delay = js.getInteger("long")*1000;
						}						 
					} else {
						if (js.containsKey("long_ms")) {
							delay = js.getInteger("long_ms")-restoretime;
						} else {
							delay = js.getInteger("long")*1000-restoretime;
						}
						restoretime=0;
					}
					stime = stime+delay;
					mHandler.sendEmptyMessage(HIDE_VIEW);  
					// The wait is measured to the absolute due time, so decoding time is absorbed;
					// a negative value posts immediately.
					mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,stime-System.currentTimeMillis()); 
					// usb items report a play record as message 73, with start now and end at the
					// due time.
					if (imgjson.style.equals("usb")) {
						Map<String,Object> usb_map =new HashMap<>(); 
						usb_map.put("mediaName", filename);
						usb_map.put("mediaType", 1); 
						usb_map.put("Stime",ADCDateTimeUtil.gettime(System.currentTimeMillis()));	
						usb_map.put("Etime",ADCDateTimeUtil.gettime(stime)); 
						Message msg =Message.obtain(); 
						msg.what =73; 
						Bundle   b  =new Bundle();
						b.putString("msgbody",ADCMQTool.map2JSON(usb_map));
						msg.setData(b);
						CommonData.handler.sendMessage(msg);						
					}
					// A single image is decoded once and shown again each cycle.
					if (imgsize > 1) {
						bitmap = decodeFile(imgjson,currentIndex);
					} 
				}
			}
			VSLog.Tracelog("i", "ImageUnit-refreshView","currentIndex = " +currentIndex +"-----delay:"+delay);
		}
	} 
}
