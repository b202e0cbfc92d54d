/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

public enum pjmedia_type
{
	PJMEDIA_TYPE_AUDIO(1),
	PJMEDIA_TYPE_VIDEO(2);

	private final int swigValue;

	pjmedia_type(int swigValue)
	{
		this.swigValue = swigValue;
	}

	public final int swigValue()
	{
		return swigValue;
	}
}
