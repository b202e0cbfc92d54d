package com.zalvebex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the call-number side list: one called number per row. The row layout is either a
 * TextView itself or a group holding one; the number goes into the first TextView found.
 * Rows follow CallNumUnit's list order, oldest first.
 */
public class CallNumAdapter extends ArrayAdapter<String>
{
	private int resourceId;

	public CallNumAdapter(Context context, int resource, List<String> objects)
	{
		super(context, resource, objects);
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
		}
		TextView tv = findText(view);
		tv.setText(getItem(position));
		return view;
	}

	private static TextView findText(View view)
	{
		if (view instanceof TextView)
			return (TextView) view;
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				TextView tv = findText(group.getChildAt(i));
				if (tv != null)
					return tv;
			}
		}
		return null;
	}
}
