/*
 * Shows a volume popup whose seek bar is preset from the shared volume value, and on save posts
 * the chosen volume, scaled back up by ten, as message code 15 to the shared handler. A
 * self-reposting runnable counts idle two-second ticks and dismisses the popup once the count
 * passes nine. Focus changes and seek bar movement reset that count. Every dismissal, whether from
 * the cancel button, an outside touch or the timer, runs onDismiss, which tears down the window
 * and timer and then notifies the settings-change listener.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

public class AudioSetting implements PopupWindow.OnDismissListener,
		OnFocusChangeListener {

	Context context;
	View contentView;
	PopupWindow mBaseWindow = null;
	/**
	 * Idle tick counter, set back to zero by any interaction and incremented every two seconds by
	 * mRefreshRun.
	 */
	int close = 0;
	TextView tv_tips;

	private CommonEventIntf.OnSettingChange OnSettingChangelistener;
	private Handler mHandler = new Handler();

	// 无操作一段时间后自动关闭窗口
	private Runnable mRefreshRun = new Runnable() {

		@Override
		public void run() {
			close++;
			// The first tick is posted immediately at show time, so the counter reaches 10 on the
			// tick at about 18 seconds (ticks at 0, 2, ..., 18 s), and the window closes after
			// roughly 18 idle seconds.
			if (close > 9) {
				onDismiss();
			} else {
				// A null handler means onDismiss already ran, which stops the rescheduling.
				if (mHandler != null) {
					mHandler.removeCallbacks(mRefreshRun);
					mHandler.postDelayed(mRefreshRun, 2000);
				}
			}
		}
	};

	public void setOnSettingChangelistener(
			CommonEventIntf.OnSettingChange onSettingChangelistener) {
		OnSettingChangelistener = onSettingChangelistener;
	}

	public AudioSetting(Context context) {
		this.context = context;
	}

	public void showAudioSetting() {

		contentView = LayoutInflater.from(context).inflate(
				R.layout.audio_setting, null);
		mBaseWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());

		final SeekBar seekbar_audio = ((SeekBar) contentView
				.findViewById(R.id.seekbar_audio));
		// The bar works in tens: a volume of 75 shows as 7, and saving it unchanged sends 70,
		// because integer division drops the remainder.
		seekbar_audio.setProgress(CommonData.volume / 10);

		final Button btn_restore = (Button) contentView
				.findViewById(R.id.reset_btn);
		btn_restore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		final Button btn_back = (Button) contentView
				.findViewById(R.id.cancel_btn);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaseWindow.dismiss();
			}
		});
		final Button btn_save = (Button) contentView
				.findViewById(R.id.save_btn);
		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Message message = Message.obtain();
				message.what = 15;
				Bundle bundle = new Bundle();
				bundle.putString("msgbody", ""
						+ seekbar_audio.getProgress() * 10);
				message.setData(bundle);
				CommonData.handler.sendMessage(message);
			}
		});
		
		mHandler.post(mRefreshRun);

		seekbar_audio.setOnFocusChangeListener(this);
		seekbar_audio.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				close = 0;
				// The division runs before the multiplication: a delaySetupTime of 100 gives
				// 1000/100*20 = 200, a value above 1000 gives 0, and 0 throws ArithmeticException.
				CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
			}
		});
		
		tv_tips = ((TextView) contentView.findViewById(R.id.tv_tips));
		tv_tips.setText(context.getString(R.string.Volume));

		btn_back.setOnFocusChangeListener(this);

		btn_save.setOnFocusChangeListener(this);

		btn_restore.setOnFocusChangeListener(this);

		View rootview = LayoutInflater.from(context).inflate(
				R.layout.activity_main, null);

		btn_back.requestFocus();
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		// Registered after showing, so that cancel, outside touches and the timer all funnel
		// through onDismiss.
		mBaseWindow.setOnDismissListener(this);

	}

	@Override
	public void onDismiss() {

		if (mBaseWindow != null) {
			// Unhooking the listener before dismiss keeps the PopupWindow from calling back into
			// onDismiss.
			mBaseWindow.setOnDismissListener(null);
			mBaseWindow.dismiss();
			mBaseWindow = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacks(mRefreshRun);
			mHandler = null;
		}
		// Called with no null check, so setOnSettingChangelistener must be called before the popup
		// closes.
		OnSettingChangelistener.onSettingChange();

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		close = 0;
		CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
	}

}
