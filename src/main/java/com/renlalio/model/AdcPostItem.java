/*
 * A typed message: an int code in iType and its content as text in sBody.
 */
package com.renlalio.model;

import java.io.Serializable;

public class AdcPostItem implements Serializable {
    private static final long serialVersionUID = -6258877859292957386L;
    public int iType;
    public String sBody;
}
