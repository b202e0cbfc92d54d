package com.zalvebex.util;

public class CommonEventIntf {
	/**
	 * Callback run when a setting changes, with no arguments.
	 */
	public interface OnSettingChange{
		public void onSettingChange();
	}
	
}
