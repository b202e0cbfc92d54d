/*
 * Declares a public class with no fields or methods, so it adds no behavior.
 */
package com.renlalio.netty.core;

public class NTDateUtils
{
}
