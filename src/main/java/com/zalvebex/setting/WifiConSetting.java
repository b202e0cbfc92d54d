/*
 * Shows a centred popup for joining one scanned Wi-Fi network, with its name, signal label,
 * security label and a password field. On connect it chooses a cipher type from the scan
 * capabilities and hands the SSID, trimmed password and type to WifiAdmin. A handler runs a
 * ticking runnable that closes the popup after about eighteen seconds with no interaction. Every
 * focus change, checkbox toggle, text edit or connect press resets the shared counter `close` and
 * the global CommonData.delayFinishProgram. Dismissal by any path goes through onDismiss, which
 * stops the ticking and notifies the registered listener.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.tl.wifi.WifiAdmin;
import com.zalvebex.tl.wifi.WifiConnectUtils;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

import java.util.List;

public class WifiConSetting implements PopupWindow.OnDismissListener,
        View.OnFocusChangeListener, CommonEventIntf.OnSettingChange, TextWatcher {

    private List<ScanResult> mWifiList;
    private ListView mlistView;
    View contentView;
    Context context;
    PopupWindow mBaseWindow = null;
    TextView tv_Wifi_label;
    private String TAG = "WifiSetting";
    /**
     * Idle ticks counted by mRefreshRun; each user action resets it to 0, and the popup closes
     * once it exceeds 9.
     */
    int close = 0;
    protected WifiAdmin mWifiAdmin;

    /**
     * Invoked unconditionally from onDismiss, so it must be set before the popup can close.
     */
    private CommonEventIntf.OnSettingChange OnSettingChangelistener;

    public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange listener) {
        OnSettingChangelistener = listener;
    }

    public WifiConSetting(Context context) {
        this.context = context;
        mWifiAdmin = WifiAdmin.getInstance(context);
    }

    /**
     * Builds a fresh PopupWindow on each call; the window is focusable so the password field can
     * receive keyboard input.
     */
    public void showWifiConSetting(final ScanResult scanResult) {
        final ScanResult capturedResult = scanResult;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.view_wifi_conn, null);
        mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mBaseWindow.setAnimationStyle(R.style.AnimHead);
        mBaseWindow.setContentView(contentView);
        mBaseWindow.setOutsideTouchable(true);
        // A background drawable is set alongside setOutsideTouchable(true) so that touches outside
        // the popup can dismiss it.
        mBaseWindow.setBackgroundDrawable(new BitmapDrawable());
        final TextView txtWifiName = (TextView) contentView
                .findViewById(R.id.txt_wifi_name);
        final TextView txtSinglStrength = (TextView) contentView
                .findViewById(R.id.txt_signal_strength);
        final TextView txtSecurityLevel = (TextView) contentView
                .findViewById(R.id.txt_security_level);
        final EditText edtPassword = (EditText) contentView
                .findViewById(R.id.edt_password);
        edtPassword.setOnFocusChangeListener(this);
        edtPassword.addTextChangedListener(this);
        CheckBox cbxShowPass = (CheckBox) contentView
                .findViewById(R.id.cbx_show_pass);
        Button txtBtnCancel = (Button) contentView
                .findViewById(R.id.txt_btn_cancel);
        // The buttons register the focus listener only so that moving focus onto them resets the
        // idle counter; onFocusChange acts on nothing else for them.
        txtBtnCancel.setOnFocusChangeListener(this);
        Button txtBtnConn = (Button) contentView
                .findViewById(R.id.txt_btn_connect);
        txtBtnConn.setOnFocusChangeListener(this);
        cbxShowPass
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        close = 0;
                        // Integer arithmetic with division first: a delaySetupTime of 50 gives
                        // 1000/50*20 = 400.
                        CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
                        if (isChecked) {
                            edtPassword
                                    .setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            edtPassword
                                    .setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                }

        );
        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("txtBtnCancel");
                mBaseWindow.dismiss();
            }
        });
        txtBtnConn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close = 0;
                CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
                WifiConnectUtils.WifiCipherType type;
                // WPA2 is tested before WPA because any "WPA2" string also contains "WPA";
                // "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" therefore yields WIFICIPHER_WPA2.
                if (capturedResult.capabilities.toUpperCase().contains("WPA2")) {
                    type = WifiConnectUtils.WifiCipherType.WIFICIPHER_WPA2;
                } else if (capturedResult.capabilities.toUpperCase().contains("WPA")) {
                    type = WifiConnectUtils.WifiCipherType.WIFICIPHER_WPA;
                } else if (capturedResult.capabilities.toUpperCase().contains("WEP")) {
                    type = WifiConnectUtils.WifiCipherType.WIFICIPHER_WEP;
                } else {
                    type = WifiConnectUtils.WifiCipherType.WIFICIPHER_NOPASS;
                }
                mWifiAdmin.connect(capturedResult.SSID,
                        edtPassword.getText().toString().trim(), type);
                mBaseWindow.dismiss();
            }
        });
        txtWifiName.setText(scanResult.SSID);
        txtSinglStrength.setText(singlLevToStr(scanResult.level));
        String desc;
        // Both PSK tags give "WPA/WPA2"; capabilities with neither, such as "[ESS]", are shown
        // uppercased as they are.
        if (scanResult.capabilities.toUpperCase().contains("WPA-PSK")
                && scanResult.capabilities.toUpperCase().contains("WPA2-PSK")) {
            desc = "WPA/WPA2";
        } else if (scanResult.capabilities.toUpperCase().contains("WPA-PSK")) {
            desc = "WPA";
        } else if (scanResult.capabilities.toUpperCase().contains("WPA2-PSK")) {
            desc = "WPA2";
        } else {
            desc = scanResult.capabilities.toUpperCase();
        }
        txtSecurityLevel.setText(desc);
        // The first tick runs at once (close becomes 1), then every 2 s, so the tenth tick, and
        // the close, comes about 18 s after the last reset.
        mHandler.post(mRefreshRun);
        // A fresh inflate of the main layout serves only as the anchor whose window the popup is
        // centred in.
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        mBaseWindow.setOnDismissListener(this);
    }

    /**
     * Buckets the absolute RSSI into six labels, from weakest to strongest: -65 gives abs 65,
     * which takes the >60 branch; -100 is not >100 and lands in the >80 branch; 0 and anything
     * from -50 to 50 take the last label.
     */
    public static String singlLevToStr(int level) {
        String resuString = "无信号";
        // Magnitudes above 100 keep the initial label.
        if (Math.abs(level) > 100) {
        } else if (Math.abs(level) > 80) {
            resuString = "很弱";
        } else if (Math.abs(level) > 70) {
            resuString = "弱";
        } else if (Math.abs(level) > 60) {
            resuString = "一般";
        } else if (Math.abs(level) > 50) {
            resuString = "强";
        } else {
            resuString = "极强";
        }

        return resuString;
    }

    @Override
    public void onDismiss() {
        if (mBaseWindow != null) {
            // The listener is cleared before dismiss() so that dismissing here does not call
            // onDismiss again.
            mBaseWindow.setOnDismissListener(null);
            mBaseWindow.dismiss();
            mBaseWindow = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRefreshRun);
            // Nulling the handler stops the runnable from reposting itself if a tick is already
            // running.
            mHandler = null;
        }
        OnSettingChangelistener.onSettingChange();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        close = 0;
        CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
        // Only the password field gets keyboard handling; the other views just reset the idle
        // timer above.
        switch (v.getId()) {
            case R.id.edt_password:
                if (hasFocus) {
                    showSoftInput(v);
                } else {
                    HideSoftInput(v, v.getWindowToken());
                }
                break;
        }
    }

    private void showSoftInput(final View v) {
        // Posting with zero delay defers showing the keyboard until the current focus change has
        // been processed.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {

            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) v
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(v, 0);
            }
        }, 0);
    }

    private void HideSoftInput(View v, IBinder token) {

        // A view detached from its window has no token, and then nothing is hidden.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) v
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onSettingChange() {
        // Treated as user activity: it only resets the idle timer.
        close = 0;
        CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke in the password field counts as activity and restarts the 18-second
        // countdown.
        close = 0;
        CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
    }

    private Handler mHandler = new Handler();
    // Closes the popup once it has gone a while without user interaction.
    private Runnable mRefreshRun = new Runnable() {

        @Override
        public void run() {
            close++;
            if (close > 9) {
                onDismiss();
            } else {
                if (mHandler != null) {
                    // Removing pending callbacks before reposting keeps a single tick scheduled at
                    // a time.
                    mHandler.removeCallbacks(mRefreshRun);
                    mHandler.postDelayed(mRefreshRun,2*1000);
                }
            }
        }
    };
}
