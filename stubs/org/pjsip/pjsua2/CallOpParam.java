/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

public class CallOpParam
{
	private pjsip_status_code statusCode;
	private final CallSetting opt = new CallSetting();

	public void setStatusCode(pjsip_status_code value)
	{
		statusCode = value;
	}

	public pjsip_status_code getStatusCode()
	{
		return statusCode;
	}

	public CallSetting getOpt()
	{
		return opt;
	}
}
