/*
 * Shows a QR code and text lines for a set number of seconds, then closes itself. onCreate reads
 * the text, QR content, audio text, timeout and layout number from the intent extras. It then
 * picks one of twenty layouts from CommonData.ParkingType and disno. initview fills the views,
 * sizes the QR bitmap and speaks the audio text if a speech engine package is installed. A
 * one-second refresh message counts the timeout down on screen and finishes the activity when it
 * runs out, and onDestroy drops any pending messages.
 */
package com.zalvebex.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs.components.MarqueeTextView;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;
import com.zalvebex.util.ZXingUtils;
import com.zalvebex.utils.TextToSpeechHelper;

import java.util.ArrayList;
import java.util.List;

public class ParkActivity extends Activity
{
	
	/**
	 * Handler message codes: CloseWindow finishes the activity, and refresh runs one countdown
	 * tick.
	 */
	private static final int CloseWindow =0;
	private static final int refresh =1;
	/**
	 * Most recently created instance, readable from other classes, and null after that instance is
	 * destroyed.
	 */
	public static ParkActivity Parkinstance = null;
	LinearLayout ll_background;
	ImageView iv_qrcode;
	TextView tv_timeout;
	MarqueeTextView tv_line1,tv_line2,tv_line3,tv_line4;
	String line1,line2,line3,line4,qrcode,audio,timeoutstr,disno;
	public TextToSpeechHelper speakhelper;
	/**
	 * Seconds left on screen, parsed from the "timeout" extra and lowered by one on each refresh
	 * tick.
	 */
	int timeout;
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops the queued refresh or CloseWindow message, so no tick calls setText or finish
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		// Cleared only while it still points here, so a newer instance that has already replaced
		// it is not wiped.
		if (Parkinstance == this)
		{
			Parkinstance = null;
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
        line1 = bundle.getString("line1");
        line2 =  bundle.getString("line2");
        line3 =  bundle.getString("line3");
        line4 =  bundle.getString("line4");
        qrcode = bundle.getString("qrcode");
        audio = bundle.getString("audio");
        timeoutstr = bundle.getString("timeout");
        disno = bundle.getString("disno");
        // Integer.parseInt throws on a missing or non-numeric extra, so "timeout" must be a
        // decimal integer string.
        timeout = Integer.parseInt(timeoutstr);
        Parkinstance = this;
        // Layout family comes from ParkingType 0 to 4 and the variant from disno "1" to "4". Other
        // values set no content view for initview to search.
        switch(CommonData.ParkingType)
        {
        case 0:
		if("4".equals(disno))
		{
			setContentView(R.layout.park_qrcode4);
		}
		else if("3".equals(disno))
		{
			setContentView(R.layout.park_qrcode3);
		}
		else if("2".equals(disno))
		{
			setContentView(R.layout.park_qrcode2);
		}
		else if("1".equals(disno))
		{
			setContentView(R.layout.park_qrcode1);
		}
		        	break;
        case 1:
		if("4".equals(disno))
		{
			setContentView(R.layout.park_qrcode4_1);
		}
		else if("3".equals(disno))
		{
			setContentView(R.layout.park_qrcode3_1);
		}
		else if("2".equals(disno))
		{
			setContentView(R.layout.park_qrcode2_1);
		}
		else if("1".equals(disno))
		{
			setContentView(R.layout.park_qrcode1_1);
		}
		        	break;
        case 2:
		if("4".equals(disno))
		{
			setContentView(R.layout.park_qrcode4_2);
		}
		else if("3".equals(disno))
		{
			setContentView(R.layout.park_qrcode3_2);
		}
		else if("2".equals(disno))
		{
			setContentView(R.layout.park_qrcode2_2);
		}
		else if("1".equals(disno))
		{
			setContentView(R.layout.park_qrcode1_2);
		}
		        	break;
        case 3:
		if("4".equals(disno))
		{
			setContentView(R.layout.park_qrcode4_3);
		}
		else if("3".equals(disno))
		{
			setContentView(R.layout.park_qrcode3_3);
		}
		else if("2".equals(disno))
		{
			setContentView(R.layout.park_qrcode2_3);
		}
		else if("1".equals(disno))
		{
			setContentView(R.layout.park_qrcode1_3);
		}
		        	break;
        case 4:
		if("4".equals(disno))
		{
			setContentView(R.layout.park_qrcode4_4);
		}
		else if("3".equals(disno))
		{
			setContentView(R.layout.park_qrcode3_4);
		}
		else if("2".equals(disno))
		{
			setContentView(R.layout.park_qrcode2_4);
		}
		else if("1".equals(disno))
		{
			setContentView(R.layout.park_qrcode1_4);
		}
		        	break;
        }

		// Must run after setContentView, because initview looks its views up in the chosen layout.
		initview();
        // First countdown tick comes one second after creation, and each tick schedules the next
        // one.
        handler.sendEmptyMessageDelayed(refresh, 1000);  
	}
	
	/**
	 * Collects the package name of every installed package the PackageManager reports (flags 0)
	 * and checks whether packageName is among them. A null list gives false.
	 */
	public boolean isAvilible(Context context, String packageName)  
    {  
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager  
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息  
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名  
        // 从pinfo中将包名字逐一取出，压入pName list中  
        if (pinfo != null)  
        {  
            for (int i = 0; i < pinfo.size(); i++)  
            {  
                String pn = pinfo.get(i).packageName;  
                pName.add(pn);  
            }  
        }  
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE  
    }
	
	
	private void initview()
	{
		ll_background = (LinearLayout)findViewById(R.id.ll_backgroud);
		iv_qrcode = (ImageView)findViewById(R.id.image_qrcode);
		tv_timeout = (TextView)findViewById(R.id.tv_timeout);
		// The label starts at the full timeout, e.g. "显示:10秒" for a timeout of 10.
		tv_timeout.setText("显示:"+timeout+"秒");
		// QR bitmap width and height in pixels, 850 by 765 unless a disno branch below changes
		// them.
		int w = 850;
		int h = 765;
		// Each disno layout binds its own text lines: "4" binds line1, "2" binds line1 to line3,
		// and "3" and "1" bind none. The size then follows ParkingType; e.g. disno "2" gives 550
		// by 550 with ParkingType 3 and 850 by 788 with ParkingType 0.
		if("4".equals(disno))
		{
			
			tv_line1 = (MarqueeTextView)findViewById(R.id.text_line1);
			tv_line1.setText(line1);
			switch(CommonData.ParkingType)
	        {
			case 2:
				w = 450;
	            h = 450;
				break;
			case 3:
			case 4:
				w = 500;
	            h = 500;
				break;
			default:
				w = 650;
	            h = 650;
				break;
	        }

		}
		else if("3".equals(disno))
		{   
			
			switch(CommonData.ParkingType)
	        {
			case 2:
				w = 500;
	            h = 500;
				break;
			case 3:
			case 4:
				w = 550;
	            h = 550;
				break;
			default:
				w = 850;
	            h = 765;
				break;
	        }

		}
		else if("2".equals(disno))
		{
			
			tv_line1 = (MarqueeTextView)findViewById(R.id.text_line1);
			tv_line2 = (MarqueeTextView)findViewById(R.id.text_line2);
			tv_line3 = (MarqueeTextView)findViewById(R.id.text_line3);
			
			tv_line1.setText(line1);
			tv_line2.setText(line2);
			tv_line3.setText(line3);
			
			switch(CommonData.ParkingType)
	        {
			case 2:
				w = 420;
	            h = 420;
				break;
			case 3:
			case 4:
				w = 550;
	            h = 550;
				break;
			default:
				w = 850;
	            h = 788;
				break;
	        }

		}
		else if("1".equals(disno))
		{
			switch(CommonData.ParkingType)
	        {
			case 2:
				w = 450;
	            h = 450;
				break;
			case 3:
			case 4:
				w = 550;
	            h = 550;
				break;
			default:
				w = 850;
	            h = 765;
				break;
	        }

		}

		Bitmap bitmap = ZXingUtils.createQRImage(this, qrcode, w, h, false);
		iv_qrcode.setImageBitmap(bitmap);
		
		// Prefers the googleTTs package, then iflyTTS. With neither installed, speakhelper stays
		// null, the miss is logged and no audio plays.
		if(isAvilible(getApplicationContext(),CommonData.googleTTs))
		{
			speakhelper = TextToSpeechHelper.getInstance(getApplicationContext(),CommonData.googleTTs);
		}
		else if(isAvilible(getApplicationContext(),CommonData.iflyTTS))
		{
			speakhelper = TextToSpeechHelper.getInstance(getApplicationContext(),CommonData.iflyTTS);
		}
		else
		{
			VSLog.writeLog("没有安装语音引擎");
		}
		if(speakhelper != null)
		{
			speakhelper.speakText(audio,0,null);
		}
	}


	/**
	 * Created on the thread that builds the activity, so ticks run there and can update views.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case CloseWindow:
				finish();
				break;
			case refresh:
				// Clears any other queued refresh so only one countdown chain runs.
				handler.removeMessages(refresh);
				// With timeout 3, the label shows 2 after one second and 1 after two. At the third
				// tick 1-1 is 0, so the activity closes. A timeout of 1 or less closes at the
				// first tick.
				if(timeout-1 <=0)
		        {
		        	handler.sendEmptyMessage(CloseWindow);
		        }
		        else
		   	    {
		        	handler.sendEmptyMessageDelayed(refresh,1000);
		        	timeout--;
		        	tv_timeout.setText("显示:"+timeout+"秒");
		   	    }
				break;
			}
		}
	};
	

}
