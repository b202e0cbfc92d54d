/*
 * Execution summary for one published plan: its two ids, how many times it played, and the list of
 * its play windows as AdcPlanPlayPeriod entries.
 */
package com.renlalio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AdcPlayPlanExec implements Serializable {
    private static final long serialVersionUID = -1709413521579290844L;
    public String playplan_pub_id;
    public String playplan_id;
    public int playcount;
    public ArrayList<AdcPlanPlayPeriod> playtimelist;
}
