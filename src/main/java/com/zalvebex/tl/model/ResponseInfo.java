/*
 * Maps a server reply envelope from JSON: event and return codes with their texts, a
 * request/answer flag and a body that holds further JSON as a string. The defaults of -1 and
 * "unknown" remain when the input omits a field, and get/set pairs expose each field beside the
 * public fields.
 */
package com.zalvebex.tl.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 

/**
 * json string to java model define
 */
public class ResponseInfo
{
	//	平台事件流水号，暂时默认是-1
	public int		eventCode		= -1;
	public String 	eventInfo		= "unknown";
	//	请求返回代码,针对HTTP请求,0正常,其他为错误代码
	public int 		retCode			= -1;
	public String	retInfo			= "unknown";
	// 0：表示请求，1：表示应答
	public String 	flag			= "unknown";		
	//返回报文,JSON格式
	public String 	body			= "";
	
	@Override
	public String toString() {
		return "ResponseInfo [eventCode=" + eventCode + ", eventInfo="
				+ eventInfo + ", retCode=" + retCode + ", retInfo=" + retInfo
				+ ", flag=" + flag + ", body=" + body + "]";
	}

	public void seteventCode(int eventCode) {
		this.eventCode = eventCode;
	}
	public int geteventCode() {
		return eventCode;
	}
	public void seteventInfo(String eventInfo) {
		this.eventInfo = eventInfo;
	}
	public String geteventInfo() {
		return eventInfo;
	}
	public int getretCode() {
		return retCode;
	}
	public void setretCode(int retCode) {
		this.retCode = retCode;
	}
	public void setretInfo(String retInfo) {
		this.retInfo = retInfo;
	}
	
	public String getretInfo() {
		return retInfo;
	}

	public void setflag(String flag) {
		this.flag = flag;
	}
	
	public String getflag() {
		return flag;
	}

	public String getbody() {
		return body;
	}
	public void setbody(String body) {
		this.body = body;
	}
	/**
	 * Calls equals on the argument, so a null argument throws NullPointerException while a null
	 * stored flag just gives false.
	 */
	public boolean checkbodyflag(String flag)
	{
		if(flag.equals(this.flag))
		{
			return true;
		}
		return false;
	}
	
}
