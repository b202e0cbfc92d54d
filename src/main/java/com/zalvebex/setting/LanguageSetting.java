/*
 * Shows a popup for choosing among Simplified Chinese, Traditional Chinese and English,
 * preselected from the default Locale. Save broadcasts the chosen tag ("zh_CN", "zh_TW" or "en")
 * without closing the popup; cancel, an outside touch or the idle timer close it. A 2-second loop
 * counts idle ticks, which focus changes reset, and dismisses the popup after ten, after which the
 * OnSettingChange listener is notified.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

import java.util.Locale;

public class LanguageSetting implements OnDismissListener, OnFocusChangeListener{
	PopupWindow mBaseWindow=null;
	Context context;
	RadioButton rb_zh, rb_us, rb_tw;
	View contentView;
	int close = 0;

	private CommonEventIntf.OnSettingChange OnSettingChangelistener;

	public LanguageSetting(Context context)
	{
		this.context=context;
	}

	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange listener) {
		this.OnSettingChangelistener = listener;
	}

	private Handler mHandler = new Handler();

	public void showLanguageSetting()
	{

		contentView=LayoutInflater.from(context).inflate(R.layout.language_setting, null);

		mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setFocusable(true);
		mBaseWindow.setOutsideTouchable(true);  
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());  
		rb_zh = (RadioButton)contentView.findViewById(R.id.rb_zh);
		rb_zh.setOnFocusChangeListener(this);
		rb_us = (RadioButton)contentView.findViewById(R.id.rb_us);
		rb_us.setOnFocusChangeListener(this);
		rb_tw = (RadioButton)contentView.findViewById(R.id.rb_zh_TW);
		rb_tw.setOnFocusChangeListener(this);
		Locale locale = Locale.getDefault();
		// A zh locale whose country is neither CN nor TW, such as zh_HK, leaves every button
		// unchecked here.
		if(locale.getLanguage().equals("zh"))
		{
			if(locale.getCountry().equals("CN"))
				rb_zh.setChecked(true);
			else if(locale.getCountry().equals("TW"))
				rb_tw.setChecked(true);
		}
		else {
			rb_us.setChecked(true);
		}

		Button btn_restore = (Button)contentView.findViewById(R.id.reset_btn);
		btn_restore.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reuses the locale read when the popup opened. Unlike the initial selection, any
				// zh country other than CN checks the TW button.
				if(locale.getLanguage().equals("zh"))
				{
					if(locale.getCountry().equals("CN"))
						rb_zh.setChecked(true);
					else 
						rb_tw.setChecked(true);
				}
				else {
					rb_us.setChecked(true);
				}
			}
		});

		Button btn_back = (Button)contentView.findViewById(R.id.cancel_btn);
		btn_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mBaseWindow.dismiss();
			}
		});

		Button btn_save = (Button)contentView.findViewById(R.id.save_btn);
		btn_save.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Falls back to "zh_CN" when neither TW nor US is checked, including when no
				// button is checked at all.
				String language = "zh_CN";
				if(rb_tw.isChecked())
					language = "zh_TW";
				else if(rb_us.isChecked())
					language = "en";
				Intent intent=new Intent("com.vsservice.LANGUAGE");
				intent.putExtra("change_language", language);
				context.sendBroadcast(intent);
			}
		});
		mHandler.post(mRefreshRun);
		btn_back.setOnFocusChangeListener(this);
		btn_save.setOnFocusChangeListener(this);
		btn_restore.setOnFocusChangeListener(this);
		View rootview =  LayoutInflater.from(context).inflate(R.layout.activity_main, null); 
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0); 
        mBaseWindow.setOnDismissListener(this);
	}
	private Runnable mRefreshRun = new Runnable() {
		@Override
		public void run() {
			close++;
			if(close > 9)
				onDismiss();
			else {
				if (mHandler != null) {
					// Removing before reposting keeps at most one tick pending. With the first
					// tick immediate, ten idle ticks take about 18 s.
					mHandler.removeCallbacks(mRefreshRun);
					mHandler.postDelayed(mRefreshRun, 2000);
				}
			}
		}
	};
	@Override
	public void onDismiss() {
        // The field is nulled before dismissing, so the re-entrant call skips this block and goes
        // straight to cleanup; the listener is notified once per dismiss through this path.
        if(mBaseWindow != null)
        {
        	PopupWindow window = mBaseWindow;
            mBaseWindow = null;
            if(window.isShowing())
            {
            	// The dismiss listener calls back into onDismiss, which finishes the cleanup.
            	window.dismiss();
            	return;
            }
        }

        if(mHandler != null)
        {
        	mHandler.removeCallbacks(mRefreshRun);
        	// Once mHandler is null, mRefreshRun's null check stops it from rescheduling itself.
        	mHandler = null;
        }
        
        OnSettingChangelistener.onSettingChange();
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		close = 0;
		// Resets the idle count and recomputes delayFinishProgram with integer division; for
		// example, a delaySetupTime of 100 gives 1000/100*20 = 200.
		CommonData.delayFinishProgram = 1000/CommonData.delaySetupTime*20;

	}
}
