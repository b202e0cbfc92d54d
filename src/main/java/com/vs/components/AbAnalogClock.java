package com.vs.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Analog clock drawn from four drawables: the dial and the hour, minute and second hands. Each
 * hand drawable is drawn at its own size, centred on the dial centre and pointing at 12, then
 * rotated; everything is scaled by the same factor so the dial fits the given width and height.
 * The time zone is a whole number of hours as text ("8" is GMT+8, "-5" is GMT-5); an empty string
 * keeps the device zone, as in ADCDateTimeUtil. The hands move once a second until stop().
 */
public class AbAnalogClock extends View
{
	private Drawable mDial;
	private Drawable mHourHand;
	private Drawable mMinuteHand;
	private Drawable mSecondHand;
	private int mWidth;
	private int mHeight;
	private TimeZone mTimeZone;
	private Handler mHandler = new Handler();

	private Runnable mTickRun = new Runnable()
	{
		@Override
		public void run()
		{
			invalidate();
			// The next tick lands just after the next whole second.
			mHandler.postDelayed(mTickRun, 1000 - System.currentTimeMillis() % 1000);
		}
	};

	public AbAnalogClock(Context context, Drawable dial, Drawable hourHand, Drawable minuteHand,
			Drawable secondHand, int width, int height, String timezone)
	{
		super(context);
		mDial = dial;
		mHourHand = hourHand;
		mMinuteHand = minuteHand;
		mSecondHand = secondHand;
		setData(width, height, timezone);
		mHandler.post(mTickRun);
	}

	/**
	 * Sets a new size and time zone and redraws.
	 */
	public void setData(int width, int height, String timezone)
	{
		mWidth = width;
		mHeight = height;
		mTimeZone = toTimeZone(timezone);
		requestLayout();
		invalidate();
	}

	private static TimeZone toTimeZone(String timezone)
	{
		if ("".equals(timezone))
		{
			return TimeZone.getDefault();
		}
		String tstr = timezone;
		if (Integer.parseInt(timezone) >= 0)
		{
			tstr = "+" + tstr;
		}
		return TimeZone.getTimeZone("GMT" + tstr + ":00");
	}

	public void stop()
	{
		mHandler.removeCallbacks(mTickRun);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec),
				resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0)
			return;
		int cx = w / 2;
		int cy = h / 2;

		float scale = 1.0f;
		int dw = mDial.getIntrinsicWidth();
		int dh = mDial.getIntrinsicHeight();
		if (dw > 0 && dh > 0)
		{
			scale = Math.min((float) w / dw, (float) h / dh);
		}
		else
		{
			// A drawable without its own size (a colour, a shape) fills the smaller side.
			dw = dh = Math.min(w, h);
		}

		Calendar now = Calendar.getInstance(mTimeZone);
		float seconds = now.get(Calendar.SECOND);
		float minutes = now.get(Calendar.MINUTE) + seconds / 60.0f;
		float hours = now.get(Calendar.HOUR) + minutes / 60.0f;

		canvas.save();
		canvas.scale(scale, scale, cx, cy);
		drawCentered(canvas, mDial, cx, cy, dw, dh, 0);
		drawCentered(canvas, mHourHand, cx, cy, dw, dh, hours / 12.0f * 360.0f);
		drawCentered(canvas, mMinuteHand, cx, cy, dw, dh, minutes / 60.0f * 360.0f);
		drawCentered(canvas, mSecondHand, cx, cy, dw, dh, seconds / 60.0f * 360.0f);
		canvas.restore();
	}

	/**
	 * Draws d centred on (cx, cy), rotated by degrees around that point. A drawable with no size
	 * of its own takes the dial size (fw x fh).
	 */
	private void drawCentered(Canvas canvas, Drawable d, int cx, int cy, int fw, int fh, float degrees)
	{
		int iw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : fw;
		int ih = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : fh;
		canvas.save();
		canvas.rotate(degrees, cx, cy);
		d.setBounds(cx - iw / 2, cy - ih / 2, cx + iw / 2, cy + ih / 2);
		d.draw(canvas);
		canvas.restore();
	}
}
