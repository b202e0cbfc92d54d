/*
 * Serializable network settings held as strings, plus three flags that are all false on a new
 * instance.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class EthernetItem implements Serializable {
	public String gw;
	public String mac;
	public String ip_address;
	public String netmask;
	public String dns;

    public boolean is_dynamic;
    public boolean is_success;
    public boolean update;
}
