/*
 * Serializable grouping of material entries under string keys and a date string.
 */
package com.renlalio.model.item;

import java.io.Serializable;
import java.util.ArrayList;

public class AdcDeviceMaterialStats implements Serializable {
	private static final long serialVersionUID = 4308044662424063256L;
	public String pid;
    public String uid;
    public String pDate;
    public String cMark;
    /**
     * Has no initializer, so it is null until assigned.
     */
    public ArrayList<AdcDeviceMaterialItem> list;   
}
