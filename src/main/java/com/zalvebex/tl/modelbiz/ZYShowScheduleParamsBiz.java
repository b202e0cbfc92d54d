/*
 * Turns a ZYShowScheduleParams into JSON text and back with a new Jackson ObjectMapper per call.
 * Decoding reads the text into a tree and walks it bottom-up: for each "objlist" element it maps
 * the entries of "imglist", "logolist" and "qrcodelist" to ZYShowIteminfo, then the element to
 * ZYShowObjectParams, and last the root to ZYShowScheduleParams. The first mapping that throws
 * stops the walk and null is returned.
 */
package com.zalvebex.tl.modelbiz;

import com.zalvebex.tl.model.ZYShowIteminfo;
import com.zalvebex.tl.model.ZYShowObjectParams;
import com.zalvebex.tl.model.ZYShowScheduleParams;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ZYShowScheduleParamsBiz {
	private static final String			TAG = "ZYShowScheduleParamsBiz";
	// 将对象数据转换为JSON字符串返回
	//JavaSrc2JsonObject
	public static String CreateJsonString(ZYShowScheduleParams data)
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
	public static ZYShowScheduleParams FromJsonString(String strJson)
	{
		ZYShowScheduleParams cfg = null;
		
		if(strJson == null) return null;
		
	    try {
	    	ObjectMapper mapper = new ObjectMapper();
	    	JsonNode root 	=	mapper.readTree(strJson);
	    	
	    	JsonNode otherList = root.path("objlist");
	    	for(final JsonNode listNode : otherList){
	    		// A missing list gives a node with no elements, so an object without "imglist"
	    		// skips this loop instead of failing; the same holds for the logo and qrcode
	    		// lists.
	    		JsonNode imgNodeList = listNode.path("imglist");
                for (final JsonNode imgNode : imgNodeList) {
					mapper.treeToValue(imgNode, ZYShowIteminfo.class);
				}
                
	    		JsonNode logoNodeList = listNode.path("logolist");
                for (final JsonNode logoNode : logoNodeList) {
					mapper.treeToValue(logoNode, ZYShowIteminfo.class);
				}

	    		JsonNode qrcodeNodeList = listNode.path("qrcodelist");
                for (final JsonNode qrcodeNode : qrcodeNodeList) {
					mapper.treeToValue(qrcodeNode, ZYShowIteminfo.class);
				}
                
	        	// The element is mapped only after its three nested lists, so a bad nested item
	        	// fails before its parent.
	        	mapper.treeToValue(listNode, ZYShowObjectParams.class);
			}
	    	cfg = mapper.treeToValue(root, ZYShowScheduleParams.class);
	    	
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
