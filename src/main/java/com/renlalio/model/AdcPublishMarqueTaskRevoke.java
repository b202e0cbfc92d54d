/*
 * Revoke request for a Marque plan: user and item ids, the target cMark values and the
 * AdcMarquePlanPublishRevoke payload.
 */
package com.renlalio.model;

import java.util.ArrayList;

public class AdcPublishMarqueTaskRevoke {
    public String userId;
    public String itemId;
    public ArrayList<String> cMark_list;
    public  AdcMarquePlanPublishRevoke playplans_pub;
}
