/*
 * Shows a focusable popup where the user turns the password requirement on or off and types a
 * password twice, then passes the result on as JSON. showSafeSetting inflates the layout and fills
 * the controls from CommonData.isUsePwd and CommonData.pwd. It then wires the restore, back and
 * save buttons, starts a self-rescheduling idle timer and shows the window centred. Focus changes,
 * checkbox toggles and typing reset the shared close counter, so the popup stays open while in
 * use; ten ticks without a reset end in onDismiss. onDismiss tears down the window and the timer,
 * then notifies the listener, which must be set before then.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.adcmq.ADCMQTool;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

import java.util.HashMap;

/**
 * Acts as its own dismiss, focus and text listener, so every kind of user action leads to the same
 * idle-counter reset.
 */
public class SafeSetting implements PopupWindow.OnDismissListener ,OnFocusChangeListener,TextWatcher{
	Context				context;
	View                contentView;

	EditText            edt_pwd;
	EditText            edt_confim_pwd;
	TextView            tv_tips;

	private CommonEventIntf.OnSettingChange OnSettingChangelistener;

	PopupWindow			mBaseWindow=null;
	/**
	 * Idle tick counter shared by the timer and the listeners: each tick adds one and any user
	 * action sets it back to 0.
	 */
	int                    close   = 0;

	private Handler mHandler=new Handler();  //用于自定义计时，无操作一段时间后自动退出

	/**
	 * Runs once as soon as it is posted in showSafeSetting, then every 2000 ms. With no input,
	 * ticks at 0, 2, ..., 18 s raise close to 1..10, and the tick at 18 s sees 10 > 9 and closes
	 * the popup. A reset only zeroes the count and the loop keeps its own pace, so closing comes
	 * 18 to 20 s after the last action.
	 */
	private Runnable mRefreshRun = new Runnable() {
		@Override
		public void run() {
			close++;
			if (close > 9) {
				onDismiss();
			}
			else {
				if (null != mHandler) {
					// Removing first keeps at most one pending tick in the queue.
					mHandler.removeCallbacks(mRefreshRun);
					mHandler.postDelayed(mRefreshRun, 2000);
				}
			}
		}
	};

	public SafeSetting(Context context){
		this.context=context;
	}

	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange lsn) {
		OnSettingChangelistener = lsn;
	}

	public void showSafeSetting(){
		contentView = LayoutInflater.from(context).inflate(R.layout.safe_setting, null);
		// The true focusable flag lets the EditTexts inside the popup take keyboard input.
		mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);//设置动画
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());

		final CheckBox chk_pwd=(CheckBox) contentView.findViewById(R.id.chk_pwd);
		chk_pwd.setOnFocusChangeListener(this);
		final TableLayout tl_pwd=(TableLayout) contentView.findViewById(R.id.tl_pwd);
		edt_pwd=(EditText) contentView.findViewById(R.id.edt_pwd);
		edt_confim_pwd=(EditText) contentView.findViewById(R.id.edt_confim_pwd);
		//初始化数据
		if(CommonData.isUsePwd.equals("1")){
			// Only "1" checks the box and shows the password table; any other value takes the else
			// branch.
			chk_pwd.setChecked(true);
			tl_pwd.setVisibility(View.VISIBLE);
		}else{
			chk_pwd.setChecked(false);
			tl_pwd.setVisibility(View.GONE);
		}
		edt_pwd.setText(CommonData.pwd);
		edt_pwd.setOnFocusChangeListener(this);
		// Text listeners are added after setText, so filling the fields here does not count as
		// activity.
		edt_pwd.addTextChangedListener(this);
		edt_confim_pwd.setText(CommonData.pwd);
		edt_confim_pwd.setOnFocusChangeListener(this);
		edt_confim_pwd.addTextChangedListener(this);

		chk_pwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				close = 0;
				// Resets the idle count and the program-wide delay with integer division: for
				// example, delaySetupTime 100 gives 1000 / 100 * 20 = 200. delaySetupTime must not
				// be 0.
				CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
				if(!isChecked){
					tl_pwd.setVisibility(View.GONE);
				}else{
					tl_pwd.setVisibility(View.VISIBLE);
				}
			}
		});

		//恢复默认按钮
		Button btn_restore=(Button) contentView.findViewById(R.id.reset_btn);
		// Reverts the checkbox, table visibility and both fields to the stored CommonData values,
		// dropping unsaved edits. setChecked fires the checkbox listener and setText fires
		// onTextChanged, so a restore also counts as activity.
		btn_restore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonData.isUsePwd.equals("1")){
					chk_pwd.setChecked(true);
					tl_pwd.setVisibility(View.VISIBLE);
				}else{
					chk_pwd.setChecked(false);
					tl_pwd.setVisibility(View.GONE);
				}
				edt_pwd.setText(CommonData.pwd);
				edt_confim_pwd.setText(CommonData.pwd);
			}
		});

		//返回按钮
		Button btn_back=(Button) contentView.findViewById(R.id.cancel_btn);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseWindow.dismiss();
			}
		});

		//保存按钮
		Button btn_save=(Button) contentView.findViewById(R.id.save_btn);
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//保存数据
				String isUsePwd,pwd;
				// With the password enabled, the trimmed entries must match and be non-empty,
				// otherwise a toast is shown and nothing is sent. With it disabled, the first
				// field's trimmed text is sent without these checks.
				if(chk_pwd.isChecked()){
					isUsePwd="1";
					pwd =edt_pwd.getText().toString().trim();
					String confim_pwd = edt_confim_pwd.getText().toString().trim();
					if(!pwd.equals(confim_pwd)){
						Toast.makeText(context, "两次密码不一致,请重新输入", Toast.LENGTH_LONG).show();
						return;
					}
					if("".equals(pwd)){
						Toast.makeText(context, "密码能为空,请重新输入", Toast.LENGTH_LONG).show();
						return;
					}
				}else{
					isUsePwd="0";
					pwd =edt_pwd.getText().toString().trim();
				}

				String param;
				HashMap<String, Object> safeparams = new HashMap<String, Object>();
				safeparams.put("isUsePwd", isUsePwd);
				safeparams.put("pwd", pwd);
				param = ADCMQTool.map2JSON(safeparams);

				Message message = Message.obtain();
				message.what=0X2D;
				Bundle bundle = new Bundle();
				bundle.putString("msgbody", param);
				message.setData(bundle);
				// Posts the JSON body under what 0x2D to the shared CommonData.handler; the popup
				// stays open after saving.
				CommonData.handler.sendMessage(message);

				Toast.makeText(context, context.getString(R.string.saveOK), Toast.LENGTH_LONG).show();
			}
		});

		tv_tips=(TextView) contentView.findViewById(R.id.tv_tips);
		tv_tips.setText(context.getString(R.string.security));

		// Starts the idle timer; the first tick runs as soon as the main looper reaches it.
		mHandler.post(mRefreshRun);
		//设置按钮焦点变化事件，重置无操作计时
		btn_back.setOnFocusChangeListener(this);
		btn_save.setOnFocusChangeListener(this);
		btn_restore.setOnFocusChangeListener(this);

		//弹出对话框
		View rootview =LayoutInflater.from(context).inflate(R.layout.activity_main, null);
		btn_back.requestFocus();//焦点放在返回按钮上
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		// The dismiss listener is attached after showing, so each later close, whether from the
		// back button, an outside touch or the window itself, comes through onDismiss.
		mBaseWindow.setOnDismissListener(this);
	}

	/**
	 * Clears itself as the window's dismiss listener before calling dismiss, so a close started by
	 * the timer does not re-enter this method. When entered from the window's own callback, the
	 * second dismiss does nothing. Nulling mBaseWindow and mHandler makes later calls skip the
	 * teardown, but the listener call at the end runs on every call.
	 */
	@Override
	public void onDismiss() {
		if (null != mBaseWindow) {
			mBaseWindow.setOnDismissListener(null);
			mBaseWindow.dismiss();
			mBaseWindow = null;
		}
		if (null != mHandler) {
			mHandler.removeCallbacks(mRefreshRun);
			mHandler = null;
		}

		OnSettingChangelistener.onSettingChange();
	}

	//在控制的容间中显示软键盘
	private void showSoftInput(final View v){
		// Posting with no delay defers the keyboard request until the current focus change has
		// finished.
		Handler handle=new Handler();
		handle.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputMethodManager =(InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(v,0);
			};
		}, 0);
	}

	//将软键盘从控件中隐藏出来
	private  void HideSoftInput(View v,IBinder token) {
		// A null token means the view has no window, so nothing is hidden.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus change, gained or lost, on a registered view counts as activity and restarts
		// the idle count.
		close = 0;
		CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;

		//密码输入框获得焦点时显示软键盘，失去焦点时隐藏
		switch (v.getId()) {
			// Only the two password fields show or hide the keyboard; the checkbox and buttons
			// only reset the timer.
			case R.id.edt_pwd:
			case R.id.edt_confim_pwd:
				if(hasFocus){//获取焦点
					showSoftInput(v);
				}else{  //失去焦点
					HideSoftInput(v, v.getWindowToken());
				}
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change counts as activity, so typing keeps the popup open.
		close = 0;
		CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
