package com.zalvebex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;

public class DisplayUtils {



	/**
	 * 將dip或dp值轉換為px值
	 * 
	 * @param context
	 * @param dpValue
	 */
	public static float dip2px(Context context, float dpValue) {
		// density is pixels per dp, so at 1.5 a value of 10 dp gives 15 px. The result is not
		// rounded.
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale;
	}
    /**
     * Context must be an Activity. -1 restores the system brightness; other values are on a 0 to
     * 255 scale, with 0 or below raised to 1. For example, 128 gives about 0.5.
     */
    public static void changeAppBrightness(Context context, int brightness) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = (brightness < 1 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
    }


    @NonNull
    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Below API 17 this is skipped, and the metrics come back with all fields zero. Real
        // metrics include the system bar areas.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);
        }
        return metrics;
    }


    /**
	 * 將px值轉換為dip或dp值
	 * 
	 * @param context
	 * @param pxValue
	 */
	public static float px2dip(Context context, float pxValue) {
		// Inverse of dip2px: 15 px at density 1.5 gives 10 dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return pxValue / scale;
	}
	/**
	 * 磅转像素
	 */
	public static float pounds2px(Context context, float mTextPounds){
		// Uses 20/9 dp per point, so 9 points become 20 dp before density scaling.
		return dip2px(context, 20.0F * mTextPounds / 9.0F);
	}
	/**
	 * Places destination beside target on the side facing the parent's centre. Both views need
	 * MarginLayoutParams and must already be measured.
	 */
	public static void showViewInQuadrant(View target, View destination) {
		View parent = (View) target.getParent();
		MarginLayoutParams navButtonLayoutParams = (MarginLayoutParams) target.getLayoutParams();
		Point navPoint = new Point(navButtonLayoutParams.leftMargin + target.getMeasuredWidth() / 2, navButtonLayoutParams.topMargin + target.getMeasuredHeight() / 2);
		Point parentCenterPoint = new Point(parent.getMeasuredWidth() / 2, parent.getMeasuredHeight() / 2);
		MarginLayoutParams navigationLayoutLayoutParams = (MarginLayoutParams) destination.getLayoutParams();

		switch (getQuadrant(parentCenterPoint, navPoint)) {
			case 1:
				navigationLayoutLayoutParams.leftMargin = navButtonLayoutParams.leftMargin - destination.getMeasuredWidth();
				navigationLayoutLayoutParams.topMargin = navButtonLayoutParams.topMargin + target.getMeasuredHeight();
				break;
			case 2:
				navigationLayoutLayoutParams.leftMargin = navButtonLayoutParams.leftMargin + target.getMeasuredWidth();
				navigationLayoutLayoutParams.topMargin = navButtonLayoutParams.topMargin + target.getMeasuredHeight();
				break;
			case 3:
				navigationLayoutLayoutParams.leftMargin = navButtonLayoutParams.leftMargin + target.getMeasuredWidth();
				navigationLayoutLayoutParams.topMargin = navButtonLayoutParams.topMargin - destination.getMeasuredHeight();
				break;
			case 4:
				navigationLayoutLayoutParams.leftMargin = navButtonLayoutParams.leftMargin - destination.getMeasuredWidth();
				navigationLayoutLayoutParams.topMargin = navButtonLayoutParams.topMargin - destination.getMeasuredHeight();
				break;
		}
		destination.setLayoutParams(navigationLayoutLayoutParams);
		destination.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses downward y. 1 is upper right, 2 upper left, 3 lower left and 4 lower right. A point on
	 * the horizontal centre line counts as lower; on the vertical line it counts as left when
	 * upper and right when lower.
	 */
	public static int getQuadrant(Point parentCenterPoint, Point navPoint) {
		if (navPoint.y < parentCenterPoint.y) {
			if (navPoint.x > parentCenterPoint.x) {
				return 1;
			} else {
				return 2;
			}
		} else if (navPoint.x < parentCenterPoint.x) {
			return 3;
		} else {
			return 4;
		}
	}
	/**
	 * Decides by the larger axis: 1 is up, 2 down, 3 left and 4 right. Equal movement on both
	 * axes, including none, gives 1.
	 */
	public static int getDirection(float oldX, float oldY, float newX, float newY) {
		float cmpX = newX - oldX;
		float cmpY = newY - oldY;
		if (Math.abs(cmpX) > Math.abs(cmpY)) {
			if (cmpX < 0) {
				return 3;
			} else {
				return 4;
			}
		} else {
			if (cmpY > 0) {
				return 2;
			} else {
				return 1;
			}
		}
	}
	
	/**
	 * Adds x and y to the margins, truncating toward zero, then clamps so the view stays inside
	 * the parent's measured size.
	 */
	public static void moveBy(float x, float y,View view){
		View parent = (View) view.getParent();
		MarginLayoutParams childLayoutParams = (MarginLayoutParams) view.getLayoutParams();
		childLayoutParams.leftMargin = (int) (childLayoutParams.leftMargin + x);
		childLayoutParams.topMargin = (int) (childLayoutParams.topMargin + y);
		if (childLayoutParams.leftMargin < 0) {
			childLayoutParams.leftMargin = 0;
		} else if (childLayoutParams.leftMargin > parent.getMeasuredWidth() - view.getMeasuredWidth()) {
			childLayoutParams.leftMargin = parent.getMeasuredWidth() - view.getMeasuredWidth();
		}
		if (childLayoutParams.topMargin < 0) {
			childLayoutParams.topMargin = 0;
		} else if (childLayoutParams.topMargin > parent.getMeasuredHeight() - view.getMeasuredHeight()) {
			childLayoutParams.topMargin = parent.getMeasuredHeight() - view.getMeasuredHeight();
		}
		view.setLayoutParams(childLayoutParams);
	}
	
	/**
	 * With isMaxPoint true the view is clamped to the parent; otherwise the margins change without
	 * bounds.
	 */
	public static void moveBy(View view,float x,float y,boolean  isMaxPoint){
		if(isMaxPoint)
			moveBy(x,y,view);
		else{
			MarginLayoutParams childLayoutParams = (MarginLayoutParams) view.getLayoutParams();
			childLayoutParams.leftMargin = (int) (childLayoutParams.leftMargin + x);
			childLayoutParams.topMargin = (int) (childLayoutParams.topMargin + y);
			view.setLayoutParams(childLayoutParams);
		} 
	}

}
