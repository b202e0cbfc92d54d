/*
 * Playback totals for one item of a published plan: total time, play count, a type code and the
 * play windows behind them.
 */
package com.renlalio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AdcPlayPlanStats implements Serializable {
    private static final long serialVersionUID = -1709413521579290844L;
    public String playplan_pub_id;
    public String itemId;
    public int totalTime;
    public int playCount;
    /**
     * pType is an int here, while AdcPlayPlanPublish keeps pType as a String, so the value cannot
     * be copied across without a conversion.
     */
    public int pType;
    public ArrayList<AdcPlanPlayPeriod>plist;
}
