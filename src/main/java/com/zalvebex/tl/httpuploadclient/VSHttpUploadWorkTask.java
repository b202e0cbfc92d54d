/*
 * Uploads form fields and files to a URL as one multipart HTTP POST on its own thread and reports
 * the outcome through a callback. run builds a new client with fixed timeouts and fills a
 * progress-logging multipart entity from the string and file maps. It then attaches headers and
 * cookies, sends the request, reads the body on status 200 and shuts its connections down. Each
 * run stores its client in a static field, and shutdownHttp closes that client.
 */
package com.zalvebex.tl.httpuploadclient;

import android.util.Log;

import com.zalvebex.util.VSLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Call start() so that run executes on a separate thread; each instance carries the data for one
 * upload.
 */
public class VSHttpUploadWorkTask extends Thread
{
	public static final String		TAG 			= "VSHttpUploadWorkTask";
	/**
	 * Limit in milliseconds for opening the connection (10 s); REQUESTTIMEOUT is applied as the
	 * socket read timeout (20 s), not as a bound on the whole request.
	 */
	private static final int CONNECTIONTIMEOUT 	= 10000;
	private static final int REQUESTTIMEOUT 	= 20000;
	/**
	 * Static, so it holds only the client of the run that assigned it last; earlier tasks' clients
	 * cannot be reached through it.
	 */
	private static HttpClient 	httpClient;
	private HttpUploadEvent 			event = null;
	private VSCustomMultipartEntity		entity;

	/**
	 * run fires at most one event per upload: NET_ERROR when an exception escapes the request,
	 * NET_UPLOAD_SUCCESS on status 200 and NET_UPLOAD_FAILED for any other status.
	 */
	public interface HttpUploadEvent
	{
		public static  int		NET_ERROR	 					= 1;
		public static  int		NET_UPLOAD_STATUS 				= 2;
		public static  int		NET_UPLOAD_SUCCESS 				= 3;
		public static  int		NET_UPLOAD_FAILED				= 4;
		/**
		 * run passes a short status text as the second argument, and as the third the response
		 * body on success or an empty string otherwise.
		 */
		public void onEvent(int eventid,String  filepath,String message);
	};

	private String 				url 		= null;
	private Map<String,Object> 	params 		= null;
	private Map<String,File> 	fileParams 	= null;
	private Header[]			headers		= null;
	private Cookie[]			cookies		= null;
	/**
	 * Byte length of the multipart entity, set before sending so the progress log can print
	 * transferred/total.
	 */
	private long 				totalSize	=0;
	
	/**
	 * Nothing is sent here; the references are stored and read only when run executes.
	 */
	public VSHttpUploadWorkTask(String url, 
			Map<String,Object> params, Map<String, File> fileParams,Header[] headers,Cookie[] cookies,HttpUploadEvent event)
	{
		this.url 		= url;
		this.params 	= params;
		this.fileParams = fileParams;
		this.headers	= headers;
		this.cookies	= cookies;
		this.event 		= event;
	}

	@Override
	public void run()
	{
		StringBuilder 	sBuilder	= new StringBuilder();	
		// Defaults to failed so that a non-200 status, which skips the success branch, ends up
		// reported as NET_UPLOAD_FAILED.
		int result = HttpUploadEvent.NET_UPLOAD_FAILED;
		HttpParams httpParameters 	= new BasicHttpParams();
		BufferedReader br			= null;
		HttpConnectionParams.setConnectionTimeout(httpParameters, VSHttpUploadWorkTask.CONNECTIONTIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, VSHttpUploadWorkTask.REQUESTTIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// A new client and connection manager are built on every run, so cookies and pooled
		// connections do not carry over between uploads.
		DefaultHttpClient client = new DefaultHttpClient(
				new ThreadSafeClientConnManager(httpParameters, schemeRegistry),
				httpParameters);
		httpClient = client;
		HttpPost post = new HttpPost(url);
		VSCustomMultipartEntity entity = new VSCustomMultipartEntity(
				new VSCustomMultipartEntity.ProgressListener() 
				{
					@Override
					public void transferred(long num) 
					{
						// Progress is only logged, not passed to the event.
						VSLog.Tracelog("i", VSHttpUploadWorkTask.TAG,"transfer :" + num +"/"+totalSize );
					}
				});
		try 
		{
			if (params != null && !params.isEmpty()) 
			{
				for (Map.Entry<String, Object> entry : params.entrySet()) 
				{
					// Each value is turned into text with toString and encoded as UTF-8; a null
					// value throws here and the upload ends as NET_ERROR.
					entity.addPart(entry.getKey(), new StringBody(entry
							.getValue().toString(), Charset.forName("UTF-8")));
				}
			}

			if (fileParams != null && !fileParams.isEmpty()) 
			{
				for (Map.Entry<String, File> entry : fileParams.entrySet()) 
				{
					// A missing file is logged and left out while the rest of the request still
					// goes ahead, so the caller is not told a file was skipped.
					if (entry.getValue().exists()) 
					{
						Log.i(TAG, "upload File is exists and filepath is-->" + entry.getKey()+"  "+entry.getValue().getPath());
						entity.addPart(entry.getKey(),new FileBody(entry.getValue()));
			        } 
			        else 
			        {
						Log.e(TAG, "upload File is NOT exists!");
					} 
				}
			}
			totalSize = entity.getContentLength();
			post.setEntity(entity);
			if(headers != null && headers.length>0)
				post.setHeaders(headers);
			
			// Supplied cookies replace the client's store; with none, the store is emptied so no
			// cookie is sent.
			if(cookies != null && cookies.length>0)
			{
				// Create a local instance of cookie store 
				BasicCookieStore cookieStore = new BasicCookieStore();
				cookieStore.addCookies(cookies);
				client.setCookieStore(cookieStore);
			}else
				client.getCookieStore().clear();
			HttpResponse httpResponse = client.execute(post);
			int statecode = httpResponse.getStatusLine().getStatusCode();
			Log.i(TAG, "http response code-->" +statecode);
			
			// Only status 200 counts as success; for example 201 or 500 leaves result at
			// NET_UPLOAD_FAILED and the body unread.
			if(statecode == 200)
			{
				HttpEntity resentity = httpResponse.getEntity();
				if (resentity != null) 
				{
					InputStream is = resentity.getContent();
					br = new BufferedReader(
							new InputStreamReader(is));
					String tempStr;
					// readLine drops line breaks, so a body with lines "a" and "b" becomes "ab";
					// bytes are decoded with the platform default charset.
					while ((tempStr = br.readLine()) != null) 
					{
						sBuilder.append(tempStr);
					}
					br.close();
				}
				result = HttpUploadEvent.NET_UPLOAD_SUCCESS;
			}
		} catch (Exception e) {
			// Setting result to NET_ERROR keeps the checks after cleanup from sending a second
			// event.
			result = HttpUploadEvent.NET_ERROR;
			if(event != null)
				event.onEvent(HttpUploadEvent.NET_ERROR, "http connect is error, not connection net","");
		} finally 
		{
			if (br != null)
				try 
				{
					br.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
		}
		// Runs after success and failure alike; the static httpClient still points at this
		// shut-down client afterwards.
		post.abort();
		client.getConnectionManager().shutdown();
		String resData = sBuilder.toString();
		Log.i(TAG, "http server response -->" + resData);

		if (result == HttpUploadEvent.NET_UPLOAD_SUCCESS) 
		{
			if(event != null)
				event.onEvent(HttpUploadEvent.NET_UPLOAD_SUCCESS, "upload success!",resData);
		} else if (result == HttpUploadEvent.NET_UPLOAD_FAILED)
		{
			if(event != null)
				event.onEvent(HttpUploadEvent.NET_UPLOAD_FAILED, "upload failed!","");
		}
	}
	
	/**
	 * Does nothing before any run has assigned httpClient.
	 */
	public static void shutdownHttp()
	{
		if(httpClient != null)
			httpClient.getConnectionManager().shutdown();
	}

}
