/*
 * Shows a password popup and reports to an OnSaveListener whether the typed text matches
 * CommonData.pwd, along with the CheckType given at construction. A match closes the popup before
 * notifying the listener; a mismatch notifies it but leaves the popup open for another try. The
 * password field shows the soft keyboard when it gains focus and hides it when it loses focus.
 * setOnSaveListener must be called before the save button is pressed, because the listener is used
 * without a null check.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;

public class CheckPassWord implements PopupWindow.OnDismissListener,
		OnFocusChangeListener {

	View contentView;
	PopupWindow mBaseWindow = null;
	Context context;
	/**
	 * Not interpreted here; it is only passed back unchanged in each onSave call.
	 */
	private int CheckType;
	EditText edt_input_pwd;
	
	private OnSaveListener mOnSaveListener;

	public CheckPassWord(Context context, int CheckType) {
		
		this.context = context;
		this.CheckType = CheckType;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			showSoftInput(v);
		} else {
			HideSoftInput(v, v.getWindowToken());
		}
	}

	private void showSoftInput(final View v) {
		Handler handle = new Handler();

		// A zero delay still defers the request to a later pass of the message loop instead of
		// running it inside the focus callback.
		handle.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(v, 0);
			}
		}, 0);
	}

	private void HideSoftInput(View v, IBinder token) {
		// A null token means the view has no window, so there is nothing to hide.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showCheckPwdWindow() {

		contentView = LayoutInflater.from(context).inflate(R.layout.check_pwd2,
				null);
		mBaseWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());

		final Button btn_back = (Button) contentView
				.findViewById(R.id.cancel_btn);
		final Button btn_save = (Button) contentView
				.findViewById(R.id.save_btn);
		edt_input_pwd = (EditText) contentView
				.findViewById(R.id.edt_input_pwd);
		
		edt_input_pwd.setOnFocusChangeListener(this);

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mBaseWindow.dismiss();
			}
		});

		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The comparison is exact and case-sensitive with no trimming, so "abc " does not
				// match "abc".
				if (edt_input_pwd.getText().toString().equals(CommonData.pwd)) {
					mBaseWindow.dismiss();
					mOnSaveListener.onSave(true, CheckType);
				} else {
					mOnSaveListener.onSave(false, CheckType);
				}
			}
		});

		// Focus starts on cancel, so the keyboard appears only once the password field takes
		// focus.
		btn_back.requestFocus();

		View rootview = LayoutInflater.from(context).inflate(
				R.layout.activity_main, null);

		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

	}
	
	@Override
	public void onDismiss() {

		if (mBaseWindow != null) {
			mBaseWindow = null;
		}
	}

	public void setOnSaveListener(OnSaveListener l) {
		this.mOnSaveListener = l;
	}

	public interface OnSaveListener {
		public void onSave(boolean isMatched, int CheckType);
	}
}
