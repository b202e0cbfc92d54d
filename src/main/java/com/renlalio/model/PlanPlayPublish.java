/*
 * Keeps a task id, a string field s_AdcPlayPlanPublish and an int downFinish. taskid and
 * downFinish match the same-named fields of AdcPlayPlanPublish.
 */
package com.renlalio.model;

public class PlanPlayPublish{
    public String taskid;
    public String s_AdcPlayPlanPublish;
    public int downFinish;
}
