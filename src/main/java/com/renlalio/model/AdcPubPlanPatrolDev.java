/*
 * Status entry for one target of a published plan: the publish status id, cMark, an int status and
 * a server id.
 */
package com.renlalio.model;

import java.io.Serializable;

public class AdcPubPlanPatrolDev implements Serializable {
    private static final long serialVersionUID = 238495036350433834L;
    public String pubstatus_id;
    public String cMark;
    public int status;
    public int serverId;
}
