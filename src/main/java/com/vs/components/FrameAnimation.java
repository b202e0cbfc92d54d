package com.vs.components;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Frame-by-frame animation on an ImageView. start() plays the frames given to
 * setBitmapResoursID1 once, one drawable every FRAME_DELAY ms, and calls the listener's onStart
 * before the first frame and onStop after the last one. The frames given to setBitmapResoursID
 * are the still picture shown while nothing plays (before start and after stop).
 */
public class FrameAnimation extends ImageView
{
	private static final int FRAME_DELAY = 150;

	private int[] mPlayIds;
	private int[] mIdleIds;
	private int mIndex = 0;
	private boolean mRunning = false;
	private OnFrameFinishedListener mListener;
	private Handler mHandler = new Handler();

	private Runnable mFrameRun = new Runnable()
	{
		@Override
		public void run()
		{
			if (!mRunning)
				return;
			if (mIndex < mPlayIds.length)
			{
				setImageResource(mPlayIds[mIndex]);
				mIndex++;
				mHandler.postDelayed(mFrameRun, FRAME_DELAY);
			}
			else
			{
				// The last frame has had its full delay; the run is over.
				mRunning = false;
				if (mListener != null)
					mListener.onStop();
			}
		}
	};

	public FrameAnimation(Context context)
	{
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Frames shown while the animation is not running; the first one is shown at once.
	 */
	public void setBitmapResoursID(int[] ids)
	{
		mIdleIds = ids;
		if (!mRunning && ids != null && ids.length > 0)
			setImageResource(ids[0]);
	}

	/**
	 * Frames played in order by start().
	 */
	public void setBitmapResoursID1(int[] ids)
	{
		mPlayIds = ids;
	}

	public void setOnFrameFinisedListener(OnFrameFinishedListener listener)
	{
		mListener = listener;
	}

	public void start()
	{
		mHandler.removeCallbacks(mFrameRun);
		mIndex = 0;
		mRunning = true;
		if (mListener != null)
			mListener.onStart();
		mHandler.post(mFrameRun);
	}

	/**
	 * Stops any run in progress and puts the still picture back. Does not call onStop.
	 */
	public void stop()
	{
		mRunning = false;
		mHandler.removeCallbacks(mFrameRun);
		if (mIdleIds != null && mIdleIds.length > 0)
			setImageResource(mIdleIds[0]);
	}

	public interface OnFrameFinishedListener
	{
		void onStart();

		void onStop();
	}
}
