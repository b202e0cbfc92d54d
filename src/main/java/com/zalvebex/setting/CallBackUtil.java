/*
 * Holds two integer event codes and a callback interface that receives an event code.
 */
package com.zalvebex.setting;

public class CallBackUtil {
	public static final int SendSuccess = 1;
	public static final int ZIPEVENT_EXCEPTION = 1001;

	public interface CallBackEvent {
		public abstract void doEvent(int eventCode);
	}
}
