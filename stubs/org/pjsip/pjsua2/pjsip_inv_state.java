/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

/**
 * Call (invite session) states, as CallInfo.getState reports them.
 */
public enum pjsip_inv_state
{
	PJSIP_INV_STATE_NULL(0),
	PJSIP_INV_STATE_CALLING(1),
	PJSIP_INV_STATE_INCOMING(2),
	PJSIP_INV_STATE_EARLY(3),
	PJSIP_INV_STATE_CONFIRMED(5),
	PJSIP_INV_STATE_DISCONNECTED(6);

	private final int swigValue;

	pjsip_inv_state(int swigValue)
	{
		this.swigValue = swigValue;
	}

	public final int swigValue()
	{
		return swigValue;
	}
}
