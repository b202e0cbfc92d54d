/*
 * Publish request: user and item ids, the target cMark values and the AdcPlayPlanPublish entry to
 * publish.
 */
package com.renlalio.model;

import java.util.ArrayList;

public class AdcPublishTask  {
    public String userId;
    public String itemId;
    public ArrayList<String> cMark_list;
    public  AdcPlayPlanPublish playplans_pub;
}
