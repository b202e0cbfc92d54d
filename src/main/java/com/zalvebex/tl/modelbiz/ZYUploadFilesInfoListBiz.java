/*
 * Turns a ZYUploadFilesInfoList into JSON text and back with a new Jackson ObjectMapper per call.
 * Decoding parses a tree, maps each "objlist" element to ZYUploadFilesInfo and prints it to
 * standard output, then maps the root to ZYUploadFilesInfoList; any failure is printed and gives
 * null.
 */
package com.zalvebex.tl.modelbiz;

import com.zalvebex.tl.model.ZYUploadFilesInfo;
import com.zalvebex.tl.model.ZYUploadFilesInfoList;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ZYUploadFilesInfoListBiz {
	private static final String			TAG = "ZYUploadFilesInfoListBiz";
	// 将对象数据转换为JSON字符串返回
	//JavaSrc2JsonObject
	public static String CreateJsonString(ZYUploadFilesInfoList data)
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
	public static ZYUploadFilesInfoList FromJsonString(String strJson)
	{
		ZYUploadFilesInfoList cfg = null;
		
		if(strJson == null) return null;
		
	    try {
	    	ObjectMapper mapper = new ObjectMapper();
	    	JsonNode root 	=	mapper.readTree(strJson);
	    	JsonNode otherList = root.path("objlist");
	    	for(final JsonNode listNode : otherList){
	        	mapper.treeToValue(listNode, ZYUploadFilesInfo.class);
	        	// print adds no newline, so the element dumps run together on one output line;
	        	// this runs only after the element mapped without error.
	        	System.out.print("listNode :"+listNode.toString());
			}
	    	cfg = mapper.treeToValue(root, ZYUploadFilesInfoList.class);
	    	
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
	    
	    // Reached only when reading or mapping threw; a null input returns null earlier without
	    // touching the mapper.
	    return null;
	}
}
