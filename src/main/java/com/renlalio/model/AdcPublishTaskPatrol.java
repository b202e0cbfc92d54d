/*
 * Links one published plan id and its pType to a list of AdcPubPlanPatrolDev status entries.
 */
package com.renlalio.model;

import java.util.ArrayList;

public class AdcPublishTaskPatrol {
    public String playplan_pub_id;
    public String pType;
    public ArrayList<AdcPubPlanPatrolDev> devlist;
}
