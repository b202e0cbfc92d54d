package com.vs.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that can be zoomed with two fingers (between 1x and MAX_SCALE of the fitted size),
 * dragged while zoomed, and reset or zoomed to DOUBLE_TAP_SCALE with a double tap. While the
 * picture is at its fitted size, touches go to the parent, so a ViewPager around it still pages.
 */
public class ScaleView extends ImageView
{
	private static final float MAX_SCALE = 4.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private Matrix mMatrix = new Matrix();
	private Bitmap mBitmap;
	/** Zoom relative to the fitted size; 1 is fitted. */
	private float mScale = 1.0f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ScaleView(Context context)
	{
		super(context);
		init(context);
	}

	public ScaleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ScaleView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context)
	{
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener()
				{
					@Override
					public boolean onScale(ScaleGestureDetector detector)
					{
						float factor = detector.getScaleFactor();
						float target = mScale * factor;
						// Keeps the zoom between fitted and MAX_SCALE.
						if (target < 1.0f)
							factor = 1.0f / mScale;
						else if (target > MAX_SCALE)
							factor = MAX_SCALE / mScale;
						mScale *= factor;
						mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						fixTranslation();
						setImageMatrix(mMatrix);
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if (mScale > 1.0f)
				{
					mMatrix.postTranslate(-distanceX, -distanceY);
					fixTranslation();
					setImageMatrix(mMatrix);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				if (mScale > 1.0f)
				{
					fitImage();
				}
				else
				{
					mScale = DOUBLE_TAP_SCALE;
					mMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
					fixTranslation();
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		mBitmap = bm;
		super.setImageBitmap(bm);
		fitImage();
	}

	/**
	 * Drops the picture and recycles its bitmap; the view shows nothing afterwards.
	 */
	public void recycle()
	{
		super.setImageDrawable(null);
		if (mBitmap != null && !mBitmap.isRecycled())
		{
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Scales the picture to fit the view, centred, and resets the zoom.
	 */
	private void fitImage()
	{
		mScale = 1.0f;
		mMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
		{
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, vw, vh);
			mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(mMatrix);
	}

	/**
	 * Keeps the zoomed picture over the view: centred along an axis where it is smaller than the
	 * view, and with no gap at the edges where it is larger.
	 */
	private void fixTranslation()
	{
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		int vw = getWidth();
		int vh = getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= vw)
			dx = (vw - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < vw)
			dx = vw - rect.right;
		if (rect.height() <= vh)
			dy = (vh - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < vh)
			dy = vh - rect.bottom;
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// While zoomed (or during a pinch) the parent must not take the gesture for paging.
		boolean keep = mScale > 1.0f || mScaleDetector.isInProgress() || event.getPointerCount() > 1;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(keep);
		return true;
	}
}
