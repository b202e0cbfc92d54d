/*
 * Binds a view object to its class, top-view flag, z-order and absolute position. Both
 * constructors copy the width, height, x and y of the given layout params into a new object.
 */
package com.zalvebex.tl.model;

import android.widget.AbsoluteLayout;

public class ZYViewObject
{
	public Object view;
	public AbsoluteLayout.LayoutParams params;
	public Class<?> cls;
	public boolean isTopView;
	public long zIndex;
	public boolean isMainFlipView;//如果自己是主翻页视图，则置为true

	public ZYViewObject(Object view, Class<?> cls, boolean isTopView, long zIndex,
			AbsoluteLayout.LayoutParams params)
	{
		super();
		this.view = view;
		this.cls = cls;
		this.isTopView = isTopView;
		this.zIndex = zIndex;
		// The copy keeps later edits to the caller's params from moving this view; a null params
		// throws here.
		this.params = new AbsoluteLayout.LayoutParams(params.width, params.height, params.x, params.y);
		isMainFlipView = false;
	}
	
	public ZYViewObject(Object view, Class<?> cls, boolean isMainFlipView, boolean isTopView, long zIndex,
			AbsoluteLayout.LayoutParams params)
	{
		super();
		this.view = view;
		this.cls = cls;
		this.isMainFlipView = isMainFlipView;
		this.isTopView = isTopView;
		this.zIndex = zIndex;
		this.params = new AbsoluteLayout.LayoutParams(params.width, params.height, params.x, params.y);
	}

}
