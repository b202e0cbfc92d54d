package com.renlalio.p2p.util;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * P2P辅助工具：JSON转换、参数检查、文件操作
 */
public class AdcP2PTool
{
	/**
	 * json -->map
	 * Parse errors and JSON that is not an object give null.
	 */
	public static Map<String, Object> json2Map(String jsonstring)
	{
		Map<String, Object> jsonMap = null;
		try
		{
			jsonMap = (Map<String, Object>) JSON.parse(jsonstring);
		}
		catch (Exception e)
		{
		}
		return jsonMap;
	}

	/**
	 * map-->json
	 * Returns null if serialization throws.
	 */
	public static String map2JSON(Map<String, Object> map)
	{
		String jsonStr = null;
		try
		{
			jsonStr = JSON.toJSONString(map);
		}
		catch (Exception e)
		{
		}
		return jsonStr;
	}

	/**
	 * 字符串做空判断: null gives ""
	 */
	public static String strCheck(Object code)
	{
		return code == null ? "" : String.valueOf(code);
	}

	/**
	 * 布尔参数检查: null gives false; a Boolean or the text "true" (any case) gives true
	 */
	public static boolean booleanCheck(Object value)
	{
		if (value == null)
			return false;
		if (value instanceof Boolean)
			return (Boolean) value;
		return Boolean.parseBoolean(String.valueOf(value));
	}

	/**
	 * 随机标识：32位无分隔符的UUID
	 */
	public static String getRandomUUID()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 获取文件名(含后缀): the part after the last '/', e.g. "a/b.txt" gives "b.txt"
	 */
	public static String getFileNameNoPath(String filePath)
	{
		if (filePath != null && filePath.length() > 0)
		{
			int sep = filePath.lastIndexOf('/');
			if (sep > -1)
			{
				return filePath.substring(sep + 1);
			}
		}
		return filePath;
	}

	/**
	 * 从URL获取文件名: the query ("?...") and fragment ("#...") are dropped first, so
	 * "http://h/d/a.mp4?k=v" gives "a.mp4"
	 */
	public static String getFileNameFromUrl(String url)
	{
		if (url == null)
			return null;
		String path = url;
		int q = path.indexOf('?');
		if (q > -1)
			path = path.substring(0, q);
		int h = path.indexOf('#');
		if (h > -1)
			path = path.substring(0, h);
		return getFileNameNoPath(path);
	}

	/**
	 * 删除文件; true when the file is gone afterwards
	 */
	public static boolean deleteFile(String filePath)
	{
		File file = new File(filePath);
		if (!file.exists())
			return true;
		return file.delete();
	}

	/**
	 * 文件改名(移动); false when srcPath is missing. On Linux an existing target is replaced.
	 */
	public static boolean renameFileTo(String srcPath, String destPath)
	{
		return new File(srcPath).renameTo(new File(destPath));
	}

	/**
	 * 检查目录, 不存在则创建(含上级目录)
	 */
	public static boolean checkDir(String dirPath)
	{
		File dir = new File(dirPath);
		if (!dir.exists())
			return dir.mkdirs();
		return dir.isDirectory();
	}

	/**
	 * 文件长度(字节); 0 when the file does not exist
	 */
	public static long getFileLength(String filePath)
	{
		File file = new File(filePath);
		if (!file.exists())
			return 0;
		return file.length();
	}
}
