package com.zalvebex.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a string array (the option arrays of the standalone settings), using the
 * platform's spinner item and drop-down rows.
 */
public class spinnerAdapter extends ArrayAdapter<String>
{
	public spinnerAdapter(Context context, String[] items)
	{
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
