/*
 * An AbsoluteLayout subclass that holds player, surface and playback state fields. Its constructor
 * only passes the context up and turns on custom child drawing order.
 */
package com.renlalio.model.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.AbsoluteLayout;

import com.zalvebex.main.ADCMediaPlayer;

import java.util.concurrent.atomic.AtomicLong;

@SuppressLint("NewApi")
public class CommonLayout extends AbsoluteLayout{
    public int restoretime;

	public ADCMediaPlayer mediaPlayer = null;
	private SurfaceHolder surfaceHolder;
	private MixItem imgjson;
	public String stime = "";
	private boolean pause = false;

	private int error = 0;

	private final AtomicLong mUniqueGenerator = new AtomicLong(0);

	private boolean isPlaying;

	private int currentIndex = 0;

	private static final int REFRESH_VIEW = 2;
	private Handler mHandler;
	
	private String id;
	

    public CommonLayout(Context ct) {
        super(ct);
        // Makes the ViewGroup ask getChildDrawingOrder for the order in which children are drawn,
        // instead of using plain index order.
        setChildrenDrawingOrderEnabled(true);
    }
}
