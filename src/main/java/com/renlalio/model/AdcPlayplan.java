/*
 * Slimmer plan record with its own id: item, name, interval, date range, cycle, play count and
 * file size. These fields share their meanings with the same-named fields on AdcPlayPlanPublish.
 */
package com.renlalio.model;

import java.io.Serializable;

public class AdcPlayplan implements Serializable {
    private static final long serialVersionUID = -7721999817720225705L;
    public String id;
    public String item;
    public String name;            //物料名字
    public int sTime;                //播放间隔  秒
    public String sDate;            //开始日期
    public String eDate;            //结束日期
    public String pCycle;            //播放周期
    public int playCount;        //播放次数（仅播放方式为===播放次数时填写）
    /**
     * fileSize is a long, so files over 2 GB still fit.
     */
    public long fileSize;
}
