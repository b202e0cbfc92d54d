package com.vs.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.renlalio.model.AdcDeviceInfoType;
import com.renlalio.model.item.WeatherItem;
import com.zalvebex.util.CommonData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Weather unit. It shows the weather the program keeps in the DeviceInfo table under the name
 * "weather" (the body of the server's ctrl_weatcher control) for the item's city, and reads the
 * entry again every REFRESH_DELAY ms so a new control shows up without a new program.
 *
 * The entry is JSON. The city's weather is found as: the value under a key equal to the city
 * name; or, in an array, the element whose "city" field equals it; or the entry itself when it
 * is one object whose "city" is that city (or has no "city"). The item's city is the first of
 * cnty, selcity and province that the entry holds; with autolocation set, the entry's own (or
 * first) city is used. The shown text is the city followed by the city's values in the order
 * the entry gives them. With showType 1 it is one line, otherwise one value per line.
 *
 * Colours and size follow the item: txtcolor, fontsize (1 to 5 are preset sizes, other values
 * pixels) times the display scale, and a transparent background when transparent is "1", else
 * selbgcolor.
 */
public class WorldWeatherUtil extends BaseComponent
{
	private static final int REFRESH_VIEW = 2;
	private static final int REFRESH_DELAY = 60 * 1000;

	private Context mContext;
	private WeatherItem whJson;
	private double mScale;
	private int mShowType;
	private TextView tv_weather;
	private Handler mHandler;
	private String id;

	public WorldWeatherUtil(Context context, WeatherItem json, double scale, int showType)
	{
		mContext = context;
		whJson = json;
		mScale = scale;
		mShowType = showType;
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case REFRESH_VIEW:
						refreshView();
						break;
				}
			}
		};
		init();
		mHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	@Override
	public void setSid(String value)
	{
		id = value;
	}

	@Override
	public String getSid()
	{
		return id;
	}

	private void init()
	{
		tv_weather = new TextView(mContext);
		tv_weather.setGravity(Gravity.CENTER);
		if (mShowType == 1)
		{
			tv_weather.setSingleLine(true);
		}
		mRootView = tv_weather;
	}

	@Override
	public void stop()
	{
		if (mHandler != null)
			mHandler.removeMessages(REFRESH_VIEW);
	}

	private void refreshView()
	{
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, REFRESH_DELAY);

		tv_weather.setTextColor(Color.parseColor(whJson.txtcolor));
		if ("1".equals(whJson.transparent))
		{
			tv_weather.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			tv_weather.setBackgroundColor(Color.parseColor(whJson.selbgcolor));
		}
		tv_weather.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (fontPx(whJson.fontsize) * mScale));

		tv_weather.setText(getWeatherText(readWeather()));
	}

	/**
	 * Same size presets as the date and time units.
	 */
	private static float fontPx(int fontsize)
	{
		switch (fontsize)
		{
			case 1:
				return 12.0f;
			case 2:
				return 18.0f;
			case 3:
				return 24.0f;
			case 4:
				return 36.0f;
			case 5:
				return 48.0f;
			default:
				return fontsize;
		}
	}

	/**
	 * The stored weather entry, or null when there is none.
	 */
	private String readWeather()
	{
		String param = null;
		Cursor cursor = CommonData.zcpdb.getRecordSet("select param from DeviceInfo where name = '"
				+ AdcDeviceInfoType.weather + "' limit 1");
		if (cursor != null)
		{
			param = cursor.getString(cursor.getColumnIndex("param"));
			cursor.close();
		}
		return param;
	}

	private String getWeatherText(String param)
	{
		List<String> cities = new ArrayList<String>();
		if (whJson.autolocation == 0)
		{
			addCity(cities, whJson.cnty);
			addCity(cities, whJson.selcity);
			addCity(cities, whJson.province);
		}
		else
		{
			// "" stands for the entry's own city.
			cities.add("");
		}

		Object data = null;
		if (param != null && !"".equals(param))
		{
			try
			{
				data = JSON.parse(param, Feature.OrderedField);
			}
			catch (Exception e)
			{
				// Not JSON: the entry is shown as it is, under the item's city.
				data = param;
			}
		}

		String cityName = cities.isEmpty() ? "" : cities.get(0);
		List<String> values = new ArrayList<String>();
		if (data != null)
		{
			for (String city : cities)
			{
				Object entry = findCity(data, city);
				if (entry != null)
				{
					if (entry instanceof JSONObject && ((JSONObject) entry).getString("city") != null)
					{
						cityName = ((JSONObject) entry).getString("city");
					}
					else if (!"".equals(city))
					{
						cityName = city;
					}
					collectValues(entry, values);
					break;
				}
			}
		}

		StringBuilder sb = new StringBuilder(cityName);
		String sep = mShowType == 1 ? "  " : "\n";
		for (String v : values)
		{
			if (sb.length() > 0)
				sb.append(sep);
			sb.append(v);
		}
		return sb.toString();
	}

	private static void addCity(List<String> cities, String city)
	{
		if (city != null && !"".equals(city) && !cities.contains(city))
			cities.add(city);
	}

	/**
	 * The part of the entry that belongs to city, or null. city "" takes the entry's own city
	 * (a single object, or the first element of an array).
	 */
	private static Object findCity(Object data, String city)
	{
		if (data instanceof JSONArray)
		{
			JSONArray array = (JSONArray) data;
			for (int i = 0; i < array.size(); i++)
			{
				Object o = array.get(i);
				if ("".equals(city))
					return o;
				if (o instanceof JSONObject && city.equals(((JSONObject) o).getString("city")))
					return o;
			}
			return null;
		}
		if (data instanceof JSONObject)
		{
			JSONObject obj = (JSONObject) data;
			if (!"".equals(city) && obj.containsKey(city))
				return obj.get(city);
			String own = obj.getString("city");
			if ("".equals(city) || own == null || city.equals(own))
				return obj;
			return null;
		}
		// Plain text belongs to whatever city the item names.
		return data;
	}

	/**
	 * Flattens the city's entry into display values, keeping the entry's order and leaving out
	 * the "city" field, which is shown first.
	 */
	private static void collectValues(Object entry, List<String> values)
	{
		if (entry instanceof JSONObject)
		{
			for (Map.Entry<String, Object> e : ((JSONObject) entry).entrySet())
			{
				if (!"city".equals(e.getKey()) && e.getValue() != null)
					collectValues(e.getValue(), values);
			}
		}
		else if (entry instanceof JSONArray)
		{
			for (Object o : (JSONArray) entry)
			{
				if (o != null)
					collectValues(o, values);
			}
		}
		else
		{
			String s = entry.toString();
			if (!"".equals(s))
				values.add(s);
		}
	}
}
