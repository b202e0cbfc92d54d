/*
 * Integer codes for download status, material type, CDN provider and download mode, together with
 * helpers that fetch and parse video play information from a video cloud service. getLetvVideoInfo
 * signs its request with an MD5 of the timestamp, ids and key and posts it through
 * AdcHttpRequest.sendPost. Its JSON reply text can be passed to parseLetvVideoInfo, which
 * Base64-decodes up to three play URLs into a flat map. getLetvSuperAccountVideoURL issues a plain
 * GET instead, and the two timestamp helpers return coarse time buckets; no state is kept between
 * calls.
 */
package com.renlalio.model;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvebex.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

/**
 * CDN下载
 * */
public class AdcCDNDownUtil {
	/**
	 * CDN文件下载状态
	 * */
	public static final int CDN_DOWNSTATUS_CDN_WAIT                     = 0x00;/*< 待下载                                              */
	/**
	 * Status codes run from 0x00 to 0x0B: 0x00 to 0x03 cover the CDN attempt, 0x04 to 0x07 the
	 * original-address attempt, and 0x08 to 0x0B the overall outcome, including timeout (0x0B,
	 * decimal 11).
	 */
	public static final int CDN_DOWNSTATUS_CDN_DOWNING                  = 0x01;/*< CDN下载中                                          */
	public static final int CDN_DOWNSTATUS_CDN_DOWN_SUCCESS             = 0x02;/*< CDN下载成功                                        */
	public static final int CDN_DOWNSTATUS_CDN_DOWN_FAILED             = 0x03;/*< CDN下载失败                                        */
	public static final int CDN_DOWNSTATUS_ORIGN_URL_WAIT               = 0x04;/*< 源地址待下载                                        */
	public static final int CDN_DOWNSTATUS_ORIGN_URL_DOWNING            = 0x05;/*< 源地址下载中                                        */
	public static final int CDN_DOWNSTATUS_ORIGN_URL_DOWN_SUCCESS       = 0x06;/*< 源地址下载成功                                      */
	public static final int CDN_DOWNSTATUS_ORIGN_URL_DOWN_FAILED       = 0x07;/*< 源地址下载失败                                      */
	public static final int CDN_DOWNSTATUS_DOWN_SUCCESS                 = 0x08;/*< 下载成功                                            */
    public static final int CDN_DOWNSTATUS_DOWNING                      = 0x09;/*< 下载中                                              */
	public static final int CDN_DOWNSTATUS_DOWN_FAILED                  = 0x0A;/*< 下载失败                                            */
	public static final int CDN_DOWNSTATUS_DOWN_TIMEOUT                 = 0x0B;/*< 下载超时                                            */
	

	public static final int ADC_DOWN_MT_MATERIAL				    	   = 0x00;	/*!< 节目或者广告等素材*/
	public static final int ADC_DOWN_MT_APK				   		    	   = 0x01;	/*!< 安装包*/
	public static final int ADC_DOWN_MT_OTHER				       		   = 0x64;	/*!< 其他*/
	
	public static final int ADC_CDN_FACTORY_NONE               = 0x00;/*< 本地                                               */
	public static final int ADC_CDN_FACTORY_LETVCLOUD          = 0x01;/*< 乐视云                                             */
	public static final int ADC_CDN_FACTORY_ALICLOUD           = 0x02;/*< 阿里云                                             */
	public static final int ADC_CDN_FACTORY_TENCENTCLOUD       = 0x03;/*< 腾讯云                                             */
	public static final int ADC_CDN_FACTORY_BAIDUCLOUD         = 0x04;/*< 百度云                                             */
	public static final int ADC_CDN_FACTORY_ROUTE              = 0x05;/*< 原始服务器                                         */
	
	
	/*CDN 下载方式*/
	public static final int ADC_DOWNTYPE_ORIGN_URL             = 0x00;/*< 原始地址下载                  	                  */
	public static final int ADC_DOWNTYPE_CDN_FlowCapacity      = 0x01;/*< 流量优先，可以指定最高速度                        */
	public static final int ADC_DOWNTYPE_CDN_TOP_BW_LIMIT      = 0x02;/*< 带宽优先，依据带宽进行下载                        */
	
	/**
	 * 将Base64编码的乐视视频地址解码为真实播放地址
	 * */
	private static String decodeLetvVideoUrl(String srcurl) {
		// Decodes with Base64.DEFAULT and builds the String with the platform default charset.
		// Malformed input throws IllegalArgumentException, which the catch in parseLetvVideoInfo
		// absorbs.
		return new String(Base64.decode(srcurl.getBytes(), Base64.DEFAULT));
	}
	
	/**
	 * video_unique	乐视的视频标识
	 * */
	public static String getLetvSuperAccountVideoURL(String video_unique) {
		String videoUrl = "http://hangye.letv.com/play.php?";
		String params = "v="+video_unique;
		String jsonResult = AdcHttpRequest.sendGet(videoUrl, params);
		return jsonResult;
	}
	/**
	 * userId_e		用户ID
	 * userKey_e	用户的key
	 * video_unique	乐视的视频标识
	 * */
	public static String getLetvVideoInfo(String userId_e,String userKey_e,String video_unique) {
		// Drops the first 4 characters of the user id and the first 6 of the key, so "abcd1234"
		// becomes "1234" for the id. Shorter inputs throw StringIndexOutOfBoundsException, which
		// is not caught here.
		String userId = userId_e.substring(4);
		String userKey = userKey_e.substring(6);

		String ts = String.valueOf(System.currentTimeMillis()/1000);
		String videoid = video_unique;
		String vtype = "mp4";
		// The signature text joins label and value pairs in fixed order ts, user, video, vtype,
		// then appends the key with no label; ts=100, user=7, video=v, key=k gives
		// "ts100user7videovvtypemp4k". The same ts goes into the params.
		String sign_11 = "ts"+ts+"user"+userId+"video"+videoid+"vtype"+vtype+userKey;
		String sign_w11 = MD5Util.getMD5String(sign_11);
		
		String videoUrl = "http://api.letvcloud.com/getplayurl.php?";
		String params = "user="+userId+"&video="+video_unique+"&vtype=mp4&ts="+ts+"&sign="+sign_w11;
		String jsonResult = AdcHttpRequest.sendPost(videoUrl, params);
		return jsonResult;
	}
	public static Map<String,Object> parseLetvVideoInfo(String videoResult){
		Map<String,Object> v_map = new HashMap<String,Object>();
		int v_code = -1;
		String  v_msg = "视频信息参数有误";
		try{
			JsonParser jsonParser = new JsonParser();
			// A reply whose top level is not a JSON object fails this cast. A missing code or
			// message field gives a NullPointerException. Both end in the catch below.
			JsonObject  js = (JsonObject) jsonParser.parse(videoResult);
			v_code = js.get("code").getAsInt();
			v_msg =js.get("message").getAsString();
			if(v_code==0){
				JsonObject js_data = js.get("data").getAsJsonObject();
				JsonObject js_data_videoList = js_data.get("video_list").getAsJsonObject();
				
				// video_1, video_2 and video_3 are each optional and handled independently. A
				// present entry adds four keys with its own prefix; for example, video_2 yields
				// video_2_url, video_2_w, video_2_h and video_2_s.
				if(js_data_videoList.get("video_1")!=null){
					JsonObject js_video_1 = js_data_videoList.get("video_1").getAsJsonObject();
					String  dec_url_1 = decodeLetvVideoUrl(js_video_1.get("main_url").getAsString());
					v_map.put("video_1_url", dec_url_1);
					v_map.put("video_1_w", js_video_1.get("vwidth").getAsInt());
					v_map.put("video_1_h", js_video_1.get("vheight").getAsInt());
					v_map.put("video_1_s", js_video_1.get("sharpness").getAsString());
					
				}
				if(js_data_videoList.get("video_2")!=null){
					JsonObject js_video_2 = js_data_videoList.get("video_2").getAsJsonObject();
					String  dec_url_2 = decodeLetvVideoUrl(js_video_2.get("main_url").getAsString());
					v_map.put("video_2_url", dec_url_2);
					v_map.put("video_2_w", js_video_2.get("vwidth").getAsInt());
					v_map.put("video_2_h", js_video_2.get("vheight").getAsInt());
					v_map.put("video_2_s", js_video_2.get("sharpness").getAsString());
					
				}
				if(js_data_videoList.get("video_3")!=null){
					JsonObject js_video_3 = js_data_videoList.get("video_3").getAsJsonObject();
					String  dec_url_3 = decodeLetvVideoUrl(js_video_3.get("main_url").getAsString());
					v_map.put("video_3_url", dec_url_3);
					v_map.put("video_3_w", js_video_3.get("vwidth").getAsInt());
					v_map.put("video_3_h", js_video_3.get("vheight").getAsInt());
					v_map.put("video_3_s", js_video_3.get("sharpness").getAsString());
					
				}
				
				
			}
		}catch(Exception e){
			// 解析失败时返回默认的错误码和信息
		}
		// code and message are put last, so every returned map has them. If parsing failed
		// partway, the entries added before the failure remain, beside whatever code had been
		// read.
		v_map.put("code", v_code);
		v_map.put("message", v_msg);
		return v_map;
	}
	public static String getCDNTimestamp()
	{
		// Milliseconds divided by 100000 in integer arithmetic, so the value changes every 100
		// seconds; 250000 ms gives "2".
		return String.valueOf(System.currentTimeMillis()/100000);
	}
	
	public static String getCDNTimestamp_V2()
	{
		// The same idea at 1000000 ms, so the value changes every 1000 seconds; 250000 ms gives
		// "0".
		return String.valueOf(System.currentTimeMillis()/1000000);
	}
}
