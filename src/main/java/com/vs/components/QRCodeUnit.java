/*
 * Wraps a QR code bitmap and an optional caption in an inflated layout, hiding the caption when
 * its text is exactly empty. The constructor fills the views only if a bitmap is given, while
 * setdata always replaces both the image and the caption.
 */
package com.vs.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvebex.main.R;

public class QRCodeUnit {
	public View mRootView;

	ImageView Image_Iv;
	TextView Image_txt;
	Bitmap bitmap;
	String txt;
	private Context mActivity;

	public QRCodeUnit(Context activity, Bitmap qrbitmap, String qrtxt) {
		mActivity = activity;
		bitmap = qrbitmap;
		txt = qrtxt;
		init();
	}

	private void init() {
		mRootView = View.inflate(mActivity, R.layout.qrcode_layout, null);
		Image_Iv = (ImageView) mRootView.findViewById(R.id.qrimgView);
		Image_txt = (TextView) mRootView.findViewById(R.id.qrcode_txt);
		// With a null bitmap, both the image and the caption keep their layout defaults.
		if (bitmap != null) {
			Image_Iv.setImageBitmap(bitmap);
			ctrlTxtVisibility();
			Image_txt.setText(txt);
			Image_txt.setGravity(Gravity.CENTER);
		}
	}

	private void ctrlTxtVisibility() {
		// Only an exactly empty string hides the caption; a null caption counts as non-empty and
		// stays visible.
		if ("".equals(txt)) {
			Image_txt.setVisibility(View.GONE);
		} else {
			Image_txt.setVisibility(View.VISIBLE);

		}
	}

	public void setdata(Bitmap data, String qrtxt) {
		bitmap = data;
		txt = qrtxt;
		if (Image_Iv != null) {
			Image_Iv.setImageBitmap(bitmap);
		}
		ctrlTxtVisibility();
		if (Image_txt != null) {
			Image_txt.setText(txt);
		}
	}
};
