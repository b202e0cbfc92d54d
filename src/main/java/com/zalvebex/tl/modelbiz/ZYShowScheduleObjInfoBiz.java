/*
 * Turns a ZYShowScheduleObjInfo into JSON text and back with a new Jackson ObjectMapper per call,
 * mapping the text straight to the type without an intermediate tree; failures are printed and
 * return null.
 */
package com.zalvebex.tl.modelbiz;

import com.zalvebex.tl.model.ZYShowScheduleObjInfo;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ZYShowScheduleObjInfoBiz {
	// 将对象数据转换为JSON字符串返回
	//JavaSrc2JsonObject
	public static String CreateJsonString(ZYShowScheduleObjInfo data)
	{
		String strJson = null;
		
		try {
			ObjectMapper mapper = new ObjectMapper();
			strJson = mapper.writeValueAsString(data);
			System.gc();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return strJson;
	}
	
	// 将JSON字符串转换为对象
	//JsonObject2JavaSrc
	public static ZYShowScheduleObjInfo FromJsonString(String strJson)
	{
		ZYShowScheduleObjInfo cfg = null;
		
	    try {
	    	ObjectMapper mapper = new ObjectMapper();
			// JsonParseException and JsonMappingException are both IOException subclasses, so the
			// three catches cover every checked failure of readValue, each giving a null result.
			cfg = mapper.readValue(strJson, ZYShowScheduleObjInfo.class);
	    	
	    	return cfg;
	    } catch (JsonParseException e) {
	    	e.printStackTrace();
	    } catch (JsonMappingException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    
	    return null;
	}

}
