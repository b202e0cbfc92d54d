package com.zalvebex.cdn;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 阿里云视频点播(VOD) OpenAPI: signed GET requests for a video's play info and its source
 * (mezzanine) file, and parsing of the JSON answers. cdnkey is the VideoId, aki/aks the
 * AccessKeyId/AccessKeySecret the server hands out with the download.
 */
public class AliyunCDNVUtil
{
	/**
	 * Address of the VOD API service (ends with '/'); public so a setting can point it elsewhere.
	 */
	public static String vodApiUrl = "http://vod.cn-shanghai.aliyuncs.com/";

	private static final String API_VERSION = "2017-03-21";

	/**
	 * 原画清晰度
	 */
	private static final String DEFINITION_OD = "OD";

	/**
	 * 获取视频播放信息(GetPlayInfo); "" when the request fails or is refused.
	 */
	public static String requestVideoPlayInfo(String cdnkey, String aki, String aks)
	{
		return requestVodApi("GetPlayInfo", cdnkey, aki, aks);
	}

	/**
	 * 获取视频源文件信息(GetMezzanineInfo); "" when the request fails or is refused.
	 */
	public static String requestVideoStorageInfo(String cdnkey, String aki, String aks)
	{
		return requestVodApi("GetMezzanineInfo", cdnkey, aki, aks);
	}

	/**
	 * 解析播放信息: the whole answer as a map (VideoBase, PlayInfoList, ...), or null when it is
	 * not JSON or holds no PlayInfoList.
	 */
	public static Map<String, Object> parseAliyunPlayVideoInfo(String videoInfo)
	{
		try
		{
			JSONObject object = JSON.parseObject(videoInfo);
			if (object != null && object.getJSONObject("PlayInfoList") != null)
				return object;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析源文件信息: the Mezzanine object (FileURL, FileName, Size, Duration, Width, Height, ...),
	 * or null when the answer is not JSON or has none.
	 */
	public static Map<String, Object> parseAliyunStorageVideoInfo(String videoInfo)
	{
		try
		{
			JSONObject object = JSON.parseObject(videoInfo);
			if (object != null)
				return object.getJSONObject("Mezzanine");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取原画(OD)播放地址: the PlayInfo entry of definition OD (PlayURL, Format, Width, Height,
	 * Size, ...) from a parsed play info; null when the map is null or has no such entry.
	 */
	public static Map<String, Object> getAliyunODPlayVidoURL(Map<String, Object> playVideoMap)
	{
		if (playVideoMap == null)
			return null;
		try
		{
			JSONObject playInfoList = (JSONObject) JSON.toJSON(playVideoMap.get("PlayInfoList"));
			JSONArray playInfos = playInfoList.getJSONArray("PlayInfo");
			for (int i = 0; i < playInfos.size(); i++)
			{
				JSONObject playInfo = playInfos.getJSONObject(i);
				if (DEFINITION_OD.equals(playInfo.getString("Definition")))
					return playInfo;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * GET of one API action for a video, signed with HMAC-SHA1 over the sorted parameters.
	 */
	private static String requestVodApi(String action, String videoId, String aki, String aks)
	{
		String result = "";
		try
		{
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("Action", action);
			params.put("VideoId", videoId);
			params.put("Format", "JSON");
			params.put("Version", API_VERSION);
			params.put("AccessKeyId", aki);
			params.put("SignatureMethod", "HMAC-SHA1");
			params.put("SignatureVersion", "1.0");
			params.put("SignatureNonce", UUID.randomUUID().toString());
			params.put("Timestamp", getISO8601Time());

			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet())
			{
				if (query.length() > 0)
					query.append("&");
				query.append(percentEncode(entry.getKey())).append("=").append(percentEncode(entry.getValue()));
			}
			String stringToSign = "GET&" + percentEncode("/") + "&" + percentEncode(query.toString());
			String signature = hmacSHA1Signature(aks + "&", stringToSign);

			String url = vodApiUrl + "?" + query + "&Signature=" + percentEncode(signature);
			result = AdcCDNDownUtil.sendDataByHttpClientGet(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	private static String percentEncode(String value) throws Exception
	{
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String hmacSHA1Signature(String key, String data) throws Exception
	{
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		byte[] signData = mac.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(signData, Base64.NO_WRAP);
	}

	/**
	 * UTC time like 2017-03-21T08:30:00Z
	 */
	private static String getISO8601Time()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(new SimpleTimeZone(0, "GMT"));
		return df.format(new Date());
	}
}
