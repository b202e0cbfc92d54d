/*
 * Turns a ZYShowObjectInfoList into JSON text and back, using a new Jackson ObjectMapper on each
 * call; every Jackson or IO failure is printed and yields null instead of an exception.
 */
package com.zalvebex.tl.modelbiz;

import com.zalvebex.tl.model.ZYShowObjectInfo;
import com.zalvebex.tl.model.ZYShowObjectInfoList;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ZYShowObjectInfoListBiz {
	private static final String			TAG = "ZYShowObjectInfoListBiz";
	// 将对象数据转换为JSON字符串返回
	//JavaSrc2JsonObject
	public static String CreateJsonString(ZYShowObjectInfoList data)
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
	public static ZYShowObjectInfoList FromJsonString(String strJson)
	{
		ZYShowObjectInfoList cfg = null;
		
		if(strJson == null) return null;
		
	    try {
	    	ObjectMapper mapper = new ObjectMapper();
	    	JsonNode root 	=	mapper.readTree(strJson);
	    	// path never returns null, so a missing "objlist" key gives a node with no elements
	    	// and the loop below runs zero times.
	    	JsonNode otherList = root.path("objlist");
	    	for(final JsonNode listNode : otherList){
	        	// Each element is mapped on its own first; a bad element throws into the catch
	        	// blocks, so the method returns null without mapping the root.
	        	mapper.treeToValue(listNode, ZYShowObjectInfo.class);
			}
	    	cfg = mapper.treeToValue(root, ZYShowObjectInfoList.class);
	    	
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
	    
	    // Reached only when parsing or mapping threw.
	    return null;
	}

}
