/*
 * Shows a focusable popup where the user picks a power-on time, a power-off time and a set of
 * weekdays, then hands two PowerItem records to the OnSaveListener. showTimingAdd builds the
 * window and starts a self-reposting timer. Every focus change or time-picker change sets close
 * back to 0, so the popup closes itself only after a stretch without interaction. A close by
 * button, timer or window dismissal ends in onDismiss, which stops the timer, notifies
 * OnSettingChangelistener and drops both callbacks, so setOnSettingChangelistener must be called
 * before the window can close.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;
import com.zalvebex.util.TimePickerLayout;

public class TimingAdd implements android.widget.PopupWindow.OnDismissListener,
View.OnFocusChangeListener, CommonEventIntf.OnSettingChange {
	PopupWindow mBaseWindow = null;

	Context context;

	View contentView;

	/*定时*/
	private TimePickerLayout mOnTimePickerLayout;
	private TimePickerLayout mOffTimePickerLayout;
	private OnSettingListener mOnSettingListener;

	private OnSaveListener mOnSaveListener;
	/*星期复选按钮*/
	private CheckBox mWeekCheckBoxArray[] = new CheckBox[7];

	// 提示
	TextView tv_tips;

	/**
	 * Counts timer runs since the last interaction; focus and picker callbacks set it back to 0.
	 */
	int close = 0;

	private Handler mHandler = new Handler();

	/**
	 * Runs once right away from showTimingAdd, then every 2000 ms. The first run makes close 1, so
	 * without interaction close reaches 10 on the tenth run, about 18 seconds after opening, and
	 * the popup closes.
	 */
	private Runnable mRefreshRun = new Runnable() {
		public void run() {
			close++;

			if (close > 9) { // 超时自动关闭
				onDismiss();
			} else {
				// onDismiss sets mHandler to null, so this check stops rescheduling once the
				// window is gone. removeCallbacks before postDelayed keeps at most one run
				// pending.
				if (mHandler != null) {
					mHandler.removeCallbacks(mRefreshRun);
					mHandler.postDelayed(mRefreshRun, 2000);
				}
			}
		}
	};

	public TimingAdd(Context context) {
		this.context = context;
	}

	private CommonEventIntf.OnSettingChange OnSettingChangelistener;

	// 隐藏布局监听
	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange l) {
		OnSettingChangelistener = l;
	}


	// 界面显示
	public void showTimingAdd() {
		// 加载布局
		contentView = LayoutInflater.from(context).inflate(R.layout.timing_setting_add, null);

		// The true argument makes the popup focusable, so it takes the key focus that the focus
		// listeners below depend on.
		mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());
		/* 初始化开机时间选择*/
		mOnTimePickerLayout = (TimePickerLayout) contentView.findViewById(R.id.onTimePickerLayout);
		// Both pickers report edits through onSettingChange, which restarts the timeout.
		mOnTimePickerLayout.setOnSettingChangelistener(this);
		/* 初始化关机时间选择*/
		mOffTimePickerLayout = (TimePickerLayout) contentView.findViewById(R.id.offTimePickerLayout);
		mOffTimePickerLayout.setOnSettingChangelistener(this);
		/* 初始化星期选择复选按钮，id从第2个*/
		ViewGroup checkGroup = (ViewGroup) contentView.findViewById(R.id.weekCheckBoxGroup);
		// The seven boxes are the group's children at indexes 2 through 8, so the first two
		// children are skipped. Array index i is the weekday position that save turns into a flag
		// digit.
		for (int i = 0; i < mWeekCheckBoxArray.length; i++) {
			mWeekCheckBoxArray[i] = (CheckBox) checkGroup.getChildAt(i + 2);
			mWeekCheckBoxArray[i].setOnFocusChangeListener(this);
		}
		contentView.findViewById(R.id.selectAll).setOnFocusChangeListener(this);
		/* 初始化星期选择全选按钮*/
		contentView.findViewById(R.id.selectAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The select-all view keeps its own selected state as a toggle. Each click flips
				// that state and sets all seven boxes to match, whatever their individual states
				// were.
				if (v.isSelected()) {
					v.setSelected(false);
					for (CheckBox checkBox : mWeekCheckBoxArray) {
						checkBox.setChecked(false);
					}
				} else {
					v.setSelected(true);
					for (CheckBox checkBox : mWeekCheckBoxArray) {
						checkBox.setChecked(true);
					}
				}

			}
		});

		// 恢复
		Button btn_restore = (Button) contentView.findViewById(R.id.reset_btn);
		btn_restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}

		});
		// 关闭
		Button btn_back = (Button) contentView.findViewById(R.id.cancel_btn);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseWindow.dismiss();
			}
		});
		// 保存
		Button btn_save = (Button) contentView.findViewById(R.id.save_btn);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		tv_tips = (TextView) contentView.findViewById(R.id.tv_tips);
		tv_tips.setText(context.getString(R.string.add1));

		// Starts the timeout timer; its first run happens immediately.
		mHandler.post(mRefreshRun);
		
		btn_back.setOnFocusChangeListener(this);
		btn_save.setOnFocusChangeListener(this);
		btn_restore.setOnFocusChangeListener(this);
		
		// A freshly inflated activity_main view serves only as the anchor passed to
		// showAtLocation.
		View rootview = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
		btn_back.requestFocus();
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		// The dismiss listener is attached after showing, so any later dismissal of the window
		// runs onDismiss.
		mBaseWindow.setOnDismissListener(this);
	}
	/*执行保存操作*/
	private void save() {
		// Without a save listener nothing is built and the window just closes.
		if (mOnSaveListener != null) {
			Boolean bsave = false;

			TimingSetting.PowerItem onItem = new TimingSetting.PowerItem();
			onItem.setType(1);
			TimingSetting.PowerItem offItem = new TimingSetting.PowerItem();
			onItem.setType(0);
			/*格式化星期标志位*/
			int weekFlag = 0;
			// Each checked box i adds 16^i, giving one hex digit per weekday. For example, boxes 0
			// and 2 checked give 1 + 256 = 257, stored as the decimal string "257". bsave records
			// whether any box was checked.
			for (int i = 0; i < mWeekCheckBoxArray.length; i++) {
				if (mWeekCheckBoxArray[i].isChecked()) {
					weekFlag |= (int) Math.pow(16, i);
					bsave = true;
				}
			}
			
			// With no weekday checked, a message is shown and the popup stays open for another
			// try.
			if(!bsave) {
				Toast.makeText(context, context.getText(R.string.empty_error), Toast.LENGTH_LONG).show();
				return;	
			}
			/*保存开机数据*/
			onItem.setDate(weekFlag + "");
			onItem.setType(1);
			onItem.setTime(mOnTimePickerLayout.getTime());
			/*保存关机数据*/
			offItem.setTime(mOffTimePickerLayout.getTime());
			offItem.setDate(onItem.getDate());
			/*格式化字符串*/
			onItem.setPowerTimeStr(weekFlag + "_1_" + onItem.getTime());
			offItem.setPowerTimeStr(weekFlag + "_0_" + offItem.getTime());
			offItem.setType(0);

			//回调
			mOnSaveListener.onSave(onItem, offItem);

		}
		// Dismissing runs onDismiss through the dismiss listener.
		mBaseWindow.dismiss();
	}

	// 界面销毁
	@Override
	public void onDismiss() {
		if (mBaseWindow != null) {
			// The listener is removed before dismiss so that a direct call from the timer does not
			// run onDismiss a second time. mBaseWindow is null afterwards, so a repeated call
			// skips this block.
			mBaseWindow.setOnDismissListener(null);
			mBaseWindow.dismiss();
			mBaseWindow = null;
		}

		// Stops the timer; the null check in the runnable then prevents any rescheduling.
		if (mHandler != null) {
			mHandler.removeCallbacks(mRefreshRun);
			mHandler = null;
		}
		// Runs on every close, and throws NullPointerException if no listener was set. In
		// TimingSetting this listener is the parent window itself, which restarts its own timeout.
		OnSettingChangelistener.onSettingChange();

		// Dropping both callbacks means nothing reaches the parent after the popup has closed.
		mOnSettingListener = null;
		mOnSaveListener = null;


	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus gain or loss restarts the timeout count. It also resets the shared
		// CommonData.delayFinishProgram to 20 × (1000 / delaySetupTime) using integer division;
		// for example, a delaySetupTime of 300 gives 3 × 20 = 60. A delaySetupTime of 0 throws
		// ArithmeticException.
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
	}

	@Override
	public void onSettingChange() {
		// Picker changes reset the same counters, then forward to mOnSettingListener so the parent
		// can reset its own timeout.
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;

		if (this.mOnSettingListener != null) {
			mOnSettingListener.onSetting();
		}

	}

	/**
	 * 保存监听
	 */
	public void setOnSaveListener(OnSaveListener l) {
		this.mOnSaveListener = l;
	}
	/**
	 * 保存回调接口
	 */
	public static interface OnSaveListener {
		/**
		 * 回调函数
		 * @param onItem 开机数据
		 * @param offItem 关机数据
		 */
		public void onSave(TimingSetting.PowerItem onItem, TimingSetting.PowerItem offItem);
	}
	/**
	 * 增加对象点击更新
	 */
	public void setOnSettingListener(OnSettingListener onSettingListener) {
		this.mOnSettingListener = onSettingListener;
	}
	/**
	 * 更新回调接口
	 */
	public static interface OnSettingListener {
		/**
		 * 更新控件调用函数
		 */
		public void onSetting();
	}


}
