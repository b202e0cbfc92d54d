package com.zalvebex.tl.upgrade;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 获取网络文本(版本信息json)
 */
public class NetworkTool
{
	private static final int CONNECTTIMEOUT = 5 * 1000;
	private static final int READTIMEOUT = 10 * 1000;

	/**
	 * HTTP GET of url; returns the body read as UTF-8, each line ending in '\n'. A status of 400
	 * or more, a bad url or a network failure throws.
	 */
	public static String getContent(String url) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		HttpURLConnection huc = null;
		BufferedReader reader = null;
		try
		{
			huc = (HttpURLConnection) new URL(url).openConnection();
			huc.setConnectTimeout(CONNECTTIMEOUT);
			huc.setReadTimeout(READTIMEOUT);
			reader = new BufferedReader(new InputStreamReader(huc.getInputStream(), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line).append("\n");
			}
		}
		finally
		{
			if (reader != null)
				reader.close();
			if (huc != null)
				huc.disconnect();
		}
		return sb.toString();
	}
}
