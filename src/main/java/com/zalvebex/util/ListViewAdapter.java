package com.zalvebex.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of the play statistics for one day (VSAlonePlayConfigMgr): programme name, planned play
 * count, plays recorded that day, and whether the plan was revoked. Each map holds "name",
 * "plancount" and "playcount" as Strings and "revoke" as the plan's downfinish Integer, where 2
 * marks a revoked plan. The rows are built in code.
 */
public class ListViewAdapter extends BaseAdapter
{
	private static final int REVOKED = 2;

	private Context context;
	private List<Map<String, Object>> listItems;

	public ListViewAdapter(Context context, List<Map<String, Object>> listItems)
	{
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getCount()
	{
		return listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListItemView holder;
		if (convertView == null)
		{
			holder = new ListItemView();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.tv_name = addCell(row, 3);
			holder.tv_plancount = addCell(row, 1);
			holder.tv_playcount = addCell(row, 1);
			holder.tv_revoke = addCell(row, 1);
			row.setTag(holder);
			convertView = row;
		}
		else
		{
			holder = (ListItemView) convertView.getTag();
		}
		Map<String, Object> item = listItems.get(position);
		holder.tv_name.setText((String) item.get("name"));
		holder.tv_plancount.setText((String) item.get("plancount"));
		holder.tv_playcount.setText((String) item.get("playcount"));
		Object revoke = item.get("revoke");
		holder.tv_revoke.setText(revoke instanceof Integer && (Integer) revoke == REVOKED ? "已撤销" : "正常");
		return convertView;
	}

	private TextView addCell(LinearLayout row, float weight)
	{
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(4, 8, 4, 8);
		tv.setSingleLine(true);
		row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
		return tv;
	}

	private final class ListItemView
	{
		TextView tv_name;
		TextView tv_plancount;
		TextView tv_playcount;
		TextView tv_revoke;
	}
}
