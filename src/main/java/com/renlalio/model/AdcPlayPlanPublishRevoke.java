/*
 * Identifies a published entry to withdraw. It uses the publish status id, item id and type, name
 * and playplan_pub_id, which is a subset of the same-named fields on AdcPlayPlanPublish.
 */
package com.renlalio.model;

import java.io.Serializable;

public class AdcPlayPlanPublishRevoke implements Serializable {
    private static final long serialVersionUID = 2597527780643113135L;
    public String pubstatus_id;
    public String itemId;
    public int itemType;//物料类型
    public String name;            //物料名字
    public String playplan_pub_id;
}
