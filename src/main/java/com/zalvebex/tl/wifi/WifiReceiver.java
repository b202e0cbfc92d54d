/*
 * Turns Wi-Fi broadcasts into messages on shared CommonData handlers and a shared status value.
 * Network-state changes post message 47, and an authentication failure shows a toast. Radio
 * disable and enable set CommonData.wifiStatus to 0 or 1 and post message 48 or 46.
 */
package com.zalvebex.tl.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.zalvebex.util.CommonData;

public class WifiReceiver extends BroadcastReceiver {
	/**
	 * Per-instance latches that no shown code resets.
	 */
	private boolean isDisConnected = false;
	private boolean isConnecting = false;

	@Override
	public void onReceive(Context arg0, Intent intent) {
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
				if (!isDisConnected) {
					isDisConnected = true;
				}
			} else if (info.getState().equals(NetworkInfo.State.CONNECTING)) {
				// Only the first CONNECTING broadcast this instance sees sends an immediate
				// message 47, to CommonData.handler. CONNECTED sends a delayed 47 to wifiHandler
				// on every broadcast, and is skipped when that handler is null.
				if (!isConnecting) {
					CommonData.handler.obtainMessage(47).sendToTarget();
					isConnecting = true;
				}
			} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
				if (CommonData.wifiHandler != null) {
					CommonData.wifiHandler.sendEmptyMessageDelayed(47,
							CommonData.WifiPostDelay);
				}
			}
		} else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			// Defaults to 0 when the extra is absent; only ERROR_AUTHENTICATING produces the
			// toast.
			int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
			switch (error) {
			case WifiManager.ERROR_AUTHENTICATING:
				Toast.makeText(arg0, "wifi密码认证错误！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			// Transitional states fall to the default branch and leave wifiStatus unchanged.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				CommonData.wifiStatus = 0;
				if (CommonData.wifiHandler != null) {
					CommonData.wifiHandler.obtainMessage(48).sendToTarget();
				}

				break;
			case WifiManager.WIFI_STATE_ENABLED:
				CommonData.wifiStatus = 1;
				if (CommonData.wifiHandler != null) {
					CommonData.wifiHandler.sendEmptyMessageDelayed(46,
							CommonData.WifiPostDelay);
				}

				break;

			default:
				break;
			}
		}
	}
}
