/*
 * Full record of one published play-plan entry. It holds what to play (item, id, type, name, size
 * and URL prefix), the date range, cycle, times and interval that decide when it plays, and the
 * play order, count and priority. It also carries fields such as downFinish and
 * lastPlaybackFinishTick that sit beside the plan settings. The int and long fields read 0 until
 * set, and the String fields read null, so callers must tell an unset value apart from a real 0.
 */
package com.renlalio.model;

import java.io.Serializable;

public class AdcPlayPlanPublish implements Serializable {
    private static final long serialVersionUID = -1474842812172143599L;
    public String pubstatus_id;
    public String item;
    public String itemId;
    public String itemList;
    public int itemType;//物料类型
    public String name;            //物料名字
    public String pType;            //播放类型：时间段|全天|间隔
    /**
     * sTime and interval_second further down both carry an interval in seconds, so code reading
     * one must agree with code writing the other.
     */
    public int sTime;                //播放间隔  秒
    public String playplan_pub_id;
    public String sDate;            //开始日期
    public String eDate;            //结束日期
    public String pCycle;            //播放周期
    public int playtype;         //播放方式 顺序1|随机2|同时启动3|循环4
    public int sortCount;         //play order
    public String beginTime;         //播放开始时间
    public String endTime;         //播放结束时间
    public int playCount;        //播放次数（仅播放方式为===播放次数时填写）
    public int priorPlay;         //优先播放
    public String createTime;         //创建时间

    public int playSort;            //默认为每天，每周。。。。的数组索引
    public int playexecout;
    public String taskid;         // 节目序列id
    public int interval_second;  //间隔时间播放时的间隔时间
    public String extraParms;  //项目需要的关键参数
    /**
     * fileSize is a long, so sizes past the int limit of about 2 GB still fit.
     */
    public long fileSize;
    public String item_url_prefix;
    public int downFinish;
    public int playtimetype;
    public long lastPlaybackFinishTick;
    public int iprogramType;
}
