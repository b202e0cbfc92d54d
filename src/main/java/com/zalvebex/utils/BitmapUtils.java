package com.zalvebex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap loading helpers.
 */
public class BitmapUtils
{
	/**
	 * Decodes the picture file at path. With a positive width and height the picture is
	 * subsampled by the largest power of two that keeps it at least that size; -1 (or any value
	 * below 1) loads it at full size. Returns null when the file cannot be decoded.
	 */
	public static Bitmap getBitmap(String path, int width, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0)
		{
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
			{
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
