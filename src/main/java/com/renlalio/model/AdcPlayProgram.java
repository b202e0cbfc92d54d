/*
 * Pairs the AdcPlayPlanPublish entry now playing with an int type, a current play time and a group
 * index.
 */
package com.renlalio.model;

import java.io.Serializable;

public class AdcPlayProgram implements Serializable {
    public AdcPlayPlanPublish currentPlay;
    public int itype;
    public int currentPlayTime;
    public int iGroupIndex;
}
