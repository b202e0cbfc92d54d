/*
 * Binds a client's unique id to its UDP connection and to a presence record that starts in the
 * AVAILABLE mode. The constructor also writes the id into the connection, so getUin on it returns
 * the id afterwards. setConnection does not do this for a replacement connection.
 */
package com.renlalio.p2p.net;

import com.renlalio.netty.model.NTPresence;

public class NTUdpClientSession {
    private String uniqueId;
    private NTUdpConnection mConnection;
    private NTPresence mPresence;

    public NTUdpClientSession(String uniqueId, NTUdpConnection connection) {
        super();
        this.uniqueId = uniqueId;
        this.mConnection = connection;

        this.mPresence = new NTPresence();
        this.mPresence.setUin(uniqueId);
        this.mPresence.setMode(NTPresence.Mode.AVAILABLE.value());

        connection.setUin(uniqueId);
    }


    public String getUniqueId() {
        return uniqueId;
    }

    public NTUdpConnection getConnection() {
        return mConnection;
    }

    public void setConnection(NTUdpConnection conn) {
        this.mConnection = conn;
    }

    public NTPresence getPresence() {
        return this.mPresence;
    }

    public void setPresence(NTPresence presence) {
        this.mPresence = presence;
    }
}
