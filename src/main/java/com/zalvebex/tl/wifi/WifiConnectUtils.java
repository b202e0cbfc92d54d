package com.zalvebex.tl.wifi;

/**
 * Wi-Fi connection helpers shared by the Wi-Fi setting screens.
 */
public class WifiConnectUtils
{
	/**
	 * Security of a network to join, read from its scan capabilities. WifiAdmin.connect builds
	 * the network configuration from it.
	 */
	public enum WifiCipherType
	{
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_WPA2, WIFICIPHER_NOPASS
	}
}
