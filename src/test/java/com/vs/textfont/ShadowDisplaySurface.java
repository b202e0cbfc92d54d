package com.vs.textfont;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the display's surface behind a SurfaceView, which Robolectric's holder does not
 * give (its lockCanvas is null): the surface exists from the view's first layout until it is
 * detached, each frame is drawn into a bitmap of the view's size, one frame per 16 ms as a display
 * paces them, and the view shows the last frame.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView
{
	@RealObject
	private SurfaceView view;
	private Bitmap frame;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder()
	{
		@Override
		public Canvas lockCanvas()
		{
			try
			{
				Thread.sleep(16);
			}
			catch (InterruptedException e)
			{
				return null;
			}
			synchronized (this)
			{
				if (frame == null || frame.getWidth() != Math.max(1, view.getWidth()) || frame.getHeight() != Math.max(1, view.getHeight()))
					frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
				return new Canvas(frame);
			}
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder()
	{
		return holder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow()
	{
		// Created after the view's first layout, with its size, as a display creates it
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				for (SurfaceHolder.Callback callback : holder.getCallbacks())
					callback.surfaceCreated(holder);
			}
		});
	}

	/**
	 * The view shows the last frame (a display composes the surface with the window).
	 */
	@Implementation
	public void draw(Canvas canvas)
	{
		synchronized (holder)
		{
			if (frame != null)
				canvas.drawBitmap(frame, 0, 0, null);
		}
	}

	@Implementation
	protected void onDetachedFromWindow()
	{
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
	}
}
