package com.zalvebex.util;

import android.view.MotionEvent;
import android.view.View;

public class MoveOnTouchListener implements View.OnTouchListener {
	private static final String TAG = "MoveOnTouchListener";
	private float mDownY;
	private float mDownX;
	private boolean mMoving;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float curX;
		float curY;
		float xOffset;
		float yOffset;
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				curX = event.getX();
				curY = event.getY();
				xOffset = curX - mDownX;
				yOffset = curY - mDownY;
				// Movement over 10 px on either axis starts a drag. Offsets are measured from the
				// down point, not from the previous event.
				if ((Math.abs(xOffset) > 10) || (Math.abs(yOffset) > 10)) {
					mMoving = true;
					onMove(v, xOffset, yOffset);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.4F);
				mDownX = event.getX();
				mDownY = event.getY();
				mMoving = false;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setAlpha(1);
				break;
		}
		// Consumes events only after a drag has started.
		return mMoving;
	}

	/**
	 * Override to move the view; the offsets are relative to the down point.
	 */
	public void onMove(View view, float byX, float byY) {
	}
}
