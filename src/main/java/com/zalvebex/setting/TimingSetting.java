/*
 * Shows a popup listing the stored power-on and power-off entries, parsed from the caret-separated
 * string CommonData.timing. From it the user can add entries through TimingAdd, clear the list,
 * reload it, and save it. Edits change only listItems and set isEdit. Save joins the list back
 * into one string, hands it to CommonData.timeTool.initTime, rebuilds the list from that string
 * and posts it to CommonData.handler. Like TimingAdd, it runs a 2-second timer that closes the
 * window after about 38 seconds without focus, selection, click or picker activity. Its close path
 * calls OnSettingChangelistener, which must be set first.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;
import com.zalvebex.util.TimingAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimingSetting implements android.widget.PopupWindow.OnDismissListener,
View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, CommonEventIntf.OnSettingChange {
	PopupWindow mBaseWindow = null;

	Context context;

	View contentView;

	/**
	 * Passed to the adapter once and afterwards changed only in place, with each change followed
	 * by notifyDataSetChanged.
	 */
	private List<PowerItem> listItems;

	private ListView lv_timing;

	private TimingAdapter lv_TimingAdapter;

	// 提示
	TextView tv_tips;

	/**
	 * Replaced with a new popup on every Add click.
	 */
	TimingAdd tma = null;

	int close = 0;

	/**
	 * True after an add or a clear, false after a restore or a save. Save does nothing while it is
	 * false.
	 */
	private boolean isEdit = false;

	private Handler mHandler = new Handler();

	/**
	 * Same scheme as in TimingAdd, but the window closes when close reaches 20 on the twentieth
	 * run, about 38 seconds without interaction.
	 */
	private Runnable mRefreshRun = new Runnable() {
		public void run() {
			close++;

			if (close > 19) { // 超时自动关闭
				onDismiss();
			} else {
				if (mHandler != null) {
					mHandler.removeCallbacks(mRefreshRun);
					mHandler.postDelayed(mRefreshRun, 2000);
				}
			}
		}
	};

	public TimingSetting(Context context) {
		this.context = context;
	}

	private CommonEventIntf.OnSettingChange OnSettingChangelistener;

	// 隐藏布局监听
	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange l) {
		OnSettingChangelistener = l;
	}


	// 界面显示
	public void showTimingSetting() {
		// Each showing starts unedited, so Save is inert until the user adds or clears.
		isEdit = false;
		// 加载布局
		contentView = LayoutInflater.from(context).inflate(R.layout.timing_setting, null);

		mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());
		// The stored entries are parsed and ordered by time before the adapter first sees them.
		listItems = getTimingItem(CommonData.timing);
		SortList(listItems);
		lv_timing = (ListView) contentView.findViewById(R.id.lv_timing);
		lv_TimingAdapter = new TimingAdapter(context, listItems);
		lv_timing.setAdapter(lv_TimingAdapter);
		//添加定时
		Button add = (Button) contentView.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each Add click creates a new TimingAdd. Its saved pair is appended, the whole
				// list is re-sorted by time and the adapter refreshed. Picker activity there
				// resets this window's timeout, and its close calls onSettingChange here, which
				// resets it too.
				tma = new TimingAdd(context);

				tma.setOnSaveListener(new TimingAdd.OnSaveListener() {

					@Override
					public void onSave(PowerItem onItem, PowerItem offItem) {
						isEdit = true;
						listItems.add(onItem);
						listItems.add(offItem);
						SortList(listItems);
						lv_TimingAdapter.notifyDataSetChanged();
					}
				});

				tma.setOnSettingListener(new TimingAdd.OnSettingListener() {

					@Override
					public void onSetting() {
						close = 0;
						CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
					}
				});
				tma.setOnSettingChangelistener(TimingSetting.this);
				tma.showTimingAdd();
			}


		});
		// 取消
		Button empty = (Button) contentView.findViewById(R.id.empty); 
		/*取消定时*/
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the list as edited so that saving an empty list writes an empty string.
				isEdit = true;
				listItems.clear();
				lv_TimingAdapter.notifyDataSetChanged();
			}
		});
		// 恢复
		Button btn_restore = (Button) contentView.findViewById(R.id.reset_btn);
		/*恢复已保存的定时*/
		btn_restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards unsaved edits by reloading from CommonData.timing. The reloaded list
				// keeps the stored order, since SortList is not called here, and Save stays inert
				// until the next edit.
				isEdit = false;
				listItems.clear();
				listItems.addAll(getTimingItem(CommonData.timing));
				lv_TimingAdapter.notifyDataSetChanged();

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
				// Joins each record with ^ placed only between entries. For example, records a and
				// b give "a^b", and an empty list gives "".
				if (isEdit) {
					isEdit = false;
					String timing = "";
					for (int i = 0; i < listItems.size(); i++) {
						if (!timing.equals("")) {
							timing += "^";
						}
						timing += listItems.get(i).getPowerTimeStr();
					}
					/*刷新定时数据*/
					CommonData.timeTool.initTime(timing);
					listItems.clear();
					listItems.addAll(getTimingItem(timing));
					lv_TimingAdapter.notifyDataSetChanged();
					// The joined string travels to CommonData.handler as message code 8 under the
					// key "msgbody"; the receiver must use the same code and key.
					Message message = Message.obtain();
					message.what = 8;
					Bundle bundle = new Bundle();
					bundle.putString("msgbody", timing);
					message.setData(bundle);
					CommonData.handler.sendMessage(message);
				}
			}


		});

		tv_tips = (TextView) contentView.findViewById(R.id.tv_tips);
		tv_tips.setText(context.getString(R.string.Timing_short));

		// Starts the timeout timer; its first run happens immediately.
		mHandler.post(mRefreshRun);

		add.setOnFocusChangeListener(this);
		empty.setOnFocusChangeListener(this);
		// List clicks and selection moves also restart the timeout.
		lv_timing.setOnItemClickListener(this);
		lv_timing.setOnItemSelectedListener(this);
		btn_back.setOnFocusChangeListener(this);
		btn_save.setOnFocusChangeListener(this);
		btn_restore.setOnFocusChangeListener(this);
		
		View rootview = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
		btn_back.requestFocus();
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		mBaseWindow.setOnDismissListener(this);
	}

	/**
	 * One schedule entry. powerTimeStr holds the whole date_type_time record, date the weekday
	 * flag text, time the text used for sorting, and type is 1 for power-on and 0 for power-off,
	 * as TimingAdd sets them.
	 */
	public static class PowerItem {
		private String powerTimeStr;

		public String getPowerTimeStr() {
			return powerTimeStr;
		}

		public void setPowerTimeStr(String powerTimeStr) {
			this.powerTimeStr = powerTimeStr;
		}

		private String time;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		private String date = "";

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}	

	/**
	 * Splits on ^ into records and each record on _ into date, type and time. For example,
	 * "257_1_a^257_0_b" yields two items, the first with date "257", type 1 and time "a". An empty
	 * string gives an empty list. A record with fewer than three fields throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric type throws NumberFormatException.
	 */
	private List<PowerItem> getTimingItem(String timingStr) {
		List<PowerItem> listItems = new ArrayList<PowerItem>();
		if (!timingStr.equals("")) {
			String[] timingItems = timingStr.split("\\^");
			for (int i = 0; i < timingItems.length; i++) {
				String[] TimingItem = timingItems[i].split("\\_");
				PowerItem PI = new PowerItem();
				PI.time = TimingItem[2];
				PI.powerTimeStr = timingItems[i];
				PI.date = TimingItem[0];
				PI.type = Integer.parseInt(TimingItem[1]);

				listItems.add(PI);
			}
		}
		return listItems;
	}

	/**
	 * Orders by the time text with String.compareTo, character by character rather than
	 * numerically. Items with equal time keep their relative order because Collections.sort is
	 * stable.
	 */
	private void SortList(List<PowerItem> list) {
		Collections.sort(list, new Comparator<PowerItem>() {
			public int compare(PowerItem arg0, PowerItem arg1) {
				return arg0.getTime().compareTo(arg1.getTime());
			}
		});
	}
	// 界面销毁
	@Override
	public void onDismiss() {
		// The listener is removed before dismiss so that the timer's direct call does not re-enter
		// here; nulling the window makes repeat calls skip this block.
		if (mBaseWindow != null) {
			mBaseWindow.setOnDismissListener(null);
			mBaseWindow.dismiss();
			mBaseWindow = null;

		}
		if (mHandler != null) {
			mHandler.removeCallbacks(mRefreshRun);
			mHandler = null;
		}

		// Runs on every close, and throws NullPointerException if no listener was set.
		OnSettingChangelistener.onSettingChange();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Restarts the timeout and resets CommonData.delayFinishProgram with the same integer
		// formula as TimingAdd.
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Moving the list selection counts as activity.
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicking a list row counts as activity.
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
	}

	@Override
	public void onSettingChange() {
		// Called when a TimingAdd popup opened from here closes, so returning from it restarts
		// this window's timeout.
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;

	}


}
