/*
 * Uploads one multipart HTTP POST on its own thread and reports the outcome through
 * HttpUploadEvent. run builds a new client with a 10-second connect timeout and a 20-second socket
 * timeout, adds each string parameter and each existing file as a part, attaches optional headers
 * and cookies, and reads the body of a 200 response as text. An exception sends NET_ERROR,
 * followed by NET_UPLOAD_FAILED, and all callbacks arrive on this worker thread. The static
 * httpClient points at the client of the most recently started task so shutdownHttp can stop it.
 */
package com.renlalio.httpuploadclient;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class ADCHttpUploadWorkTask extends Thread {
	
	public static final String TAG = "ADCHttpUploadWorkTask";
	/**
	 * Every run overwrites this, so shutdownHttp reaches only the client of the latest task.
	 */
	private static HttpClient httpClient = null;
    private static final int REQUESTTIMEOUT = 20 * 1000;
    private static final int CONNECTIONTIMEOUT = 10 * 1000;
    private HttpUploadEvent event=null;
	private String url=null;
	private Map<String,Object> params=null;
	private Map<String,File> fileParams=null;
	private Header[] headers=null;
	private Cookie[] cookies=null;
	private ADCCustomMultipartEntity entity;
    private long totalSize=0;
    
	/**
	 * Only stores the request; nothing is sent until start() runs run on the new thread.
	 */
	public ADCHttpUploadWorkTask(String url,Map<String,Object> params,Map<String,File> fileParams,Header[] headers,Cookie[] cookies,HttpUploadEvent event)
	{
		this.url=url;
		this.params=params;
		this.fileParams=fileParams;
		this.headers=headers;
		this.cookies=cookies;
		this.event=event;
	}
	
    public static void shutdownHttp() {
        if(httpClient != null)
            httpClient.getConnectionManager().shutdown();
    }
    
    @Override
    public void run() {
    	BufferedReader br =null;
    	StringBuilder sBuilder = new StringBuilder();
    	boolean uploaded = false;
    	HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTIONTIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, REQUESTTIMEOUT);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Each task gets its own client and connection manager, which are shut down at the end of
        // run.
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
        httpClient = client;
        HttpPost post = new HttpPost(url);
        // The progress callback ignores the transferred byte count.
        ADCCustomMultipartEntity entity = new ADCCustomMultipartEntity(new ADCCustomMultipartEntity.ProgressListener() {  
            @Override  
            public void transferred(long num) {            	
            };  
        });
        try {
	        if(params!=null&&!params.isEmpty())
	        {
		    	Iterator<Map.Entry<String, Object>> iter=params.entrySet().iterator();
		    	Map.Entry<String, Object> item=null;
		        while(iter.hasNext()) 
		        {
		        	item=iter.next();        
		            // Values become text through toString, encoded as UTF-8; a null value throws
		            // here, which the catch turns into NET_ERROR.
		            entity.addPart(item.getKey(), new StringBody(item.getValue().toString(), Charset.forName("UTF-8")));
		        }		        
	        }
	        	        	        
	        if(fileParams!=null&&!fileParams.isEmpty())
	        {
		    	Iterator<Map.Entry<String, File>> iter=fileParams.entrySet().iterator();
		    	Map.Entry<String, File> item=null;
		        while(iter.hasNext()) 
		        {
		        	item=iter.next();  
		        	// A missing file is logged and left out, and the upload continues with the
		        	// remaining parts.
		        	if (item.getValue().exists())
		        	{  
		        		Log.i(TAG,"upload File is exists and filepath is-->"+item.getKey()+"  "+item.getValue().getPath());
		        		entity.addPart(item.getKey(), new FileBody(item.getValue()));  
		        
		        	}
		        	else
		        	{
		        		Log.e(TAG,"upload File is NOT exists!");
		        	}
		        }
	        }
	        
	        totalSize = entity.getContentLength();
	        post.setEntity(entity);
	        if(headers!=null&&headers.length>0)
	        {
		        // setHeaders replaces any headers already on the request.
		        post.setHeaders(headers);
	        }
	    	
	    	if(cookies!=null&&cookies.length>0)
	    	{
		        BasicCookieStore cookieStore = new BasicCookieStore();	        
		    	cookieStore.addCookies(cookies);	      
		    	client.setCookieStore(cookieStore);
	    	}
	    	else
	    	{
	    		// Without cookies the client's own store is emptied, so no earlier cookies go with
	    		// the request.
	    		client.getCookieStore().clear();
	    	}
	    	HttpResponse response = client.execute(post);
	        int statecode=response.getStatusLine().getStatusCode();
	        Log.i(TAG,"http response code-->"+statecode);
	    	// Only exactly 200 counts as uploaded; any other code, such as 201, leaves uploaded
	    	// false without a NET_ERROR.
	    	if (statecode == HttpStatus.SC_OK)  
	    	{
		    	HttpEntity resEntity = response.getEntity();  
		    	if (resEntity != null)  
		    	{  		    		
		    		InputStream is=resEntity.getContent();
		    		// Decodes with the platform default charset, and readLine drops line breaks,
		    		// so a body "a\nb" is delivered as "ab".
		    		br = new BufferedReader(new InputStreamReader(is));  
		            String tempStr = "";  
	                while ((tempStr = br.readLine()) != null) {  
	                    sBuilder.append(tempStr);  		                   
	                }  
	            	br.close();	
		    	}
		    	uploaded = true;
	    	}	    	
        } 
        catch (Exception e) 
        {
        	if (event!=null)
	    	{
        		event.onEvent(HttpUploadEvent.NET_ERROR, "http connect is error, not connection net","");
	    	}      
        }
        finally
        {
        	if(br!=null)
        	{
        		try 
        		{
        			br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        // Abort and shutdown run after success and failure alike, releasing the connection before
        // the success or failure event is sent.
        post.abort(); 
        client.getConnectionManager().shutdown();
        
        //  到此即获得服务器所返回的String   
        String resData = sBuilder.toString();   
        Log.i(TAG,"http server response -->"+resData);
        // NET_UPLOAD_SUCCESS is sent only when a 200 response was read; after an error or a
        // non-200 code NET_UPLOAD_FAILED is sent instead.
        if(uploaded)
        {
        	if (event!=null)
	    	{
	    		event.onEvent(HttpUploadEvent.NET_UPLOAD_SUCCESS, "upload success!",resData);
	    	}
        }
        else
        {
        	if (event!=null)
	    	{
	    		event.onEvent(HttpUploadEvent.NET_UPLOAD_FAILED, "upload failed!","");
	    	}
        }	
      
    }
    
    /**
     * 上传事件功能
     */
    public interface HttpUploadEvent
    {
    	final int NET_ERROR=1;
    	final int NET_UPLOAD_STATUS=2;
    	final int NET_UPLOAD_SUCCESS=3;
    	final int NET_UPLOAD_FAILED=4;
		/**
		 * resDATA carries the response text only with NET_UPLOAD_SUCCESS; the other events sent
		 * here pass an empty string.
		 */
		void onEvent(int state, String remessage,String resDATA);
	}
    
}
