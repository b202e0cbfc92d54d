package com.renlalio.netty.core;

/**
 * This is an empty base type with no state or behaviour of its own.
 */
public class NTBaseConnection {
}
