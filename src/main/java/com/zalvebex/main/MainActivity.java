package com.zalvebex.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * The player screen.
 */
public class MainActivity extends Activity
{
	public static MainActivity instance = null;
	public static NTClientAction ntClientAction = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
	}

	public void do_Preview()
	{
	}

	public void saveConfig(String content)
	{
	}

	public void checkerror(boolean error)
	{
	}

	public static void execShell(String cmd)
	{
	}
}
