/*
 * Serializable record of one media file entry with capitalised field names; most values are
 * strings, while Height, Width and Size are ints.
 */
package com.renlalio.model.item;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape and editing fields
 * changes it.
 */
public class AliyunCDNitem implements Serializable {
    public String Bitrate;
    public String CRC64;
    public String CreationTime;
    public String Duration;
    public String FileName;
    public String FileURL;
    public String Fps;
    public int Height;
    public int  Size;
    public String   Status;
    public String VideoId;
    public int  Width;
}
