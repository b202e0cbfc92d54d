/*
 * Declares no methods; it only names a listener type.
 */
package com.renlalio.p2p.net;

public interface NTUdpEventListener {
}
