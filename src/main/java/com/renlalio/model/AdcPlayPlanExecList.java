/*
 * Groups a list of AdcPlayPlanExec records under pDate and cMark strings, so a batch of plan
 * executions travels as one serializable object.
 */
package com.renlalio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AdcPlayPlanExecList implements Serializable {
    private static final long serialVersionUID = 2183967605728915268L;
    public String pDate;
    public String cMark;
    public ArrayList<AdcPlayPlanExec>list;
}
