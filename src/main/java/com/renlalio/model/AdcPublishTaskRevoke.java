/*
 * Revoke request for a play plan: user and item ids, the target cMark values, the
 * AdcPlayPlanPublishRevoke payload and the pubstatus ids it covers.
 */
package com.renlalio.model;

import java.util.ArrayList;

public class AdcPublishTaskRevoke {
    public String userId;
    public String itemId;
    public ArrayList<String> cMark_list;
    public  AdcPlayPlanPublishRevoke playplans_pub;
    public ArrayList<String> pubstatus_list;
}
