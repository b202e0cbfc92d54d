/*
 * Serializable holder for a list of AdcTouchInfo entries.
 */
package com.renlalio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AdcTouchList implements Serializable {
    public ArrayList<AdcTouchInfo> touchlist;
}
