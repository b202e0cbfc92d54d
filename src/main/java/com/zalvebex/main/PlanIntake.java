package com.zalvebex.main;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.AdcBaseObject;
import com.renlalio.model.AdcPlayPlanPublish;
import com.renlalio.model.AdcProgramInfo;
import com.renlalio.model.AdcPubStatus;
import com.renlalio.model.item.DownItem;
import com.renlalio.p2p.util.AdcFileTool;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The plans the server pushes (NTClientWorks: 4 and 95 new, 3 and 96 seen before), taken by the
 * player's handler while it runs and by the agent's without it: stored, acknowledged and queued,
 * their files fetched by the agent's download thread (each file done is code 119, Media). A plan
 * whose files are on disk is shown by the player when it runs.
 */
class PlanIntake
{
	/**
	 * A plan (iType 0) or plan group (iType 1) the server pushed: it is stored, acknowledged and
	 * queued; its files go to the agent's download thread.
	 */
	static void onPlan(String message, int iType)
	{
		Map<String, Object> map = ADCMQTool.json2Map(message);
		AdcPlayPlanPublish p = JSON.parseObject(String.valueOf(map.get("msgbody")), AdcPlayPlanPublish.class);
		p.taskid = String.valueOf(map.get("taskid"));
		if (p.createTime == null)
			p.createTime = ADCDateTimeUtil.getTodayDateTime2();
		p.downFinish = 1;
		AdcBaseObject obj = new AdcBaseObject();
		obj.iType = iType;
		obj.sObjbody = JSON.toJSONString(p);
		CommonData.Downlist.add(obj);
		if (iType == 0)
			CommonData.zcpdb.replace_AdcPlayPlanPublish(p);
		else
			CommonData.zcpdb.insert_AdcAdvPlayPlanPublish(p);
		sendPubStatus(p, AdcPubStatus.STATUS_CLIENT_RCVED);
		VSLog.writeLog("收到播放计划:" + p.playplan_pub_id);
		CommonData.planlist.add(obj);
		if (CommonData.planlist.size() == 1)
			downloadPlan();
	}

	/**
	 * A plan whose taskid is already in Downlist: only its state is reported again.
	 */
	static void onPlanAgain(String message)
	{
		String taskid = String.valueOf(ADCMQTool.json2Map(message).get("taskid"));
		for (AdcBaseObject obj : CommonData.Downlist)
		{
			AdcPlayPlanPublish p = JSON.parseObject(obj.sObjbody, AdcPlayPlanPublish.class);
			if (taskid.equals(p.taskid))
			{
				sendPubStatus(p, CommonData.planlist.contains(obj) ? AdcPubStatus.STATUS_CLIENT_RCVED : AdcPubStatus.STATUS_CLIENT_DOWNEND);
				return;
			}
		}
	}

	/**
	 * Hands the missing files of the first waiting plan to the agent's download thread (templist,
	 * downStatus 2); a plan with all its files on disk is ready at once.
	 */
	private static void downloadPlan()
	{
		while (CommonData.planlist.size() > 0)
		{
			AdcPlayPlanPublish p = JSON.parseObject(CommonData.planlist.get(0).sObjbody, AdcPlayPlanPublish.class);
			ArrayList<DownItem> files = missingFiles(p);
			if (files.size() > 0)
			{
				CommonData.templist.clear();
				CommonData.templist.addAll(files);
				CommonData.downStatus = 2;
				sendPubStatus(p, AdcPubStatus.STATUS_CLIENT_DOWNING);
				return;
			}
			CommonData.planlist.remove(0);
			planReady(p);
		}
	}

	/**
	 * The download thread finished a file (code 119): a plan file leaves templist; the next one
	 * is fetched, or the plan is ready when none is left.
	 */
	static void onDownloaded(String body)
	{
		if (!"Media".equals(ADCMQTool.json2Map2(body).get("typename")) || CommonData.planlist.size() == 0)
			return;
		if (CommonData.templist.size() > 0)
			CommonData.templist.remove(0);
		if (CommonData.templist.size() > 0)
		{
			CommonData.downStatus = 2;
			return;
		}
		CommonData.downStatus = 0;
		planReady(JSON.parseObject(CommonData.planlist.remove(0).sObjbody, AdcPlayPlanPublish.class));
		downloadPlan();
	}

	/**
	 * The plan's files are on disk: it is marked complete (3) and replaces the other plans; the
	 * player, when it runs, shows it when its window holds now.
	 */
	private static void planReady(AdcPlayPlanPublish p)
	{
		CommonData.zcpdb.updata_AdcPlayPlanPublish_downfinishstatus(p.playplan_pub_id, 3);
		CommonData.zcpdb.updata_ClearAdcPlayPlanPublish(p);
		sendPubStatus(p, AdcPubStatus.STATUS_CLIENT_DOWNEND);
		if (MainActivity.instance != null)
			MainActivity.instance.schedule();
	}

	private static void sendPubStatus(AdcPlayPlanPublish p, int status)
	{
		demoService.do_sendmsg_pub_status(p.playplan_pub_id, p.pubstatus_id, "", status);
	}

	/**
	 * The files (curimglist entries) of every item of the plan's scenes and second screens that
	 * are not in playDir, once each. A source that is no URL is taken under item_url_prefix.
	 */
	private static ArrayList<DownItem> missingFiles(AdcPlayPlanPublish p)
	{
		ArrayList<DownItem> files = new ArrayList<DownItem>();
		ArrayList<JSONArray> datalists = new ArrayList<JSONArray>();
		for (AdcProgramInfo scene : MainActivity.getScenes(p))
		{
			datalists.add(scene.datalist);
			if (scene.secondscreen != null)
				datalists.add(scene.secondscreen.datalist);
			if (scene.thirdscreen != null)
				datalists.add(scene.thirdscreen.datalist);
		}
		ArrayList<String> names = new ArrayList<String>();
		for (JSONArray datalist : datalists)
		{
			for (int i = 0; datalist != null && i < datalist.size(); i++)
			{
				JSONArray imgs = datalist.getJSONObject(i).getJSONArray("curimglist");
				for (int j = 0; imgs != null && j < imgs.size(); j++)
				{
					JSONObject img = imgs.getJSONObject(j);
					String source = MainActivity.sourceOf(img);
					String name = AdcFileTool.getFileNameNoPath(source);
					if (name == null || "".equals(name) || names.contains(name) || new File(CommonData.playDir, name).exists())
						continue;
					names.add(name);
					DownItem di = new DownItem();
					di.source = source.startsWith("http") || p.item_url_prefix == null ? source : p.item_url_prefix + source;
					di.name = name;
					di.type = img.getString("type");
					di.id = img.getString("attrid");
					di.itemId = p.itemId;
					di.playplan_pub_id = p.playplan_pub_id;
					di.pubstatus_id = p.pubstatus_id;
					files.add(di);
				}
			}
		}
		return files;
	}
}
