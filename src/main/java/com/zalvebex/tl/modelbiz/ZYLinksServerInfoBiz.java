/*
 * Maps a JSON string onto a ZYLinksServerInfo through a Jackson tree, returning null for null
 * input and for any parse or mapping error, whose stack trace is printed. Callers must check for
 * null before use.
 */
package com.zalvebex.tl.modelbiz;

import com.zalvebex.tl.model.ZYLinksServerInfo;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ZYLinksServerInfoBiz {
	private static final String			TAG = "ZYLinksServerInfoBiz";

	// 将JSON字符串转换为对象
	//JsonObject2JavaSrc
	public static ZYLinksServerInfo FromJsonString(String strJson)
	{
		ZYLinksServerInfo cfg = null;
		
		if(strJson == null) return null;
		
	    try {
	    	// A new mapper is built on each call, so no mapper state is shared between calls or
	    	// threads.
	    	ObjectMapper mapper = new ObjectMapper();
	    	JsonNode root 	=	mapper.readTree(strJson);
	    	cfg = mapper.treeToValue(root, ZYLinksServerInfo.class);
	    	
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
