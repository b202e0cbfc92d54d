/*
 * Declares the client event callback type and holds a shared static connection, null until
 * assigned.
 */
package com.renlalio.p2p.net;

public class NTUdpClientUtil {
    public interface NTClientEvent {
        boolean do_ClientEvent(int Code, Object client, Object Msg,
                byte[] other);
    }

    public static NTUdpConnection connection = null;
}
