package com.zalvebex.util;

/**
 * Message codes; each value must stay distinct so receivers can tell the messages apart.
 */
public class MainMsgDef {
    public static final int MSG_PREVIEW = 0;
    public static final int MSG_TIMEDO = 1;
    public static final int MSG_REFRESHLINKSERVER = 2;
    public static final int MSG_RESETLINKSERVER = 3;
    public static final int MSG_4 =4;
    public static final int MSG_5 =5;
}
