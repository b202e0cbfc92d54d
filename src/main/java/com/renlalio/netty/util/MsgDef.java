/*
 * Two short constants, 0 and 1, that must stay distinct.
 */
package com.renlalio.netty.util;

public class MsgDef {

    public static final short MD_STRING_MSG = 0;
    public static final short MD_STRING_MSG2 = 1;

}
