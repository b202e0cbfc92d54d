/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

public enum pjsip_status_code
{
	PJSIP_SC_RINGING(180),
	PJSIP_SC_OK(200);

	private final int swigValue;

	pjsip_status_code(int swigValue)
	{
		this.swigValue = swigValue;
	}

	public final int swigValue()
	{
		return swigValue;
	}
}
