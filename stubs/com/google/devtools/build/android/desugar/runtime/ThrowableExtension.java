/*
 * Stand-in for the desugar runtime class that the Android build tools add when
 * try-with-resources and Throwable methods are desugared for old devices. It is
 * not served as a library, so only the member the code calls is given here.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension
{
	private ThrowableExtension()
	{
	}

	public static void printStackTrace(Throwable t)
	{
		t.printStackTrace();
	}
}
