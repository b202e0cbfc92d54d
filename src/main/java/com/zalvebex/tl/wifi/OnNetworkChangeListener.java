/*
 * Callback for network connect and disconnect notifications.
 */
package com.zalvebex.tl.wifi;

public interface OnNetworkChangeListener {
	/**
	 * 当网络连接
	 */
	public void onNetWorkConnect();
	
	/**
	 * 当网络断开
	 */
	public void onNetWorkDisConnect();
	
}
