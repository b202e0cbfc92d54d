package com.zalvebex.tl.utilbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zalvebex.utils.BitmapUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one picture off the main thread: execute(source) reads it from a local file (fromFile)
 * or downloads it from a URL. The result goes into the ImageView given at construction, if any,
 * and then to the PostCallBack, on the main thread. A failed load gives a null bitmap. With
 * fitView a local file is subsampled to the ImageView's current size.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap>
{
	private static final int TIMEOUT = 10 * 1000;

	private WeakReference<ImageView> imageViewReference;
	private boolean fromFile;
	private boolean fitView;
	private PostCallBack mCallback;

	public BitmapWorkerTask(Context context, ImageView imageView, boolean fromFile, boolean fitView)
	{
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.fromFile = fromFile;
		this.fitView = fitView;
	}

	public void setCallback(PostCallBack callback)
	{
		mCallback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		String source = params[0];
		if (fromFile)
		{
			int w = -1;
			int h = -1;
			ImageView imageView = imageViewReference.get();
			if (fitView && imageView != null)
			{
				w = imageView.getWidth();
				h = imageView.getHeight();
			}
			return BitmapUtils.getBitmap(source, w, h);
		}
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(source).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != 200)
			{
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		ImageView imageView = imageViewReference.get();
		if (imageView != null && bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
		if (mCallback != null)
		{
			mCallback.post(bitmap);
		}
	}

	public interface PostCallBack
	{
		void post(Bitmap bitmap);
	}
}
