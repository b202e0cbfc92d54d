/*
 * Plays a timed slideshow of images from the MixItem's curimglist in an inflated ImageView. The
 * constructor decodes the first image and schedules a REFRESH_VIEW message. Each refresh shows the
 * bitmap decoded earlier, works out how long it stays, and schedules the next refresh against the
 * absolute stime clock. It then decodes the following image so that image is ready in advance.
 * setdata jumps into the list by elapsed runtime, and getCurrentIndex leaves the already elapsed
 * part of that image's duration in restoretime to shorten its first display; for the "usb" style
 * each refresh also posts a play record to CommonData.handler.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.MixItem;
import com.zalvebex.main.R;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Screen2ImageUnit {
	private Activity mActivity;
	private static final int REFRESH_VIEW=2;
	public View mRootView;
	private MixItem imgjson;
	
	private Handler mHandler;
	/**
	 * Seconds of the current image already elapsed when setdata resynchronised; the next refresh
	 * consumes it and resets it to zero.
	 */
	public int restoretime;
	private int currentIndex = 0;
	private ImageItem item;
	
	private String LastTime = "";
	private String filename;
	
	/**
	 * Absolute time in milliseconds at which the current image's display ends; each refresh adds
	 * delay*1000 to it, so the schedule does not drift with handler latency.
	 */
	long stime;
	int delay;
	public int iRotation;
	
	public Screen2ImageUnit(Activity activity, MixItem json,long stime, String rotation) {
		this.mActivity = activity;
		item = new ImageItem();
		this.stime = stime;
		imgjson = json ;
		restoretime = 0;
		// An empty rotation string means no rotation; an unparsable one is logged and also falls
		// back to 0.
		if(rotation.equals("")){
			iRotation = 0;
		}else {
			try{
				iRotation = Integer.parseInt(rotation);
			}catch(Exception e){
				iRotation = 0;
				VSLog.writeLog("图片角度解析失败:"+e.toString());
			}
			
		}
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_VIEW:
					refresh();
					break;
				default:
					break;
				}
			}
		};
		init();
		
		currentIndex = 0;
		// The first bitmap is decoded before the first refresh so refreshView has something to
		// show; that refresh then runs 100 ms later.
		bitmap = decodeFile(json,currentIndex);
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,100);
	}
	
	public void setdata(MixItem json,int runtime,long stime){
		this.stime = stime;
		imgjson = json;
		// runtime is in seconds, like the "long" durations; it picks the image and sets
		// restoretime, then any pending refresh is dropped and a new one runs at once.
		currentIndex = getCurrentIndex(runtime);

		bitmap = decodeFile(imgjson,currentIndex);
		
		delay = 0;
		if(mHandler != null)  {
		    mHandler.removeMessages(REFRESH_VIEW);
		}
		mHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	
	// Finds the image shown after runtime; what is left of its duration goes to restoretime
	private int getCurrentIndex(int runtime){
		// Steps through durations, wrapping at the list end, until runtime fits within one. With
		// longs [5, 10] and runtime 12, 12 > 5 leaves 7 at index 1, and 7 <= 10 stops, so index 1
		// is returned with restoretime 7.
		int Index = 0;
		int ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long") ;
		while(runtime > ilong){
			runtime-=ilong;
			Index++;
			Index = Index % imgjson.curimglist.size();
			ilong = imgjson.curimglist.getJSONObject(Index).getInteger("long") ;
		}
		restoretime = runtime;
		return Index;
	}
	
	public void stop(){
		if(mHandler != null) {
            mHandler.removeMessages(REFRESH_VIEW); 
        }
	}
	
	private void refresh() {
		item.refreshView();
	}
	private void init(){
		mRootView = View.inflate(mActivity,
				R.layout.img_layout, null);
		item.Image_Iv = (ImageView)mRootView.findViewById(R.id.imgView);
	}
	public void destory(){

		if(mHandler != null)  {
		    mHandler.removeMessages(REFRESH_VIEW);
		}
		item = null;
	}
	/**
	 * Does the per-tick work, reading and writing the outer bitmap, currentIndex, delay,
	 * restoretime and stime.
	 */
	private class ImageItem {
		ImageView Image_Iv;
		public void refreshView(){
			// A failed decode leaves bitmap null, so the previous image stays on screen.
			if(bitmap !=null){
				Image_Iv.setImageBitmap(bitmap);
			}
			
			if(imgjson != null){
				// Continuing the getCurrentIndex example, long 10 and restoretime 7 give a delay
				// of 3 seconds; restoretime is cleared so later images get their full duration.
				if(restoretime == 0){
					delay = imgjson.curimglist.getJSONObject(currentIndex).getInteger("long") ;
				}else {
					delay = imgjson.curimglist.getJSONObject(currentIndex).getInteger("long") - restoretime;
					restoretime = 0;
				}
				// The next bitmap is decoded only at the end, so filename in the usb record below
				// still names the image shown now.
				currentIndex = (currentIndex + 1) % imgjson.curimglist.size();
				
				// Scheduling against stime rather than the current time: if stime was 10000 and
				// delay 3, the next refresh targets 13000 however late this tick ran.
				stime = stime + delay*1000;
				mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, stime - System.currentTimeMillis());
				if(imgjson.style.equals("usb")){
					Map<String,Object> usb_map = new HashMap<String, Object>();
					
					usb_map.put("mediaName", filename);
					usb_map.put("mediaType", 1);
					usb_map.put("Stime",ADCDateTimeUtil.gettime(System.currentTimeMillis()));
					usb_map.put("Etime",ADCDateTimeUtil.gettime(stime));
					
					Message message = Message.obtain();
					message.what = 73;
					Bundle bundle = new Bundle();
					bundle.putString("msgbody",ADCMQTool.map2JSON(usb_map));
					message.setData(bundle);
					CommonData.handler.sendMessage(message);
				}
				bitmap = decodeFile(imgjson,currentIndex);
			}
			VSLog.Tracelog("i", "ImageUnit-refreshView", "currentIndex = "+currentIndex +"-----delay:"+delay);
		}
	}
	
	Bitmap bitmap;
	/**
	 * Rotates about the image centre into a new bitmap; returns null if that allocation runs out
	 * of memory.
	 */
	Bitmap adjustPhotoRotation(Bitmap bm, int orientationDegree) {
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2,
				(float) bm.getHeight() / 2);
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {
		}
		return bitmap;
	}
	/**
	 * Takes the entry's "source", or "src" when that is absent, and stores its last path segment
	 * in filename. Style "usb" reads from playDir/Image, "No" ignores the entry and loads
	 * CommonData.mainjpg from Respath, and anything else reads from playDir.
	 */
	private Bitmap decodeFile(MixItem json,int index) {
		String path;
		if(json.curimglist.getJSONObject(index).get("source") != null){
			path = (String) json.curimglist.getJSONObject(index).get("source");
		}else{
			path = (String) json.curimglist.getJSONObject(index).get("src");
		}
		filename = path.substring(path.lastIndexOf("/") + 1,path.length());
		String filepath;
		if(json.style.equals("usb")){
			filepath = CommonData.playDir+ "/Image/" + filename;
		}else if(json.style.equals("No")){
			filepath = CommonData.Respath +"/"+ CommonData.mainjpg;
		}else{
			filepath = CommonData.playDir+ "/" + filename;
		}
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = new FileInputStream(filepath);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[500 * 1024];
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inPurgeable = true;
			// inSampleSize 2 halves width and height, so a 1920x1080 file decodes to 960x540.
			opts.inSampleSize = 2;
			opts.inInputShareable = true;

			VSLog.Tracelog("i", "ImageUnit-refreshView", "currentIndex = "+currentIndex);
			if (iRotation == 0) {
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} else {
				bitmap = adjustPhotoRotation(
						BitmapFactory.decodeStream(is, null, opts), iRotation);
			}
		} catch (Exception e) {
			// Any failure, including a missing file, is only logged and null is returned.
			VSLog.Tracelog("i", "ImageUnit-refreshView", "refreshView error ");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
}
