/*
 * Holds integer codes for CDN providers, download media kinds, download states and address kinds,
 * plus helpers that fetch and parse video play information from a remote video service.
 * getLetvVideoInfo builds a signed request and returns the raw JSON body. parseLetvVideoInfo turns
 * that body into a flat map of up to three renditions, and decodeLetvVideoUrl Base64-decodes each
 * rendition's address. sendDataByHttpClientGet is a blocking GET, and getLetvSuperAccountVideoURL
 * uses it. The network and parsing helpers catch their exceptions and fall back to empty or
 * default results rather than throwing.
 */
package com.zalvebex.cdn;

import android.util.Base64;

import com.renlalio.model.AdcHttpRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvebex.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AdcCDNDownUtil
{
	
	/**
	 * Provider codes for the CDN that serves a file, where 0 means none; nothing in this class
	 * reads them, so they exist as shared values for callers.
	 */
	public static final int ADC_CDN_FACTORY_NONE = 0;
	
	public static final int ADC_CDN_FACTORY_LETVCLOUD = 1;
	
	public static final int ADC_CDN_FACTORY_ALICLOUD = 2;
	
	public static final int ADC_CDN_FACTORY_TENCENTCLOUD = 3;
	
	public static final int ADC_CDN_FACTORY_BAIDUCLOUD = 4;
	
	public static final int ADC_CDN_FACTORY_ROUTE = 5;
	
	
	
	/**
	 * 
	 * 文件下载类型：素材 
	 */
	public final static int ADC_DOWN_MT_MATERIAL = 0; 
	
	/**
	 * 文件下载类型：APK
	 */
	public final static int ADC_DOWN_MT_APK = 1; 
	
	/**
	 * 文件下载类型：其他
	 */
	public final static int ADC_DOWN_MT_OTHER = 100; 		
	
	//CDN 下载状态
	/**
	 * CDN是否下载成功等待
	 */
	public final static int CDN_DOWNSTATUS_CDN_WAIT = 0x00;  
	
	/**
	 * CDN是否下载中
	 */
	public final static int CDN_DOWNSTATUS_CDN_DOWNING = 0x01;
	/**
	 * CDN是否下载下载成功
	 */
	public final static int CDN_DOWNSTATUS_CDN_DOWN_SUCCESS = 0x02;
	
	/**
	 * CDN是否下载下载失败
	 */
	public final static int CDN_DOWNSTATUS_CDN_DOWN_FAILED = 0x03;
	
	/**
	 * 原始地址是否下载等待
	 */
	public final static int CDN_DOWNSTATUS_ORIGN_URL_WAIT = 0x04;
	
	/**
	 * 原始地址是否下载中
	 */
	public final static int CDN_DOWNSTATUS_ORIGN_URL_DOWNING = 0x05;
	/**
	 * 原始地址是否下载下载成功
	 */
	public final static int CDN_DOWNSTATUS_ORIGN_URL_DOWN_SUCCESS = 0x06;
	
	/**
	 * 原始地址是否下载下载失败
	 */
	public final static int CDN_DOWNSTATUS_ORIGN_URL_DOWN_FAILED = 0x07;
	
	/**
	 * 最终是否下载成功
	 */
	public final static int CDN_DOWNSTATUS_DOWN_SUCCESS = 0x08;
	
	/**
	 * 是否下载中
	 */
	public final static int CDN_DOWNSTATUS_DOWNING = 0x09;
	
	/**
	 * 结束是否下载下载失败
	 */
	public final static int CDN_DOWNSTATUS_DOWN_FAILED = 10;
	
	/**
	 * 超时未下载
	 */
	public final static int CDN_DOWNSTATUS_DOWN_TIMEOUT = 11;
	
	
	
	
	
	/**
	 * 当前素材下载的地址为原始地址(URL) 
	 */
	public final static int ADC_DOWNTYPE_ORIGN_URL = 0; 
	
	/**
	 * 当前素材下载的地址为CDN的地址    CDN类型为 按流量计费 (不限制CDN下载总带宽)
	 */
	public final static int ADC_DOWNTYPE_CDN_FlowCapacity = 1; 
	
	
	/**
	 * 当前素材下载的地址为CDN的地址    CDN类型为 按带宽计费 (限制CDN下载总带宽  ,超过限制流量则不在下载CDN)
	 */
	public final static int ADC_DOWNTYPE_CDN_TOP_BW_LIMIT = 2; 
		
	
	 /* 对地址进行Base64解码 */
	private  static String decodeLetvVideoUrl(String srcurl)
	{
		// Decodes with Base64.DEFAULT, then builds the string with the platform default charset; a
		// null srcurl throws NullPointerException, which the try block in parseLetvVideoInfo
		// catches.
		return new String(Base64.decode(srcurl.getBytes(), Base64.DEFAULT));
	}	
	
	/**
	 * 乐视超级账户获取视频地址
	 * @return
	 */	
	public static String getLetvSuperAccountVideoURL(String video_unique)
	{
	    String url = "http://hangye.letv.com/play.php";
		String result = "";
		try
		{
			String params = "v=" + video_unique;
			// Blocking call that returns "" on any failure or non-200 status, because
			// sendDataByHttpClientGet catches its own errors.
			result = sendDataByHttpClientGet(url + "?" + params);
		}   
		catch (Exception e)
		{
			e.printStackTrace();
		}		
		return result;
	}
	
	/**
	 * 通过HttpClient
	 * 发送GET请求，返回响应字符串
	 * 注意：必须异步执行
	 * @param path
	 * @return
	 */
	public static String sendDataByHttpClientGet(String path) {
		String result = "";
		// A new client is created for each call, and the finally block shuts its connection
		// manager down whether the request succeeded or threw.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(path);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			// Only a 200 response yields a body, decoded as UTF-8; any other status or an
			// exception leaves result as the empty string.
			if (status == HttpStatus.SC_OK) {
				result=EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
		
	
	/**
	 * user_e:用户编号
	 * secretkey_e:秘钥
	 * video_unique:视频标识
	 * @return
	 */
	public static String getLetvVideoInfo(String user_e,String secretkey_e,String video_unique)
	{
		String result = "";
		try
		{
			// Strips a fixed prefix: the first 4 characters of user_e and the first 6 of
			// secretkey_e, so user_e "abcd1234" gives user "1234". Shorter inputs throw
			// StringIndexOutOfBoundsException, the empty catch swallows it, and "" is returned.
			String user = user_e.substring(4);
			String secretkey = secretkey_e.substring(6);
			//#Unix时间戳
			String ts = String.valueOf(System.currentTimeMillis()/1000);
			String video = video_unique;
			String vtype="mp4";   
			
			// The signed text joins names and values in alphabetical order of name (ts, user,
			// video, vtype) and then appends the secret key. For example, ts 1000, user 7 and
			// video v1 give "ts1000user7videov1vtypemp4" followed by the key; params below must
			// carry these same values.
			String sign_orign = "ts"+ts+"user"+user+"video"+video+"vtype"+vtype+secretkey;
			String sign = MD5Util.getMD5String(sign_orign);
			
			
			String url = "http://api.letvcloud.com/getplayurl.php?";
			
			String params = "user=" + user + "&video=" + video_unique + "&vtype=mp4" + "&ts=" + ts + "&sign=" + sign;
								
			// Returns whatever AdcHttpRequest.sendPost returns; any exception in this method is
			// swallowed and "" is returned instead.
			result = AdcHttpRequest.sendPost(url, params);
		}
		catch(Exception e)
		{
		}
		return result;

	}
	
	
	/**
	 * 解析视频信息
	 * @param videoInfo
	 * @return
	 */
	public static Map<String,Object> parseLetvVideoInfo(String videoInfo)
	{
		Map<String, Object> v_map = new HashMap<String, Object>() ;
		// Defaults that are kept when the body cannot be read: code -1 and a fixed message.
		int code = -1;
		String  message = "\u89c6\u9891\u4fe1\u606f\u53c2\u6570\u6709\u8bef";
		try
		{
			JsonParser parser = new JsonParser();
			JsonObject object;
			// A null or malformed body throws from parse, and a body that is not a JSON object
			// throws ClassCastException on the cast; both land in the empty catch with the
			// defaults kept.
			object = (JsonObject) parser.parse(videoInfo);
			
			// A missing "code" or "message" makes get return null, so the call throws and any
			// field not yet read keeps its default.
			code = object.get("code").getAsInt();
			message = object.get("message").getAsString();
			
			// Only code 0 fills video entries; for any other code the map holds just code and
			// message.
			if(code==0){
				//视频列表
				JsonObject video_list = object.get("data").getAsJsonObject().get("video_list").getAsJsonObject();
				
				// Each of video_1 to video_3 is optional and adds four keys prefixed with its
				// name: _url (decoded), _w, _h and _s. If an entry lacks a field, the exception
				// ends parsing, so later entries are skipped but keys already put stay in the map.
				if(video_list.get("video_1")!=null){
					JsonObject video_1 = video_list.get("video_1").getAsJsonObject();
					//视频地址
					String video_1_url = decodeLetvVideoUrl(video_1.get("main_url").getAsString());
					v_map.put("video_1_url", video_1_url);
					v_map.put("video_1_w", video_1.get("vwidth").getAsInt());
					v_map.put("video_1_h", video_1.get("vheight").getAsInt());
					//分辨率(码率)
					v_map.put("video_1_s", video_1.get("sharpness").getAsString());
				}
				
				if(video_list.get("video_2")!=null){
					JsonObject video_2 = video_list.get("video_2").getAsJsonObject();
					//视频地址
					String video_2_url = decodeLetvVideoUrl(video_2.get("main_url").getAsString());
					v_map.put("video_2_url", video_2_url);
					v_map.put("video_2_w", video_2.get("vwidth").getAsInt());
					v_map.put("video_2_h", video_2.get("vheight").getAsInt());
					//分辨率(码率)
					v_map.put("video_2_s", video_2.get("sharpness").getAsString());
				}
				
				if(video_list.get("video_3")!=null){
					JsonObject video_3 = video_list.get("video_3").getAsJsonObject();
					//视频地址
					String video_3_url = decodeLetvVideoUrl(video_3.get("main_url").getAsString());
					v_map.put("video_3_url", video_3_url);
					v_map.put("video_3_w", video_3.get("vwidth").getAsInt());
					v_map.put("video_3_h", video_3.get("vheight").getAsInt());
					//分辨率(码率)
					v_map.put("video_3_s", video_3.get("sharpness").getAsString());
				}
		
			}
			
		}
		catch(Exception e)
		{

		}
		
		
		
		// Put outside the try, so every returned map has code and message, whether parsing
		// succeeded or failed.
		v_map.put("code", code);
		v_map.put("message", message);
		
		
		return v_map;
	}	
	
	/**
	 * 获取CDN校验时间戳
	 * @return 返回CDN校验时间戳*/
	public static String getCDNTimestamp()
	{
		// Current time in units of 100 seconds, so the value changes once every 100 s; for
		// example, 1700000123456 ms gives "17000001".
		return String.valueOf(System.currentTimeMillis()/100000); 
	}
	

}
