/*
 * Base fragment for the settings pages. It stores a tour-guide end listener and a dismiss callback
 * for subclasses to use. showTourGuide calls the overridable show hook only while the fragment is
 * attached to an activity. onBackPressed returns false unless a subclass overrides it.
 */
package com.zalvebex.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BaseFragment extends Fragment
{
	protected OnTourGuideEndListener mOnTourGuideEndListener;

	protected CallBackListener mCallBackListener;

	public void showTourGuide()
	{
		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			show(activity);
		}
	}

	protected void show(FragmentActivity activity)
	{

	}

	public boolean onBackPressed()
	{
		return false;
	}

	public void setOnTourGuideEndListener(OnTourGuideEndListener l)
	{
		this.mOnTourGuideEndListener = l;
	}

	public void setOnDismissListener(CallBackListener listener)
	{
		mCallBackListener = listener;
	}

	public interface OnTourGuideEndListener
	{
		void onEnd();
	}

	public interface CallBackListener
	{

		void onDismiss();
	}
}
