package com.vs.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line text that scrolls as a marquee without needing focus. The framework only runs a
 * marquee on a focused or selected view, so this view always reports itself focused.
 */
public class MarqueeTextView extends TextView
{
	public MarqueeTextView(Context context)
	{
		super(context);
		initMarquee();
	}

	public MarqueeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initMarquee();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initMarquee();
	}

	private void initMarquee()
	{
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the scroll for as long as the text is shown.
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
		setSelected(true);
	}

	@Override
	public boolean isFocused()
	{
		return true;
	}
}
