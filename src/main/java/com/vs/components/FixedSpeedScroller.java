package com.vs.components;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls always last mDuration milliseconds, whatever duration the caller asks
 * for. ImageTouchUnit puts it into ViewPager's private mScroller field by reflection to set the
 * page switch speed.
 */
public class FixedSpeedScroller extends Scroller
{
	private int mDuration = 1500;

	public FixedSpeedScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int time)
	{
		mDuration = time;
	}
}
