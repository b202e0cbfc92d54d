package com.zalvebex.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base that keeps the open activities (BaseActivity adds and removes itself), so
 * the whole program can be closed at once.
 */
public class BaseApplication extends Application
{
	private final List<Activity> activityList = new ArrayList<Activity>();

	public void addActivity(Activity activity)
	{
		synchronized (activityList)
		{
			if (!activityList.contains(activity))
				activityList.add(activity);
		}
	}

	/**
	 * Drops the activity from the list and finishes it if it is still running.
	 */
	public void finishActivity(Activity activity)
	{
		if (activity == null)
			return;
		synchronized (activityList)
		{
			activityList.remove(activity);
		}
		if (!activity.isFinishing())
			activity.finish();
	}

	public void finishAllActivity()
	{
		List<Activity> copy;
		synchronized (activityList)
		{
			copy = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : copy)
		{
			if (activity != null && !activity.isFinishing())
				activity.finish();
		}
	}
}
