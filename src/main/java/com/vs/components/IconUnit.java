/*
 * Shows a network-status icon chosen from CommonData.NetType, refreshed every five seconds. The
 * constructor queues an immediate refresh, and each refresh schedules the next before updating the
 * image, so the loop runs until stop removes the pending message.
 */
package com.vs.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;

public class IconUnit {
	
	private static final int REFRESH_VIEW = 2;
	private Activity mActivity;

	private InfoItem item;
	public View mRootView;
	private Handler mHandler;

	public IconUnit(Activity activity) {
		this.mActivity = activity;
		this.item = new InfoItem();
		mHandler = new Handler() {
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
		// The message is queued now but handled only after the constructor returns and the looper
		// reaches it, so the image view is already set up by then.
		mHandler.obtainMessage(REFRESH_VIEW).sendToTarget(); 
	}

	public void stop(){
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}
	private void init() {
		mRootView = View.inflate(mActivity, R.layout.img_layout, null);
		item.Image_Iv = (ImageView) mRootView.findViewById(R.id.imgView);
	}

	private void refresh() {
		item.refreshView();
	}

	private class InfoItem {
		// 各种组件的刷新在这里进行
		
		ImageView Image_Iv;

		// 每5秒按当前网络类型刷新图标
		public void refreshView() {
			// Scheduling the next refresh first keeps the five-second loop running whichever icon
			// is chosen below.
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,5000);
			switch (CommonData.NetType) {
			case 0:
			    Image_Iv.setImageResource(R.drawable.net0);
			    break;
			case 1:
			    Image_Iv.setImageResource(R.drawable.net1);
			    break;
			case 2:
				Image_Iv.setImageResource(R.drawable.net2);
			    break;
			case 3:
			    Image_Iv.setImageResource(R.drawable.net3);
			    break;
			// Any value outside 0 to 3 shows the same icon as type 0.
			default:
			    // 其他类型
			    Image_Iv.setImageResource(R.drawable.net0);
		        break;
			}
		}
	}
}
