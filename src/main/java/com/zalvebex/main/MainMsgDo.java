/*
 * Dispatches Message.what codes. 0 asks MainActivity.instance for a preview, 1 runs a check of
 * flags held in CommonData, 2 opens a confirmation dialog, and 3 logs out and back in through
 * MainActivity.ntClientAction. timeDo and do_EndDownPlaySchedule communicate only through
 * CommonData static fields. The dialogs report the pressed button through a callback built in the
 * constructor, and only a confirmed type-2 query calls sysApp.refreshServerInfo.
 */
package com.zalvebex.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.vs.tool.Tool;
import com.zalvebex.app.sysApp;
import com.zalvebex.tl.upgrade.CustomDialogs;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

public class MainMsgDo {
	
	private String TAG = "MainMsgDo";
	
	private Context ctx = null;	
	public MainMsgDo(Context octx){
		ctx = octx;
		// This must run before any dialog is shown, because the button listeners call
		// doQueryRetEvent directly.
		initDoQueryEvent();
	}
	
	/**
	 * Codes other than 0 to 3 fall to default and are ignored.
	 */
	public void doMsg(Message msg){
        switch (msg.what) {
            case 0:
            	MainActivity.instance.do_Preview();
                break;
                
			case 1:
				timeDo();
				break;

			case 2:
				do_query2(2,
						"是否立即更新服务器信息?", "提示");

				break;
			case 3:
				MainActivity.ntClientAction.do_logout();
				MainActivity.ntClientAction.do_loginServer();
				
				VSLog.Tracelog("i", TAG, "MSG_RESETLINKSERVER重置链接服务器!");

				break;
				

			default:
				break;
        }
    }

	private void initConfig() {
		
	}
	
	protected void timeDo() {
		if (CommonData.isAppExit) {
			return;
		}

		// do_EndDownPlaySchedule arms this countdown with count 1. The next call drops it to 0,
		// clears both flags, runs initConfig and returns, so change is not examined in that same
		// call.
		if (CommonData.delayinit) {
			CommonData.delayinit_count--;
			if (CommonData.delayinit_count <= 0) {
				CommonData.delayinit = false;
				CommonData.IsMissfile = false;
				initConfig();
				return;
			}
		}

		// Only value 2 has an action here. Any other nonzero value stays set and is seen again on
		// every later call.
		if (CommonData.change != 0) {
			switch (CommonData.change) {

			case 2:
				do_EndDownPlaySchedule();
				break;
			}
		}
	}
	
	/**
	 * Clears change first so that the next timeDo call does not repeat the save. Each of the four
	 * lists is saved with the send key and then emptied; for example newsendkey k and newplaylist
	 * p save "sendkey!k%playlist!p", while an empty list saves "sendkey!k" alone. The list fields
	 * must not be null, because equals is called on them.
	 */
	private void do_EndDownPlaySchedule() {
		String key;
		CommonData.change = 0;

		if (!CommonData.newplaylist.equals("")) {
			key = "sendkey!" + CommonData.newsendkey;
			key += "%playlist!" + CommonData.newplaylist;
			Tool.saveConfig(key, CommonData.config);
			CommonData.newplaylist = "";

		} else
			Tool.saveConfig("sendkey!" + CommonData.newsendkey, CommonData.config);

		if (!CommonData.newdplist.equals("")) {
			key = "sendkey!" + CommonData.newsendkey;
			key += "%dplist!" + CommonData.newdplist;
			Tool.saveConfig(key, CommonData.config);
			CommonData.newdplist = "";

		} else
			Tool.saveConfig("sendkey!" + CommonData.newsendkey, CommonData.config);

		if (!CommonData.newtimelist.equals("")) {
			key = "sendkey!" + CommonData.newsendkey;
			key += "%timelist!" + CommonData.newtimelist;
			Tool.saveConfig(key, CommonData.config);
			CommonData.newtimelist = "";

		} else
			Tool.saveConfig("sendkey!" + CommonData.newsendkey, CommonData.config);
		
		if (!CommonData.newcblist.equals("")) {
			key = "sendkey!" + CommonData.newsendkey;
			key += "%cblist!" + CommonData.newcblist;
			Tool.saveConfig(key, CommonData.config);
			CommonData.newcblist = "";

		} else
			Tool.saveConfig("sendkey!" + CommonData.newsendkey, CommonData.config);
		CommonData.delayinit = true;
		CommonData.delayinit_count = 1;
		
	}
	
	
	private void do_query(final int nQueryType,String msg, String Title) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				ctx);

		builder.setMessage(msg);
		builder.setTitle(Title);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doQueryRetEvent.doQueryResult(nQueryType, true);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doQueryRetEvent.doQueryResult(nQueryType, false);
					}
				});

		builder.create().show();
	}
	
	private void do_query2(final int nQueryType, String msg, String sTitle) {
		CustomDialogs.Builder builder = new CustomDialogs.Builder(ctx);

		builder.setMessage(msg);
		builder.setTitle(sTitle);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doQueryRetEvent.doQueryResult(nQueryType, true);
			}
		});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doQueryRetEvent.doQueryResult(nQueryType, false);
					}
				});

		CustomDialogs b = builder.create();

		b.setCanceledOnTouchOutside(false);
		b.show();

	}
	
	public interface VSDoQueryResult {
		void doQueryResult(final int resultQueryID, final boolean queryResult);
	}

	private VSDoQueryResult doQueryRetEvent = null;

	private void initDoQueryEvent() {

		doQueryRetEvent = new VSDoQueryResult() {

			// Cancel (ret false) and any type other than 2 do nothing.
			public void doQueryResult(int event, boolean ret) {
				if (ret) {
					switch (event) {
					case 2:
						do_refreshLinkServer();
						break;
					}

				}
			}
		};
	}
	
	protected void do_refreshLinkServer() {
		sysApp.refreshServerInfo(true, 3);

	}
}
