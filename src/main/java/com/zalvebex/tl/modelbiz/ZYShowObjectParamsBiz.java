/*
 * Turns a ZYShowObjectParams into JSON text and back with a new Jackson ObjectMapper per call; a
 * failure in either direction is printed and the method returns null.
 */
package com.zalvebex.tl.modelbiz;

import com.zalvebex.tl.model.ZYShowObjectParams;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ZYShowObjectParamsBiz {
	private static final String			TAG = "ZYShowObjectParamsBiz";
	// 将对象数据转换为JSON字符串返回
	//JavaSrc2JsonObject
	public static String CreateJsonString(ZYShowObjectParams data)
	{
		String strJson = null;
		
		try {
			ObjectMapper mapper = new ObjectMapper();
			// Serialization errors are caught below, so a caller sees a null string rather than an
			// exception.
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
	public static ZYShowObjectParams FromJsonString(String strJson)
	{
		ZYShowObjectParams cfg = null;
		
		if(strJson == null) return null;
		
	    try {
	    	ObjectMapper mapper = new ObjectMapper();
	    	// The text is first read into a tree, then the tree is mapped to ZYShowObjectParams;
	    	// malformed JSON fails at readTree, fields that cannot be mapped fail at treeToValue,
	    	// and both end in a null result.
	    	JsonNode root 	=	mapper.readTree(strJson);
	    	root.path("objlist");
	    	cfg = mapper.treeToValue(root, ZYShowObjectParams.class);
	    	
	    	return cfg;
	    } catch (JsonParseException e) {
	    	e.printStackTrace();
	    } catch (JsonMappingException e) {
	    	e.printStackTrace();
	    } catch (JsonProcessingException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    
	    return null;
	}

}
