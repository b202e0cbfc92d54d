/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/**
 * Library life cycle: libCreate, libInit, transportCreate, libStart, then libDestroy and delete.
 * Transports are only recorded; no socket is bound.
 */
public class Endpoint
{
	private boolean created;
	private boolean initialized;
	private boolean started;
	private final List<TransportConfig> transports = new ArrayList<>();
	private final AudDevManager audDevManager = new AudDevManager();

	public void libCreate() throws Exception
	{
		if (created)
		{
			throw new Exception("library already created");
		}
		created = true;
	}

	public void libInit(EpConfig prmEpConfig) throws Exception
	{
		if (!created)
		{
			throw new Exception("libCreate not called");
		}
		initialized = true;
	}

	public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception
	{
		if (!initialized)
		{
			throw new Exception("libInit not called");
		}
		transports.add(cfg);
		// The transport id is its index.
		return transports.size() - 1;
	}

	public void libStart() throws Exception
	{
		if (!initialized)
		{
			throw new Exception("libInit not called");
		}
		started = true;
	}

	public AudDevManager audDevManager()
	{
		return audDevManager;
	}

	public void libDestroy() throws Exception
	{
		started = false;
		initialized = false;
		created = false;
		transports.clear();
	}

	public void delete()
	{
		created = false;
	}

	public boolean isStarted()
	{
		return started;
	}
}
