package com.zalvebex.util;

/**
 * Object type codes. 1 to 8 are not assigned here, and each code must stay distinct.
 */
public class ObjectType {
    public static final int ObjectType_GROUP = 0;
    public static final int ObjectType_IMAGE = 9;
    public static final int ObjectType_MUSIC = 10;
    public static final int ObjectType_VIDEO = 11;
    public static final int ObjectType_LOGO = 12;
    public static final int ObjectType_QRCODE = 13;
    public static final int ObjectType_MARQUE = 14;
    public static final int ObjectType_PLAYDEV = 15;
    public static final int ObjectType_SHOWOBJ = 16;
    public static final int ObjectType_SHOWMARQUE = 17;
    public static final int ObjectType_SHOWBGMUSIC = 18;
    public static final int ObjectType_SALEOBJ = 19;
    public static final int ObjectType_GAMEOBJ = 20;
    public static final int ObjectType_SHOWSCHEDULE = 21;
}
