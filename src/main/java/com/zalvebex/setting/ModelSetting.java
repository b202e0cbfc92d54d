package com.zalvebex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.vs.components.SettingUnit;
import com.zalvebex.main.AloneSettingActivity;
import com.zalvebex.main.GuideActivity;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;
import com.zalvebex.util.SettingAdapter;
import com.zalvebex.util.SettingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings hub. showSettingWindow(type) asks for the password first when one is set
 * (CommonData.isUsePwd "1"), then opens a popup with SettingUnit's base/adv/sys buttons on top
 * and the list of settings of the chosen SettingType below (rows through SettingAdapter; the
 * row "icon" is the entry code below). A row opens its setting popup; the hub stays open under
 * it and refreshes the row states when the popup closes. The base list's network row switches
 * the list to the network settings, and its guide row starts GuideActivity for a result (request
 * GUIDE_REQUEST), which the calling activity handles; the advanced list's standalone row opens
 * the standalone (USB) settings, AloneSettingActivity. Like the other setting popups, the hub
 * closes itself after about 20 s without user activity.
 */
public class ModelSetting implements PopupWindow.OnDismissListener,
		CommonEventIntf.OnSettingChange,
		AdapterView.OnItemClickListener,
		SettingUnit.OnSetting,
		SettingUnit.OnCheckPwd
{
	// Entry codes; SettingAdapter picks the row icon from them.
	private static final int GUIDE = 0;
	private static final int STATUS = 1;
	private static final int NETWORK = 2;
	private static final int TIMING = 10;
	private static final int ALONE = 11;
	private static final int ORIENTATION = 12;
	private static final int STORAGE = 13;
	private static final int OTHER = 16;
	private static final int AUDIO = 20;
	private static final int BOOT = 21;
	private static final int SAFE = 22;
	private static final int RESTORE = 23;
	/** SettingAdapter has no icon for this code, so the row shows none. */
	private static final int LANGUAGE = 25;
	private static final int WIFI = 30;
	private static final int ETHERNET = 31;

	/** Request code the activities use for GuideActivity (see FactoryActivity.InitFirstSetting). */
	private static final int GUIDE_REQUEST = 37;

	Context context;
	PopupWindow mBaseWindow = null;
	private ListView mlistView;
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	private int mType;
	int close = 0;
	private Handler mHandler = new Handler();

	// Counts 2-second ticks without user activity; the hub closes after 10.
	private Runnable mRefreshRun = new Runnable()
	{
		public void run()
		{
			close++;
			if (close > 9)
			{
				onDismiss();
			}
			else if (mHandler != null)
			{
				mHandler.removeCallbacks(mRefreshRun);
				mHandler.postDelayed(mRefreshRun, 2000);
			}
		}
	};

	public ModelSetting(Context context)
	{
		this.context = context;
	}

	/**
	 * Opens the hub on the list of the given SettingType.
	 */
	public void showSettingWindow(int type)
	{
		if (CommonData.isUsePwd.equals("1"))
		{
			CheckPassWord checkPassWord = new CheckPassWord(context, type);
			checkPassWord.setOnSaveListener(new CheckPassWord.OnSaveListener()
			{
				@Override
				public void onSave(boolean isMatched, int CheckType)
				{
					// A wrong password leaves the prompt open for another try.
					if (isMatched)
						openWindow(CheckType);
					else
						Toast.makeText(context, "密码错误", Toast.LENGTH_SHORT).show();
				}
			});
			checkPassWord.showCheckPwdWindow();
		}
		else
		{
			openWindow(type);
		}
	}

	private void openWindow(int type)
	{
		Activity activity = (Activity) context;
		boolean portrait = context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;

		LinearLayout contentView = new LinearLayout(context);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(0xe0202020);

		SettingUnit settingUnit = new SettingUnit(activity, portrait);
		settingUnit.setOnSetting(this);
		settingUnit.setOnCheckPwd(this);
		contentView.addView(settingUnit.mRootView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mlistView = new ListView(context);
		mlistView.setDivider(new ColorDrawable(0xff606060));
		mlistView.setDividerHeight(1);
		mlistView.setOnItemClickListener(this);
		contentView.addView(mlistView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		loadItems(type);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = Math.min(dm.widthPixels, dm.heightPixels) * 2 / 3;
		mBaseWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setOutsideTouchable(true);
		// A background drawable lets outside touches and the back key close the popup.
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());

		close = 0;
		mHandler.post(mRefreshRun);
		mBaseWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		mBaseWindow.setOnDismissListener(this);
		settingUnit.getFocus();
	}

	/**
	 * Fills the list with the settings of one SettingType; the status column shows the current
	 * value where CommonData keeps one.
	 */
	private void loadItems(int type)
	{
		mType = type;
		listItems.clear();
		switch (type)
		{
			case SettingType.baseSetting:
				addItem(GUIDE, "开机向导", "");
				addItem(STATUS, context.getString(R.string.soft_info), "");
				addItem(NETWORK, "网络设置", "");
				break;
			case SettingType.advSetting:
				addItem(TIMING, context.getString(R.string.Timing_short), "");
				addItem(ALONE, context.getString(R.string.mode_alone), "");
				addItem(ORIENTATION, context.getString(R.string.Orientation), "");
				addItem(STORAGE, context.getString(R.string.Storage),
						context.getString("1".equals(CommonData.stroge) ? R.string.stroge_sd : R.string.stroge_flash));
				addItem(OTHER, context.getString(R.string.other), "");
				break;
			case SettingType.sysSetting:
				addItem(AUDIO, context.getString(R.string.Volume), CommonData.volume + "");
				addItem(BOOT, context.getString(R.string.power), "");
				addItem(SAFE, context.getString(R.string.security), CommonData.isUsePwd.equals("1") ? "开" : "关");
				addItem(RESTORE, context.getString(R.string.reset), "");
				addItem(LANGUAGE, "语言", "");
				break;
			case SettingType.netSetting:
				addItem(WIFI, "无线网络", CommonData.wifiStatus > 0 ? "开" : "关");
				addItem(ETHERNET, "有线网络", "");
				break;
			default:
				break;
		}
		// SettingAdapter sizes its state from the list when built, so each load gets a new one.
		mlistView.setAdapter(new SettingAdapter(context, listItems));
	}

	private void addItem(int code, String name, String status)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("icon", code);
		map.put("name", name);
		map.put("status", status);
		listItems.add(map);
	}

	private void resetIdle()
	{
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		resetIdle();
		int code = (Integer) listItems.get(position).get("icon");
		switch (code)
		{
			case GUIDE:
				onDismiss();
				((Activity) context).startActivityForResult(new Intent(context, GuideActivity.class), GUIDE_REQUEST);
				return;
			case NETWORK:
				loadItems(SettingType.netSetting);
				return;
			case ALONE:
				onDismiss();
				context.startActivity(new Intent(context, AloneSettingActivity.class));
				return;
			default:
				break;
		}
		// The idle timer waits while a setting popup is open; onSettingChange restarts it.
		if (mHandler != null)
			mHandler.removeCallbacks(mRefreshRun);
		switch (code)
		{
			case STATUS:
			{
				SoftInfoSetting setting = new SoftInfoSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showSoftInfoSetting();
				break;
			}
			case TIMING:
			{
				TimingSetting setting = new TimingSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showTimingSetting();
				break;
			}
			case ORIENTATION:
			{
				OrientationSetting setting = new OrientationSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showOrientationSetting();
				break;
			}
			case STORAGE:
			{
				StrogeSetting setting = new StrogeSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showStrogeSetting();
				break;
			}
			case OTHER:
			{
				OtherSetting setting = new OtherSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showOtherSetting();
				break;
			}
			case AUDIO:
			{
				AudioSetting setting = new AudioSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showAudioSetting();
				break;
			}
			case BOOT:
			{
				BootSetting setting = new BootSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showBootSetting();
				break;
			}
			case SAFE:
			{
				SafeSetting setting = new SafeSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showSafeSetting();
				break;
			}
			case RESTORE:
			{
				RestoreSetting setting = new RestoreSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showRestoreSetting();
				break;
			}
			case LANGUAGE:
			{
				LanguageSetting setting = new LanguageSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showLanguageSetting();
				break;
			}
			case WIFI:
			{
				WifiSetting setting = new WifiSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showWifiSetting();
				break;
			}
			case ETHERNET:
			{
				EthernetSetting setting = new EthernetSetting(context);
				setting.setOnSettingChangelistener(this);
				setting.showeThernetSetting();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * A category button (1 base, 2 adv, 3 sys) switches the list.
	 */
	@Override
	public void onCheckPwd(int value)
	{
		resetIdle();
		switch (value)
		{
			case 1:
				loadItems(SettingType.baseSetting);
				break;
			case 2:
				loadItems(SettingType.advSetting);
				break;
			case 3:
				loadItems(SettingType.sysSetting);
				break;
			default:
				break;
		}
	}

	@Override
	public void onSetting()
	{
		resetIdle();
	}

	/**
	 * A setting popup has closed: show the new states and restart the idle timer.
	 */
	@Override
	public void onSettingChange()
	{
		if (mBaseWindow == null || mHandler == null)
			return;
		resetIdle();
		loadItems(mType);
		mHandler.removeCallbacks(mRefreshRun);
		mHandler.post(mRefreshRun);
	}

	@Override
	public void onDismiss()
	{
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mRefreshRun);
			mHandler = null;
		}
		if (mBaseWindow != null)
		{
			PopupWindow window = mBaseWindow;
			mBaseWindow = null;
			window.dismiss();
		}
	}
}
