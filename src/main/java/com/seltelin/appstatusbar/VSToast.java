package com.seltelin.appstatusbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short on-screen messages that any thread may add; they are shown on the main thread as
 * system toasts, which the system shows one after another.
 */
public class VSToast
{
	private final Context ctx;
	private final Handler handler;
	private Toast current = null;

	public VSToast(Context ctx)
	{
		this.ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Queues the text behind any toast on screen. duration is Toast.LENGTH_SHORT or LENGTH_LONG.
	 */
	public void addToast(String text, int duration)
	{
		addToast(text, duration, false);
	}

	/**
	 * With cancelLast the toast on screen is withdrawn so this one shows at once; without it the
	 * text waits behind the toasts already shown.
	 */
	public void addToast(final String text, final int duration, final boolean cancelLast)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (cancelLast && current != null)
					current.cancel();
				current = Toast.makeText(ctx, text, duration);
				current.show();
			}
		});
	}
}
