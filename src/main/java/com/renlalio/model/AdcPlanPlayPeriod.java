/*
 * One play window: a start time kept as text and a play length as an int.
 */
package com.renlalio.model;

import java.io.Serializable;

public class AdcPlanPlayPeriod implements Serializable {
    private static final long serialVersionUID = 8062260978224200735L;
    public String bT;     //播放开始时间
    public int pT;             //播放时长
}
