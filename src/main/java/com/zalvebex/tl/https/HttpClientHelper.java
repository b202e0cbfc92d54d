package com.zalvebex.tl.https;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP GET/POST on Apache HttpClient. Parameters go out as UTF-8 (query string for GET, form body
 * for POST). Each call uses its own client and returns the whole response, or null when the
 * request could not be made (bad url, no connection, timeout).
 */
public class HttpClientHelper
{
	public static final String CHARSET = "UTF-8";
	/**
	 * 10 s to connect, 20 s of socket inactivity while waiting for data.
	 */
	private static final int CONNECTIONTIMEOUT = 10 * 1000;
	private static final int REQUESTTIMEOUT = 20 * 1000;

	/**
	 * 参数表转为请求参数, one pair per entry.
	 */
	public static NameValuePair[] mapToPairs(Map<String, String> map)
	{
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return pairs.toArray(new NameValuePair[pairs.size()]);
	}

	public static HttpResult get(String url, Header[] headers, NameValuePair[] params)
	{
		return get(url, headers, params, null, 0);
	}

	/**
	 * GET; params are appended to the url's query. timeout is the socket timeout in
	 * milliseconds, 0 for the default (20 s).
	 */
	public static HttpResult get(String url, Header[] headers, NameValuePair[] params, Cookie[] cookies, int timeout)
	{
		HttpResult result = null;
		try
		{
			String fullUrl = url;
			if (params != null && params.length > 0)
			{
				String query = URLEncodedUtils.format(Arrays.asList(params), CHARSET);
				fullUrl = url + (url.indexOf('?') > -1 ? "&" : "?") + query;
			}
			HttpGet get = new HttpGet(URI.create(fullUrl));
			result = execute(get, headers, cookies, timeout);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static HttpResult post(String url, Header[] headers, NameValuePair[] params)
	{
		return post(url, headers, params, null);
	}

	/**
	 * POST of params as an url-encoded form; cookies, when given, are sent with the request.
	 */
	public static HttpResult post(String url, Header[] headers, NameValuePair[] params, Cookie[] cookies)
	{
		HttpResult result = null;
		try
		{
			HttpPost post = new HttpPost(URI.create(url));
			if (params != null)
			{
				post.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), CHARSET));
			}
			result = execute(post, headers, cookies, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	private static HttpResult execute(HttpRequestBase request, Header[] headers, Cookie[] cookies, int timeout) throws Exception
	{
		// DefaultHttpClient, as the upload tasks use: the newer client builder's SSL factory needs
		// members that the Android framework's older copy of org.apache.http.conn.ssl lacks.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTIONTIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, timeout > 0 ? timeout : REQUESTTIMEOUT);
		if (headers != null && headers.length > 0)
		{
			request.setHeaders(headers);
		}
		if (cookies != null && cookies.length > 0)
		{
			BasicCookieStore cookieStore = new BasicCookieStore();
			cookieStore.addCookies(cookies);
			client.setCookieStore(cookieStore);
		}
		try
		{
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			byte[] body = new byte[0];
			Charset charset = null;
			if (entity != null)
			{
				ContentType type = ContentType.get(entity);
				if (type != null)
				{
					charset = type.getCharset();
				}
				body = EntityUtils.toByteArray(entity);
				if (body == null)
				{
					body = new byte[0];
				}
			}
			return new HttpResult(response.getStatusLine().getStatusCode(), response.getAllHeaders(), body, charset);
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
	}
}
