/*
 * Turns a JSON string into a ResponseInfo with the Jackson 1.x mapper, first as a JsonNode tree
 * and then as the bean. Null input and every parse or mapping failure give null, after the stack
 * trace is printed.
 */
package com.zalvebex.tl.modelbiz;

import com.zalvebex.tl.model.ResponseInfo;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ResponseInfoBiz {
	private static final String			TAG = "ResponseInfoBiz";

	// 将JSON字符串转换为对象
	//JsonObject2JavaSrc
	public static ResponseInfo FromJsonString(String strJson)
	{
		ResponseInfo cfg = null;
		
		if(strJson == null) return null;
		
	    try {
	    	ObjectMapper mapper = new ObjectMapper();
	    	JsonNode root 	=	mapper.readTree(strJson);
	    	cfg = mapper.treeToValue(root, ResponseInfo.class);
	    	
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
