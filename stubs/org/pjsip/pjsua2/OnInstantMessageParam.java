/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

public class OnInstantMessageParam
{
	private String fromUri;
	private String toUri;
	private String contactUri;
	private String contentType;
	private String msgBody;

	public void setFromUri(String value)
	{
		fromUri = value;
	}

	public String getFromUri()
	{
		return fromUri;
	}

	public void setToUri(String value)
	{
		toUri = value;
	}

	public String getToUri()
	{
		return toUri;
	}

	public void setContactUri(String value)
	{
		contactUri = value;
	}

	public String getContactUri()
	{
		return contactUri;
	}

	public void setContentType(String value)
	{
		contentType = value;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setMsgBody(String value)
	{
		msgBody = value;
	}

	public String getMsgBody()
	{
		return msgBody;
	}
}
