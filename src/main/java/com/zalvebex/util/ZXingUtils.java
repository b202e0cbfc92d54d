package com.zalvebex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code pictures made with zxing.
 */
public class ZXingUtils
{
	/**
	 * Encodes text as a black-on-white QR code of width x height pixels. With addLogo the
	 * application's icon is drawn over the middle fifth of the code; the highest error correction
	 * level is used then, so the code still reads. Returns null for empty text or when the text
	 * does not fit a QR code.
	 */
	public static Bitmap createQRImage(Context context, String text, int width, int height, boolean addLogo)
	{
		if (text == null || "".equals(text))
		{
			return null;
		}
		try
		{
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			hints.put(EncodeHintType.ERROR_CORRECTION,
					addLogo ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
			BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (addLogo)
			{
				Drawable logo = context.getApplicationInfo().loadIcon(context.getPackageManager());
				int lw = width / 5;
				int lh = height / 5;
				Canvas canvas = new Canvas(bitmap);
				logo.setBounds((width - lw) / 2, (height - lh) / 2, (width + lw) / 2, (height + lh) / 2);
				logo.draw(canvas);
			}
			return bitmap;
		}
		catch (WriterException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
