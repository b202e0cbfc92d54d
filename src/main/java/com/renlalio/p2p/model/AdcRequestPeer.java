/*
 * Plain holder of three public fields with no behavior of its own.
 */
package com.renlalio.p2p.model;

public class AdcRequestPeer {
	public String id;
	public String i;
	public int p;
	
}
