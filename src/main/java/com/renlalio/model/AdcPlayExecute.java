/*
 * One play run of a published plan: its id, an item id, and start and end times as text.
 */
package com.renlalio.model;

import java.io.Serializable;

public class AdcPlayExecute implements Serializable {
    public String playplan_pub_id;
    public String stime;
    public String eTime;
    public String itemId="";
}
