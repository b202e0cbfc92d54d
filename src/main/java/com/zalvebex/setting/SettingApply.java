package com.zalvebex.setting;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlalio.model.AdcDeviceInfoType;
import com.renlalio.model.AdcDeviceOnOff;
import com.selnedor.Device;
import com.zalvebex.main.ZCScreenCtrl;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

/**
 * The player's side of the setting screens. apply takes what a screen posts to CommonData.handler
 * (power timing 8, volume 15, boot 44, storage 0x2B, password 0x2D, other 180, and the standalone
 * settings 107-110 and 143): it saves the "msgbody" under its DeviceInfo name, keeps it in
 * CommonData where the program reads it, and hands it to the code that carries it out. load does
 * the same with the saved values when the player starts. apply also takes the server's screen
 * on/off schedule (100), which the player loads with the agent's start. The agent calls apply for
 * 8, 15 and 100 when no player runs.
 */
public class SettingApply
{
	private static final int[] CODES = {8, 15, 44, 0x2B, 0x2D, 180, 107, 108, 109, 110, 143};
	private static final String[] NAMES = {AdcDeviceInfoType.timing, AdcDeviceInfoType.volume,
			AdcDeviceInfoType.boot, AdcDeviceInfoType.stroge, AdcDeviceInfoType.safe, "otherSet",
			AdcDeviceInfoType.usbTemplate, AdcDeviceInfoType.usbplayparam, AdcDeviceInfoType.usbtextparam,
			AdcDeviceInfoType.usbmusicparam, AdcDeviceInfoType.usbdateparam};

	/**
	 * False when what is no setting code.
	 */
	public static boolean apply(Context ctx, int what, String body)
	{
		if (what == 100)
		{
			CommonData.zcpdb.insert_device_lcd_OnOff(body);
			ZCScreenCtrl.getInstance(ctx).set_lcd_onoff_cfg(body);
			return true;
		}
		for (int i = 0; i < CODES.length; i++)
		{
			if (CODES[i] != what)
				continue;
			if (what == 8)
			{
				AdcDeviceOnOff timing = new AdcDeviceOnOff();
				timing.time = ADCDateTimeUtil.getTodayDateTime();
				timing.param = body;
				CommonData.zcpdb.insert_deviceOnOff(timing);
			}
			else
			{
				CommonData.zcpdb.insert_deviceinfo(NAMES[i], body);
			}
			set(ctx, what, body);
			return true;
		}
		return false;
	}

	/**
	 * A saved value that can't be applied is logged and skipped.
	 */
	public static void load(Context ctx)
	{
		for (int i = 0; i < CODES.length; i++)
		{
			Cursor cursor = CommonData.zcpdb.getReadableDatabase().rawQuery(
					"select param from DeviceInfo where name = ?", new String[]{NAMES[i]});
			String body = cursor.moveToFirst() ? cursor.getString(0) : null;
			cursor.close();
			CommonData.zcpdb.closeDatabase();
			try
			{
				if (body != null)
					set(ctx, CODES[i], CODES[i] == 8 ? JSON.parseObject(body, AdcDeviceOnOff.class).param : body);
			}
			catch (Exception e)
			{
				VSLog.writeLog("load setting " + NAMES[i] + " error:" + e.toString());
			}
		}
	}

	private static void set(Context ctx, int what, String body)
	{
		JSONObject o = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject();
		switch (what)
		{
			case 8:
			{
				// The next power-off and power-on times go to the board's power timer
				CommonData.timing = body;
				CommonData.timeTool.initTime(body);
				Device device = Device.getInstance(ctx);
				if (device != null && "".equals(body))
				{
					device.cancelPowerOnOff();
				}
				else if (device != null)
				{
					device.setPowerOffAtTime(CommonData.timeTool.nextCloseTime);
					device.setPowerOnAtTime(CommonData.timeTool.nextOpenTime);
					device.setPowerOnOff();
				}
				break;
			}
			case 15:
			{
				// The screen control sets the saved volume, unless the screen is off (muted)
				CommonData.volume = Integer.parseInt(body.trim());
				ZCScreenCtrl screen = ZCScreenCtrl.getInstance(ctx);
				if (!screen.is_LCD_ONOFF_MODE)
					screen.ctrl_lcd_on(true);
				break;
			}
			case 44:
				CommonData.boot = o.getString("boot");
				CommonData.offlineRebootTime = o.getIntValue("offlineRebootTime");
				break;
			case 0x2B:
				CommonData.stroge = o.getString("stroge");
				break;
			case 0x2D:
				CommonData.isUsePwd = o.getString("isUsePwd");
				CommonData.pwd = o.getString("pwd");
				break;
			case 180:
				CommonData.isContinuePlay = "1".equals(o.getString("ContinuePlay"));
				CommonData.ishdrSupport = "1".equals(o.getString("hdrSupport"));
				CommonData.isTouchImg_fullscreen = "1".equals(o.getString("isTouchImg_fullscreen"));
				CommonData.isswitchprogram = "1".equals(o.getString("isswitchprogram"));
				CommonData.disfloatwindow = o.getIntValue("floatwindow");
				break;
			case 108:
				CommonData.usbImgTime = o.getString("usbImageTime");
				CommonData.playModeStyle = o.getIntValue("playModeStyle");
				CommonData.playEffect = o.getIntValue("playEffect");
				CommonData.ImgModeStyle = o.getIntValue("imgmodestyle");
				CommonData.ImgEffect = o.getIntValue("imgEffect");
				CommonData.AloneScreen2 = o.getIntValue("screen2");
				break;
			case 109:
				CommonData.useUsb_Text = o.getString("useText");
				CommonData.txtusb_movespeed = o.getString("txtmovespeed");
				CommonData.txtusb_fontsize = o.getString("fontsize");
				CommonData.txtusb_bgcolor = o.getString("bgcolor");
				CommonData.txtusb_color = o.getString("txtcolor");
				CommonData.txtusb_transparent = o.getString("transparent");
				break;
			case 110:
				CommonData.useUsb_Music = o.getString("openUsbMusic");
				break;
			case 143:
				CommonData.usbShowDate = o.getString("usbShowDate");
				CommonData.usbShowDevice = o.getString("showDevice");
				CommonData.usbShowTime = o.getString("usbShowTime");
				CommonData.usbDatehour24 = o.getString("hour24");
				CommonData.usbDatepos = o.getIntValue("pos");
				CommonData.usbDatesize = o.getIntValue("size");
				CommonData.usbDatecolor = o.getIntValue("color");
				CommonData.usbSource = o.getIntValue("source");
				break;
			default:
				// 107: the template of the USB program stays in DeviceInfo (usbTemplate)
				break;
		}
	}
}
