package com.zalvebex.util;

public class ButtonClickUtils {

	/**
	 * This field is static, so all instances share one click time, and each new instance resets
	 * it.
	 */
	private static long lastClickTime;
	private static Object obj = null;	
	public ButtonClickUtils(){		
		lastClickTime = 1;
	}

	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Repeats within 1000 ms return true and leave the stored time unchanged.
		if ( 0 < timeD && timeD < 1000) {   
			return true;
		}
		lastClickTime = time;
		return false;		
	}
	
	public boolean isFastDoubleClick(Object objects) {		
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;		
		if ( objects == obj && 0 < timeD && timeD < 1000) {
			return true;
		}				
		lastClickTime = time;
		obj = objects;
		return false;
	}
}
