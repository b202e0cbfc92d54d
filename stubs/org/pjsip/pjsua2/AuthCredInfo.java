/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

public class AuthCredInfo
{
	private final String scheme;
	private final String realm;
	private final String username;
	private final int dataType;
	private final String data;

	public AuthCredInfo(String scheme, String realm, String username, int dataType, String data)
	{
		this.scheme = scheme;
		this.realm = realm;
		this.username = username;
		this.dataType = dataType;
		this.data = data;
	}

	public String getUsername()
	{
		return username;
	}
}
