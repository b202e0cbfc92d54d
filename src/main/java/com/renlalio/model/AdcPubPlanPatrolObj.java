/*
 * Holds one published plan together with its per-target status entries. playplan_pub and devs
 * start non-null, and Loaded starts false, so a new instance can be filled without null checks.
 * allRcv and planDeadLine start at 0 and null.
 */
package com.renlalio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AdcPubPlanPatrolObj implements Serializable {
    private static final long serialVersionUID = 2667746502247275029L;

    public int allRcv;
    public boolean Loaded=false;
    public String planDeadLine;
    public AdcPlayPlanPublish playplan_pub=new AdcPlayPlanPublish ();
    public ArrayList<AdcPubPlanPatrolDev> devs=new ArrayList<> ();
}
