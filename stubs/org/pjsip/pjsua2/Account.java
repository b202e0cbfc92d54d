/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

/**
 * A SIP account. With a registrar in its config, create and setRegistration answer as an
 * accepting registrar would: onRegState with 200 OK.
 */
public class Account
{
	private AccountConfig config;
	private boolean registered;
	private boolean deleted;

	public void create(AccountConfig cfg) throws Exception
	{
		if (config != null)
		{
			throw new Exception("account already created");
		}
		config = cfg;
		// Without a registrar the account is local only and no registration takes place.
		if (hasRegistrar())
		{
			registered = true;
			raiseRegState();
		}
	}

	public void setRegistration(boolean renew) throws Exception
	{
		if (config == null || deleted)
		{
			throw new Exception("account not created");
		}
		if (!hasRegistrar())
		{
			throw new Exception("account has no registrar");
		}
		// Both REGISTER and un-REGISTER (expires 0) are accepted with 200 OK.
		registered = renew;
		raiseRegState();
	}

	/**
	 * Releases the account; a registration is dropped without a callback.
	 */
	public void delete()
	{
		registered = false;
		deleted = true;
	}

	public boolean isRegistered()
	{
		return registered;
	}

	public void onIncomingCall(OnIncomingCallParam prm)
	{
	}

	public void onRegState(OnRegStateParam prm)
	{
	}

	public void onInstantMessage(OnInstantMessageParam prm)
	{
	}

	private boolean hasRegistrar()
	{
		String registrar = config.getRegConfig().getRegistrarUri();
		return registrar != null && registrar.length() > 0;
	}

	private void raiseRegState()
	{
		OnRegStateParam prm = new OnRegStateParam();
		prm.setCode(pjsip_status_code.PJSIP_SC_OK);
		onRegState(prm);
	}
}
