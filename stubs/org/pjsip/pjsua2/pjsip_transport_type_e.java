/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e
{
	PJSIP_TRANSPORT_UDP(1);

	private final int swigValue;

	pjsip_transport_type_e(int swigValue)
	{
		this.swigValue = swigValue;
	}

	public final int swigValue()
	{
		return swigValue;
	}
}
