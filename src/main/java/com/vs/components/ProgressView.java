/*
 * Draws a progress ring with the percentage in its centre and a "进度current/progress" label to the
 * ring's right, inside a rounded outline. Values come from XML attributes, defaulting to 100
 * total, 50 done and white colours, and each setter stores its value and calls invalidate so the
 * next onDraw uses it. onDraw reuses one Paint, resetting stroke, style, size and colour before
 * each element it draws.
 */
package com.vs.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.zalvebex.main.R;

import java.text.DecimalFormat;

public class ProgressView extends View {
	private static final String TAG = "ProgressView";
	/**
	 * progress is the total and current the amount done; the shown percentage is current divided
	 * by progress.
	 */
	private int progress = 100;
	private int current = 50;
	private int strokeWidth = 30;
	private int percentage_text_color = Color.WHITE;
	private int detail_text_color = Color.WHITE;
	private int ring_color = Color.WHITE;
	/**
	 * Gives one decimal place, so 1 of 3 shows as "33.3%".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	private Paint paint = new Paint();

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setTextSize(80);
		
		
		// When built from code, attrs is null and each getInteger falls back to its default.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressView);
		progress = ta.getInteger(R.styleable.ProgressView_progress, 100);
		current = ta.getInteger(R.styleable.ProgressView_current, 50);
		percentage_text_color = ta.getInteger(
				R.styleable.ProgressView_percentage_text_color,
				percentage_text_color);
		detail_text_color = ta.getInteger(
				R.styleable.ProgressView_detail_text_color, detail_text_color);
		ring_color = ta.getInteger(R.styleable.ProgressView_ring_color,
				ring_color);
		ta.recycle();
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The smaller side sets the ring's diameter, so the ring stays circular in a non-square
		// view.
		int min = Math.min(this.getWidth(), this.getHeight());
		int roundRectStrokeWidth = 1;
		
		paint.setStrokeWidth(roundRectStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		float d = this.getHeight()-roundRectStrokeWidth;
		// The float-coordinate drawRoundRect needs API 21, so below that the outline is skipped; a
		// corner radius near the full height rounds the ends into semicircles.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			float e = (float) this.getWidth()/2.0f - (float)min/2.0f+strokeWidth;
			float f = roundRectStrokeWidth;
			float g = (float) this.getWidth()/2.0f + (float)min;
			float h = this.getHeight() - roundRectStrokeWidth;
			canvas.drawRoundRect(e, f, g, h, d, d, paint);
		}
		
		// ring
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(ring_color);
		// Pulling the radius in by half the stroke keeps the ring inside the view: a 200 by 200
		// view with a 30 stroke gets radius 85 and an outer edge at 100.
		float i = (float)min / 2.0f - (float)strokeWidth / 2.0f;
		canvas.drawCircle(this.getWidth() / 2.0f, this.getHeight() / 2.0f, i, paint);

		
		
		int percentage_text_size = 70;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(percentage_text_size);
		paint.setColor(percentage_text_color);
		
		// With the defaults, 50 of 100 gives "50.0%".
		String percentage_text = decimalFormat.format((float) current
				/ (float) progress * 100)
				+ "%";
		float width1 = paint.measureText(percentage_text);
		float ascent = Math.abs(paint.getFontMetrics().ascent);
		float descent = paint.getFontMetrics().descent;
		float height1 = ascent-descent;
		float j = (float) this.getWidth()/2.0f-width1/2.0f;
		// Adding half of ascent minus descent to the centre line puts the baseline low enough that
		// the digits sit roughly centred vertically.
		float k = (float) this.getHeight()/2.0f+height1/2.0f;
		canvas.drawText(percentage_text, j, k, paint);

		int detail_text_size = 20;
		paint.setTextSize(detail_text_size);
		paint.setColor(detail_text_color);
		
		height1 = Math.abs(paint.getFontMetrics().ascent) - paint.getFontMetrics().descent;
		String detail_text = "进度" + current + "/" + progress;
		float width2 = 0f;
		
		// m is the space left in half the ring square after the label, clamped at 0; with width
		// 400, min 200 and a 60-wide label, m is 40 and the label starts at 200 + 100 + 20 = 320.
		float m = (float)min/2.0f-paint.measureText(detail_text);
		if (m < 0)
			width2 = 0f;
		else
			width2 = m;
		
		float l = (float) this.getWidth()/2.0f  + (float)min/2.0f + (float)width2/2.0f;
		float n = (float) this.getHeight()/2.0f + (float)height1/2.0f;
		canvas.drawText(detail_text, l, n, paint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	public int getCurrent() {
		return current;
	}

	public void setDetail_text_color(int detail_text_color) {
		this.detail_text_color = detail_text_color;
		invalidate();
	}

	public void setPercentage_text_color(int percentage_text_color) {
		this.percentage_text_color = percentage_text_color;
		invalidate();
	}

	public void setRing_color(int ring_color) {
		this.ring_color = ring_color;
		invalidate();
	}
}
