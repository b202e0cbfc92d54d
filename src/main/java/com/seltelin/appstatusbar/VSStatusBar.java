/*
 * Draws one line of status text, optionally over a stretched background bitmap, onto a translucent
 * SurfaceView from a background thread. Setters store style values and raise the volatile
 * paint_param_change flag. The thread started in surfaceCreated polls that flag and, when it is
 * set, redraws while holding the SurfaceHolder's monitor. do_setpaint rebuilds the Paint once per
 * change and clears the flag, so a frame is drawn only after a setter call or a surface change.
 * The thread ends when loop becomes false, through surfaceDestroyed or setLoop.
 */
package com.seltelin.appstatusbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;

import com.zalvebex.util.VSLog;

public class VSStatusBar extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	
	private String fStatusText = "";
	
	private int fontColor = 0xff000000;
	private int overlayColor = 0xff000000;
	private int fduiqi = 0;
	private float fjianju = (float)0.8;
	private int fzhongxian = 0;
	private int fxieti = 0;
	private int fdixian = 0;
	private int fjiacu = 0;
	private boolean isMove = false;
	private int orientation = MOVE_RIGHT;
	private long speed = 0;
	private int bgalpha = 255;
	private int fontAlpha = 255;
	private float fontSize = 20;
	private boolean loop = true;
	private boolean FirstRun = false;
	private float x = 0;

	Paint paint = null;
	Typeface face = null;
	private String[] content = null;

	private int max = 0;
	private int index = 0;

	private long speeds = 1;
	public  int backcolor = 0;
	public AbsoluteLayout.LayoutParams layoutparam = null;
	
	
	private PaintFlagsDrawFilter pdf=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
	
	public static final int MOVE_LEFT = 0; // direction moving left
	public static final int MOVE_RIGHT = 1; // direction moving right

	private SurfaceHolder mSurfaceHolder;

	/**
	 * Written by setters on the caller's thread and read by the render thread, hence volatile; it
	 * starts true so the first frame is drawn.
	 */
	private volatile boolean paint_param_change = true;

	private Bitmap bitmap = null;
	public VSStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Puts the surface on top with a translucent format, so pixels cleared in draw show what lies
	 * beneath; the background drawable's alpha comes from bgalpha.
	 */
	public VSStatusBar(Context context,AbsoluteLayout abslayout, int color,int x, int y, int nWidth,
			int nHeight) {
		super(context);
		backcolor = color;

		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		this.setZOrderOnTop(true);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		
		this.setBackgroundColor(color);
		VSLog.Tracelog("i","font","backcolor="+backcolor);
		this.getBackground().setAlpha(bgalpha);

		

		paint = new TextPaint();
				
		FirstRun = true;

	}

	/**
	 * Passing false also sets loop false, which makes the render thread leave run at its next
	 * check.
	 */
	public void isTextSurfaceView(boolean trueorfalse) {
		isMove = trueorfalse;
		setLoop(isMove());
	}
  
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		paint_param_change = true;
		VSLog.Tracelog("i","font","surfaceChanged");
	}

	/**
	 * Each creation starts a fresh render thread and forces one frame; surfaceDestroyed ends that
	 * thread by clearing loop.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		VSLog.Tracelog("i","font","surfaceCreate");
		paint_param_change = true;
		loop = true;
		new Thread(this).start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		loop = false;
		VSLog.Tracelog("i","font","surfacedestroy");
	}

	
	
	/**
	 * Clears the flag before rebuilding, so a setter called during the rebuild raises it again and
	 * gets another pass. The typeface is set to sans serif, or to face, after the style branches,
	 * so bold and italic show through fake bold and the -0.5 skew.
	 */
	private void do_setpaint(){
		if(paint_param_change){
			paint_param_change = false;
			paint.setFakeBoldText(false);
			paint.setUnderlineText(false);
			paint.setTextSkewX(0);
			paint.setStrikeThruText(false);
			if (fjiacu == 1) {
				Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
				paint.setTypeface(font);
				paint.setFakeBoldText(true);
			}
			if (fdixian == 1) {
				paint.setUnderlineText(true);
			}
			if (fxieti == 1) {
				Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
				paint.setTypeface(font);
				paint.setTextSkewX((float) -0.5);
			}
			if (fzhongxian == 1) {
				paint.setStrikeThruText(true);
			}
			
			// dui qi
			if (fduiqi == 0)
				paint.setTextAlign(Paint.Align.LEFT);
			else if (fduiqi == 1)
				paint.setTextAlign(Paint.Align.CENTER);
			else if (fduiqi == 2)
				paint.setTextAlign(Paint.Align.RIGHT);
			
			paint.setTypeface(Typeface.SANS_SERIF);

			if (face != null)
				paint.setTypeface(face);

			paint.setAntiAlias(true);
			paint.setTextSize(fontSize);
			paint.setColor(fontColor);
			paint.setAlpha(fontAlpha);

			paint.measureText(fStatusText);
		}
	}
	/**
	 * Returns false when there is no holder or the surface cannot be locked; the flag then stays
	 * set for the next pass.
	 */
	private boolean draw(int msec) {
		boolean result = false;
		if(mSurfaceHolder != null){
			Canvas canvas = mSurfaceHolder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				do_setpaint();
				int w = this.getWidth();
				// empty text leaves the surface cleared
				if(!"".endsWith(fStatusText)){
					// With left alignment the text ends 6 pixels from the right edge, its baseline
					// fontSize pixels from the top; a 400-pixel view and text measuring 120 give x
					// = 274.
					float conlen = paint.measureText(fStatusText);
					// A set bitmap is scaled to fill the whole view before the text is drawn over
					// it.
					if(bitmap != null){
						canvas.setDrawFilter(pdf);
						canvas.save();
			            canvas.translate(0, 0);   
			            Rect src=new Rect();   
			            src.set(0,0,bitmap.getWidth(),bitmap.getHeight());   
			            Rect dst=new Rect();   
			            dst.set(0,0,getWidth(),getHeight());
			            canvas.drawBitmap(bitmap, src, dst, null);
						canvas.drawText(fStatusText,w-conlen-6,fontSize,paint);
						canvas.restore();
					}else
						canvas.drawText(fStatusText,w-conlen-6,fontSize,paint);
				}
				mSurfaceHolder.unlockCanvasAndPost(canvas);
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public void run() {

		// With no pending change the loop sleeps 100 ms, so a setter's effect shows within about
		// that long.
		while (loop) {
			// redraw only when a paint parameter changed
			if (!paint_param_change) {
				try {
					Thread.sleep(100); 
				} catch (Exception e) {
			
				}
				continue;
			}

			synchronized (mSurfaceHolder) {
				draw(70);
			}

		}
		
	}

	// ==============================================================//
	// methods that will be used for changing the properties of the view

	// set the color for the font
	
	public void setFontColor(int fontcolor) {
		// The manager's default 0xff000000 equals overlayColor, so that text is drawn as #0F0F0F.
		if(fontcolor == overlayColor)
			this.fontColor = Color.parseColor("#0F0F0F");
		else
			this.fontColor = fontcolor;
		paint_param_change = true;
	}

	// set the type of the font
	public void setType(int fonttype) {
		// Zero or negative values keep the current face and request no redraw; a positive n loads
		// fonts/n.ttf from assets, and a failed load keeps the old face but still requests a
		// redraw.
		if (fonttype > 0) {
			try {

				face = Typeface.createFromAsset(getContext().getAssets(),
						"fonts/"+fonttype+".ttf");
			} catch (Exception e) {

			}
			paint_param_change = true;
		}
	}

	public void setSpeeds(long speed) {
		this.speeds = speed;
		paint_param_change = true;
	}

	public void setDuiQi(int duiqi) {
		this.fduiqi = duiqi;
		paint_param_change = true;
	}

	public void setJianJu(float jianju) {
		// Zero counts as 1 before scaling; with fontSize 20, a spacing of 10 gives 10/20 - 0.2 =
		// 0.3.
		if (jianju == 0)
			jianju = 1;

		this.fjianju = (jianju / fontSize) - (float) 0.2;
		paint_param_change = true;
	}

	public void setZhongXian(int zhongxian) {
		this.fzhongxian = zhongxian;
		paint_param_change = true;
	}

	public void setXieTi(int xieti) {
		this.fxieti = xieti;
		paint_param_change = true;
	}

	public void setDiXian(int dixian) {
		this.fdixian = dixian;
		paint_param_change = true;
	}

	public void setJiaCu(int jiacu) {
		this.fjiacu = jiacu;
		paint_param_change = true;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		paint_param_change = true;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
		paint_param_change = true;
	}

	public boolean isMove() {
		return isMove;
	}

	/**
	 * False also stops the render thread at its next loop check.
	 */
	public void setLoop(boolean loop) {
		this.loop = loop;
		paint_param_change = true;
	}


	// ==============================================================//

	public void setStatusText(String fText) {
		// An empty string clears the surface on the next frame, which is how hideStatusbar works.
		fStatusText = fText;
		paint_param_change = true;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		paint_param_change = true;
	}

	public void setBitmap(Bitmap bm){
		bitmap = bm;
		paint_param_change = true;
	}
	public void setTextLengthBase(float length) {
	}

	public void do_invalidpaint() {
		paint_param_change = true;
	}

	public void hideStatusbar() {
		this.setStatusText("");
	}
}
