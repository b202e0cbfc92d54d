/*
 * Checks that Appstart with runtype 0 goes on to MainActivity within one second of the main
 * looper's clock.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvebex.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppstartTest
{
	@Test
	public void runtypeZeroOpensThePlayer()
	{
		CommonData.runtype = 0;
		Appstart start = Robolectric.buildActivity(Appstart.class).setup().get();
		// The next started activity is read only after a second of looper time has run.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
