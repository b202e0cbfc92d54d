/*
 * Stand-in for HttpParameters of the log-collector library (com.qihoo.linker.logcollector),
 * whose own source is not part of the project: the form fields sent with each log upload.
 */
package com.qihoo.linker.logcollector;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParameters
{
	private final Map<String, String> params = new LinkedHashMap<>();

	public void add(String key, String value)
	{
		params.put(key, value);
	}

	/** The fields in the order they were added. */
	public Map<String, String> getParams()
	{
		return params;
	}
}
