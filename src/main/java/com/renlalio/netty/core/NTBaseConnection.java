package com.renlalio.netty.core;

/**
 * Base type with no state of its own. It declares the lifecycle members that every connection
 * (NTConnection over TCP, NTUdpConnection over UDP) implements.
 */
public abstract class NTBaseConnection {
    public abstract boolean validate();

    public abstract boolean isActive();

    public abstract boolean isClosed();

    public abstract void close();
}
