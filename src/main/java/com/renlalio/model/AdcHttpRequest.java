/*
 * Sends blocking HTTP requests through URLConnection and returns the whole response body as one
 * string. sendGet appends the parameters to the URL, while sendPost writes them as the request
 * body. Both send the same three fixed headers, join response lines without separators, and print
 * and swallow every exception. On failure they return an empty or partial string, so callers
 * cannot tell an error from an empty reply.
 */
package com.renlalio.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Http接口
 * */
public class AdcHttpRequest {

	 public static String sendGet(String url, String param) {  
	        String result = "";  
	        BufferedReader in = null;  
	        try {  
	            // The '?' separator is added here, so param is taken as an already formatted query
	            // string.
	            String urlNameString = url + "?" + param;  
	            URL realUrl = new URL(urlNameString);  
	            URLConnection connection = realUrl.openConnection();  
	            connection.setRequestProperty("accept", "*/*");  
	            connection.setRequestProperty("connection", "Keep-Alive");  
	            connection.setRequestProperty("user-agent",  
	                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");  
	            connection.connect();  
	            // Every response header is printed to standard output before the body is read.
	            Map<String, List<String>> map = connection.getHeaderFields();  
	            for (String key : map.keySet()) {  
	                System.out.println(key + "--->" + map.get(key));  
	            }  
	            in = new BufferedReader(new InputStreamReader(  
	                    connection.getInputStream()));  
	            String line;  
	            while ((line = in.readLine()) != null) {  
	                // readLine strips line endings, so a body of "a\nb" comes back as "ab".
	                result += line;  
	            }  
	        } catch (Exception e) {  
	            System.out.println("发送GET请求出现异常！" + e);  
	            e.printStackTrace();  
	        }   
	        finally {  
	            try {  
	                if (in != null) {  
	                    in.close();  
	                }  
	            } catch (Exception e) {  
	                e.printStackTrace();  
	            }  
	        }  
	        return result;  
	    }  
	 public static String sendPost(String url, String param) {  
	        PrintWriter out = null;  
	        BufferedReader in = null;  
	        String result = "";  
	        try {  
	            URL realUrl = new URL(url);  
	            URLConnection conn = realUrl.openConnection();  
	            conn.setRequestProperty("accept", "*/*");  
	            conn.setRequestProperty("connection", "Keep-Alive");  
	            conn.setRequestProperty("user-agent",  
	                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");    
	            // setDoOutput must come before getOutputStream, or the output stream cannot be
	            // obtained.
	            conn.setDoOutput(true);  
	            conn.setDoInput(true);  
	            out = new PrintWriter(conn.getOutputStream());  
	            out.print(param);  
	            // The body is flushed before getInputStream, which completes the request and waits
	            // for the reply.
	            out.flush();  
	            in = new BufferedReader(  
	                    new InputStreamReader(conn.getInputStream()));  
	            String line;  
	            while ((line = in.readLine()) != null) {  
	                result += line;  
	            }  
	        } catch (Exception e) {  
	            System.out.println("发送 POST 请求出现异常！" + e);  
	            e.printStackTrace();  
	        }  
	        finally{  
	            try{  
	                if(out!=null){  
	                    out.close();  
	                }  
	                if(in!=null){  
	                    in.close();  
	                }  
	            }  
	            catch(IOException ex){  
	                ex.printStackTrace();  
	            }  
	        }  
	        return result;  
	    }  
}
