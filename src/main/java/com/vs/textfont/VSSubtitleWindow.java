/*
 * Obtains the system WindowManager from a Context once and keeps it in a static field, which
 * VSScrollFontMgr passes to its singleton.
 */
package com.vs.textfont;

import android.content.Context;
import android.view.WindowManager;

public class VSSubtitleWindow {
	public static WindowManager sysWindow = null;

	private Context ctx = null;

	public VSSubtitleWindow(Context ctx) {
		this.ctx = ctx;
		sysWindow = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
	}

	public static boolean getSysWindow(Context ctx) {
		if (sysWindow == null) {
			new VSSubtitleWindow(ctx);
		}
		return (sysWindow != null);
	}

}
