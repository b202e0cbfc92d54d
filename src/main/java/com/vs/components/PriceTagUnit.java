/*
 * Shows one price-tag region either as styled price text or as a QR code built from the tag value.
 * The constructor inflates the layout and queues a refresh on its Handler after one second;
 * setdata and changedata store new data and queue another refresh after 200 ms, so the drawing
 * itself runs on the Handler's looper thread. On each refresh the inner DateItem picks QR mode for
 * tag types 1 and 2 and text mode otherwise, swaps the matching view into ll_pricetag and fades it
 * in. stop cancels queued refreshes and hides both views, and destory cancels them and drops the
 * DateItem.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.model.item.PriceTagItem;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;
import com.zalvebex.util.ZXingUtils;

public class PriceTagUnit extends BaseComponent {
	private String corridor;

	public void setcorridor(String value) {
		corridor = value;
	}

	public String getcorridor() {
		return corridor;
	}

	private String style;
	private LinearLayout ll_pricetag;

	@Override
	public void setSid(String value) {
		id = value;
	}

	private String id;

	@Override
	public String getSid() {
		return id;
	}

	private PriceTagItem txtjson;

	private final static int REFRESH_VIEW = 2;

	private Activity mActivity;
	private DateItem item;

	/**
	 * Set by alpha2 and read by the shared animation listener, so it holds whichever view was
	 * animated last.
	 */
	private View aniView = null;

	private Double scale;

	private Handler mHandler;

	public PriceTagUnit(final Activity activity, PriceTagItem json,
			double scale) {
		mActivity = activity;
		item = new DateItem();
		txtjson = json;
		this.scale = scale;

		// The Handler is bound to the looper of the thread that builds this object, and only
		// REFRESH_VIEW messages are acted on.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_VIEW:
					refresh();
					break;
				}
			};
		};
		init();
		// Both display modes size themselves from mRootView's measured width and height, which
		// stay 0 until the view is laid out; the delay leaves time for that.
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
	}

	private void refresh() {
		item.refreshView();
	}

	private void init() {
		mRootView = View.inflate(mActivity, R.layout.txt_layout2, null);
		item.Txt_tv = (TextView) mRootView.findViewById(R.id.txt_wv);
		ll_pricetag = (LinearLayout) mRootView.findViewById(R.id.ll_pricetag);
	}

	/**
	 * A later setdata queues a new refresh, and playtxt sets the text view visible again, so stop
	 * does not end the unit for good.
	 */
	public void stop() {
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_VIEW);
		}
		if (item.Txt_tv != null) {
			item.Txt_tv.setVisibility(View.GONE);
		}

		if (item.img_qrcode != null) {
			item.img_qrcode.mRootView.setVisibility(View.GONE);
		}
	}

	public void setdata(PriceTagItem json, double scale) {
		txtjson = json;
		this.scale = scale;

		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 200);
	}

	public void changedata(String divtext) {
		txtjson.divContent = divtext;
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 200);
	}

	/**
	 * Queued refreshes are removed before item is cleared so none of them runs against the dropped
	 * DateItem.
	 */
	public void destory() {
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_VIEW);
		}
		item = null;
	}

	private class DateItem {

		public void refreshView() {
			// Types 1 and 2 show a QR code; every other value, including 0, shows text.
			switch (txtjson.pricetag_type) {
			case 1:
			case 2:
				playqrcode();
				break;
			default:
				playtxt();
				break;
			}
		}

		private void playtxt() {
			hideMiniSoftQRCode();
			Txt_tv.setVisibility(View.VISIBLE);
			SpannableString sStr = new SpannableString(txtjson.pricetag_value);
			// The font size follows the region height: with height 100 and fontscale 0, a custom
			// font gives 95 and the default font 85, since the compound assignment truncates back
			// to int.
			int size = mRootView.getHeight() + txtjson.pricetag_fontscale;
			// A non-empty font_depends is read from playDir by its bare file name.
			if (!"".equals(txtjson.font_depends)) {
				Typeface tf = Typeface.createFromFile(CommonData.playDir + "/"
						+ CommonTool.getFileNameNoPath(txtjson.font_depends));
				Txt_tv.setTypeface(tf);
				size *= 0.95;
			} else {
				Txt_tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				size *= 0.85;
			}

			switch (txtjson.pricetag_type) {
			case 0:
				// For type 0 with a factor below 1, the part up to and including the first dot
				// stays full size and the decimals shrink and rise; "12.99" at size 85 with factor
				// 0.5 gives "12." at 85 dp and "99" at 42 dp as superscript. A string with no dot,
				// or one starting with a dot, is set wholly at full size.
				if (txtjson.pricetag_fontpricediff < 1) {

					int pos = txtjson.pricetag_value.indexOf(".");
					if (pos > 0) {
						sStr.setSpan(new AbsoluteSizeSpan(size, true), 0,
								pos + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

						float f = size * txtjson.pricetag_fontpricediff;
						sStr.setSpan(new AbsoluteSizeSpan((int) f, true),
								pos + 1, txtjson.pricetag_value.length(),
								SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

						SuperscriptSpan superScriptTextSpan = new SuperscriptSpan();
						sStr.setSpan(superScriptTextSpan, pos + 1,
								txtjson.pricetag_value.length(),
								SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
					} else {
						sStr.setSpan(new AbsoluteSizeSpan(size, true), 0,
								txtjson.pricetag_value.length(),
								SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else {
					sStr.setSpan(new AbsoluteSizeSpan(size, true), 0,
							txtjson.pricetag_value.length(),
							SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				break;
			default:
				sStr.setSpan(new AbsoluteSizeSpan(size, true), 0,
						txtjson.pricetag_value.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			}

			// Only the string "1" turns on italic; any other value sets normal style.
			if ("1".equals(txtjson.pricetag_fontslant)) {
				sStr.setSpan(new StyleSpan(Typeface.ITALIC), 0,
						txtjson.pricetag_value.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				sStr.setSpan(new StyleSpan(Typeface.NORMAL), 0,
						txtjson.pricetag_value.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if ("1".equals(txtjson.pricetag_fontstrikethrough)) {
				StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
				sStr.setSpan(strikethroughSpan, 0,
						txtjson.pricetag_value.length(),
						SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
			Txt_tv.setText(sStr);
			
			// Values 1, 2 and 3 mean left, center and right; any other value keeps the current
			// gravity.
			switch(txtjson.pricetag_fontJustify){
			case 1:
				Txt_tv.setGravity(Gravity.LEFT);
				break;
			case 2:
				Txt_tv.setGravity(Gravity.CENTER);
				break;
			case 3:
				Txt_tv.setGravity(Gravity.RIGHT);
				break;
			}

			Txt_tv.setTextColor(Color.parseColor(txtjson.txtcolor));
			TextPaint paint = Txt_tv.getPaint();
			if ("1".equals(txtjson.pricetag_fontblod)) {
				paint.setFakeBoldText(true);
			} else {
				paint.setFakeBoldText(false);
			}
			// Only "1" makes the background transparent; otherwise bgcolor must be a colour string
			// that Color.parseColor accepts.
			if (txtjson.transparent.equals("1")) {
				Txt_tv.setBackgroundColor(Color.TRANSPARENT);
			} else {
				Txt_tv.setBackgroundColor(Color.parseColor(txtjson.bgcolor));
			}
			alpha2(Txt_tv);
		}

		private void playqrcode() {
			Txt_tv.setVisibility(View.GONE);
			// The placeholders are swapped for this device's CPU id and MAC before encoding, and
			// the code is drawn at the region's full size with no caption.
			showMiniSoftQRCode(txtjson.pricetag_value.replaceAll("MTXCPUID",
					CommonData.cpuid).replace("MTXMAC", CommonData.devmac_true),
					mRootView.getWidth(), mRootView.getHeight(), "");
		}

		TextView Txt_tv;
		QRCodeUnit img_qrcode;

		/**
		 * Removing the view and clearing the field makes the next QR refresh create and add a
		 * fresh QRCodeUnit.
		 */
		private void hideMiniSoftQRCode() {
			if (img_qrcode != null) {
				ll_pricetag.removeView(img_qrcode.mRootView);
				img_qrcode = null;
			}
		}

		Animation.AnimationListener Anilistener2 = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// It acts on aniView, the view most recently passed to alpha2, not necessarily the
				// animated one.
				aniView.setVisibility(View.VISIBLE);
			}
		};

		/**
		 * Fades the view in from 10% to full opacity over 1.5 seconds.
		 */
		private void alpha2(View imv) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
			alphaAnimation.setDuration(1500);
			imv.startAnimation(alphaAnimation);

			aniView = imv;
			alphaAnimation.setAnimationListener(Anilistener2);
		}

		private void showMiniSoftQRCode(final String data, int width,
				int height, String sDec) {
			Bitmap bitmap;
			try {

				// Any failure here is logged, and the previous QR code, or none, stays on
				// screen.
				bitmap = ZXingUtils.createQRImage(mActivity, data, width,
						height, false);

				// Only the first QR refresh adds a view to ll_pricetag; later ones reuse the unit
				// and swap its bitmap.
				if (img_qrcode == null) {
					img_qrcode = new QRCodeUnit(mActivity, bitmap, sDec);
					ll_pricetag.addView(img_qrcode.mRootView);
				} else {
					img_qrcode.setdata(bitmap, sDec);
				}

				alpha2(img_qrcode.mRootView);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
