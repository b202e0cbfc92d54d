package com.vs.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades pages as they slide: the page in the centre is opaque and a page one full width away is
 * at MIN_ALPHA. Pages further off are left at MIN_ALPHA.
 */
public class AlphaPageTransformer implements ViewPager.PageTransformer
{
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position)
	{
		if (position < -1 || position > 1)
		{
			page.setAlpha(MIN_ALPHA);
		}
		else
		{
			// position runs from -1 (one page left) through 0 (centred) to 1 (one page right).
			page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * (1 - Math.abs(position)));
		}
	}
}
