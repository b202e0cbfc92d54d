/*
 * Runs the screen sleep/wake schedule from a time configuration string. It drives a GPIO line on
 * supported boards, sets the music-stream volume and posts the screen state to a server. The
 * constructor starts a once-per-second thread that stays idle until set_lcd_onoff_cfg sets
 * threadrun. From then on the thread checks for a day change every 10 ticks and the scheduled
 * open/close instants every 20 ticks, and it runs the delayed plan when lcd_worktime_tick counts
 * down to exactly zero. Turning the screen on or off raises a pending-post flag, and the thread
 * reposts every tick until the server answers retCode 0. These fields are shared by the thread and
 * outside callers, and only do_check_LCD_ONOFFTask is synchronized.
 */
package com.zalvebex.main;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;

import com.renlalio.adcmq.ADCMQTool;
import com.softwinner.Gpio;
import com.zalvebex.tl.https.HttpClientHelper;
import com.zalvebex.tl.https.HttpUtils;
import com.zalvebex.tl.model.VSHttpPostRet;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

public class ZCScreenCtrl {
    public static ZCScreenCtrl instance = null;
    /**
     * Number of thread ticks (seconds) between applying a new configuration and
     * do_handle_lcd_worktime. The field is static, so when the constructor cuts it to 1 the change
     * holds for every later instance.
     */
    private static int lcd_worktime_delaytime = 120;

    private Context ctx;
    private LCDOnOffThread lcdOnOffThread;
    /**
     * Last is_lcd_on value passed to post_lcd_onoff_status (1 on, 0 off); a 0-to-1 change there
     * can send a handler message.
     */
    private int lastLCD_Status = 1; //上一次的输出
    
	//lcd亮灭相关
	//true: 当前处于关屏模式
	public boolean is_LCD_ONOFF_MODE = false;
	/**
	 * Scheduled instant of the last open/close task that ran, so one scheduled tick fires only
	 * once inside its 61-second window.
	 */
	private long last_task_TimeTick= -1;
	private long nextOpenTimeTick = 0;			//开屏时间点
	private long nextCloseTimeTick = 0;			//关屏时间点
	private String lcd_onoff_cfg = "";			//开关屏时间配置参数
	private boolean next_to_post_lcd_on = false;		//将要执行撒开屏接口
	private boolean next_to_post_lcd_off = false;		//将要执行关闭屏接口
	private String current_lcd_onoff_day = "";
	private int lcd_on_times = 0;
	private boolean threadrun = false;
	/**
	 * The thread lowers this value every tick even when it is negative, and the plan runs only
	 * when it lands exactly on 0. From 120 the plan runs 120 ticks later, and from -1 it never
	 * runs.
	 */
	private long lcd_worktime_tick = -1;	//休眠唤醒，计划之后的延时处理
	
	private boolean doRun = false;
	/**
	 * True makes a posted 0-to-1 screen change send handler message 149; ctrl_lcd_on sets it and
	 * ctrl_lcd_on2 clears it.
	 */
	private boolean lcdOn_reboot = true;
	
    /**
     * Publishes itself as the singleton and starts the polling thread right away; the thread does
     * nothing until threadrun is set.
     */
    public ZCScreenCtrl(Context context) {
        this.ctx = context;
        threadrun = false;
        
        // Without bLcdOffDelay the delayed plan follows a new configuration after a single tick.
        if(CommonData.bLcdOffDelay) {
        	//do nothing
        }else {
        	lcd_worktime_delaytime = 1;
        }
        lcdOn_reboot = true;
        
        instance = this;
        doRun = true;
        lastLCD_Status = 1;
        lcd_on_times = 0;
        current_lcd_onoff_day = ADCDateTimeUtil.getTodayDate();
        
        lcdOnOffThread = new LCDOnOffThread();
        lcdOnOffThread.start();
    }
    
    /**
     * Creates the instance lazily; createInstance repeats the null check under the class lock.
     */
    public static ZCScreenCtrl getInstance(Context context) {
    	if (instance == null) {
    		instance = createInstance(context);
    	}
    	return instance;
    }
    
    public static synchronized ZCScreenCtrl createInstance(Context context) {
    	if (instance == null) {
    		instance = new ZCScreenCtrl(context);
    	}
    	return instance;
    }

    public void init() {
    	
    }
    /**
     * Clearing doRun ends the thread after its current sleep, and clearing instance makes the next
     * getInstance build a new controller with its own thread.
     */
    public void unInit(){
    	try {
    		this.doRun = false;
			instance = null;
		} catch (Exception e) {
		}
    }

    /**
     * Restores the volume and marks the screen on, with no GPIO write; a later on-status post may
     * send the handler message.
     */
    public boolean ctrl_lcd_on(){
    	lcdOn_reboot = true;
    	return ctrl_lcd_on(false);
    }
    
    /**
     * Same as ctrl_lcd_on, but the GPIO write is done and the handler message is suppressed.
     */
    public boolean ctrl_lcd_on2(){
    	lcdOn_reboot = false;
    	return ctrl_lcd_on2(false);
    }
    
    /**
     * With changeDay true the state changes but no status post is queued.
     */
    public boolean ctrl_lcd_on2(boolean changeDay){
    	int volume = 0;
    	volume = read_syscfg_volume();

		if(CommonData.bLcdOffDelay) {
			//do nothing
		}else {
			if(CommonData.iszcboard >= 0)
			{
				// If the first write returns 0, the same value is written a second time.
				int ret = Gpio.writeGpio('C',0,130);
				if(ret == 0){
					Gpio.writeGpio('C',0,130);
				}
			}
		}
		
		set_current_volume(volume);
	
		is_LCD_ONOFF_MODE = false;
		if(!changeDay) {
			next_to_post_lcd_on = true;
			next_to_post_lcd_off = false;
		}
		return true;
    }
    
	/**
	 * Volume and mode only; the GPIO line is left untouched.
	 */
	public boolean ctrl_lcd_on(boolean changeDay){
    	int volume = 0;
    	volume = read_syscfg_volume();
    	set_current_volume(volume);
    	is_LCD_ONOFF_MODE = false;
    	
    	if(!changeDay) {
    		next_to_post_lcd_on = true;
        	next_to_post_lcd_off = false;
    	}
    	return true;
	}
	
	public boolean ctrl_lcd_off(){
    	return ctrl_lcd_off(true);
	}
	
	/**
	 * saveVolume false comes from the delayed plan; by then ctrl_lcd_off_volume may already have
	 * muted the stream, and saving would store 0 as the user volume.
	 */
	private boolean ctrl_lcd_off(boolean saveVolume){
		if(saveVolume)
			save_sys_volume();
		if(CommonData.bLcdOffDelay) {
			//do nothing
		}else {
			if(CommonData.iszcboard >= 0)
			{
				int ret = Gpio.writeGpio('C',0,140);
				if(ret == 1){
					Gpio.writeGpio('C',0,140);
				}
			}
		}
	
		is_LCD_ONOFF_MODE = true;
		//LCD全息 即关闭音量
		set_current_volume(0);
	
		next_to_post_lcd_off = true;
		next_to_post_lcd_on = false;
		return true;
	}
	
	/**
	 * First half of a scheduled sleep: it mutes and enters off-mode without touching the GPIO line
	 * or queuing a post.
	 */
	private boolean ctrl_lcd_off_volume(){
		is_LCD_ONOFF_MODE = true;
		set_current_volume(0);
		return true;
	}

	private void save_sys_volume() {
		try{
	    	AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			int maxvolume =  (int) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Converts the stream level to a percentage rounded up to a multiple of 10, e.g. level
			// 7 of max 15 gives ceil(4.67)=5, so 50.
			volume = (int)Math.ceil(volume * 10.0/maxvolume);
			volume *= 10;
			
			// The percentage is written to the device table only when it differs from the cached
			// value.
			if(volume != CommonData.volume){
				CommonData.volume = volume;
				CommonData.zcpdb.insert_deviceinfo("volume", CommonData.volume + "");
			}			
		}catch(Exception e){
			VSLog.writeLog("setvolume erro" + e.toString());
		}
	}
	
    //根据音量调整百分比，设置系统播放音量
    private void set_current_volume(int volume) {
    	// Clamps the value to 0..100 and scales it to the stream range with integer division, e.g.
    	// 50 of max 15 gives 7, which makes the round trip with save_sys_volume.
    	int value = volume;
    	if(volume>100) value =100;
    	else if(volume <0) value = 0 ;
    	
    	AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    	int maxvolume =  mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	value = value * maxvolume /100;
    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }
    
    /**
     * Falls back to the cached CommonData.volume when there is no row, the cursor is null or the
     * stored text does not parse.
     */
    public int read_syscfg_volume(){
    	int ret = CommonData.volume;
    	Cursor cursor = null;
    	try{
    		cursor = CommonData.zcpdb.getRecordSet("select param from DeviceInfo where name = 'volume' limit 1");
    		if(cursor != null){
	    		if(cursor.moveToFirst()){
					ret = Integer.parseInt(cursor.getString(cursor.getColumnIndex("param")));
	    		}
    		}
    	}catch(Exception e){
    		
    	}finally{
    		if(cursor != null) cursor.close();
    	}
    	return ret;
    }
    
    /**
     * threadrun is set only after the first configuration has been applied, so the thread never
     * acts on an unset schedule.
     */
    public void set_lcd_onoff_cfg(String cfg) {
    	set_lcd_onoff_cfg(cfg, false);
    	threadrun = true;
    }
    
    //设置时间配置文档后，立即重置定时器
    private void set_lcd_onoff_cfg(String cfg, boolean changeDay) {
    	// The thread calls this with changeDay true on a day change and 60 seconds after a
    	// scheduled task. In that case only the open/close instants are recomputed, and the
    	// immediate mute and the delayed plan are skipped.
    	lcd_onoff_cfg = cfg;
    	if(!"".equals(lcd_onoff_cfg)){  
    		VSLog.writeLog("重置lcd_onoff_cfg:" + cfg);
    		CommonData.lcdonoffTimeTool.initTime(lcd_onoff_cfg);

    		long nextOpenTime = CommonData.lcdonoffTimeTool.nextOpenTime;
    		long nextCloseTime = CommonData.lcdonoffTimeTool.nextCloseTime;
    		setLCDOnOffTask(nextOpenTime, nextCloseTime);
    		
    		lcd_on_times = 0;
    		if(!changeDay) {
	    		//执行计划
	    		do_handle_lcd_worktime_volume();
	    		// Arms the second half of the plan, which runs do_handle_lcd_worktime after this
	    		// many ticks.
	    		lcd_worktime_tick = lcd_worktime_delaytime;
    		}
    	}else{
    		// An empty configuration is reapplied by the thread again and again; lcd_on_times
    		// limits the screen-on call to once until a non-empty configuration resets it.
    		if(lcd_on_times == 0){
    			if(changeDay)
    				VSLog.writeLog("取消休眠唤醒计划1");
    			else
    				VSLog.writeLog("取消休眠唤醒计划2");
    			
    			//取消计划
    			lcd_worktime_tick = -1;
    			nextOpenTimeTick = 0;
    			nextCloseTimeTick = 0;
    			ctrl_lcd_on(changeDay);
    			
    			lcd_on_times ++;
    		}
    	}
    }

    /**
     * Applies only the sound side of the current period: muted if the last action time was a close
     * time, and the screen change waits for the delay.
     */
    private void do_handle_lcd_worktime_volume(){
    	if(!"".equals(lcd_onoff_cfg)){
			try {
    			CommonData.lcdonoffTimeTool.initWorkTime(lcd_onoff_cfg);
    			
    			if(CommonData.lcdonoffTimeTool.prevActionTime != null) {
    				VSLog.writeLog("休眠唤醒重置配置,执行计划：" + CommonData.lcdonoffTimeTool.prevActionTime.formatWeekDayAction());

    				if(CommonData.lcdonoffTimeTool.prevActionTime.isCloseTime()) {
    					VSLog.writeLog("确认:休眠时间，先关闭声音，关屏延后处理");
    					ctrl_lcd_off_volume();
    				}
    			}
    		} catch (Exception e) {
    			
    		}
    	}
    }
    
    //用于延时后 -- 处理休眠唤醒计划
    private void do_handle_lcd_worktime(){
    	// Disarms the countdown so the plan runs once per arming.
    	lcd_worktime_tick = -1;
    	if(!"".equals(lcd_onoff_cfg)){
    		
			try {
    			CommonData.lcdonoffTimeTool.initWorkTime(lcd_onoff_cfg);
    			
    			if(CommonData.lcdonoffTimeTool.prevActionTime != null) {
    				VSLog.writeLog("休眠唤醒重置配置,执行计划：" + CommonData.lcdonoffTimeTool.prevActionTime.formatWeekDayAction());

    				if(CommonData.lcdonoffTimeTool.prevActionTime.isCloseTime()) {
    					VSLog.writeLog("确认:休眠时间");
    					ctrl_lcd_off(false);
    				}else {
    					VSLog.writeLog("确认:唤醒时间");
    					ctrl_lcd_on();
    				}
    			}
    		} catch (Exception e) {
    			
    		}
    	}
    }
    
    /**
     * @name 日程控制
     * */
    public void setLCDOnOffTask(long nextOpenTime, long nextCloseTime) {
    	// Stores the instants and logs the distance to each in seconds. Math.abs counts past
    	// instants as distances too, and any gap of a day or more is logged as "无".
    	nextOpenTimeTick = nextOpenTime;
    	nextCloseTimeTick = nextCloseTime;
    	
    	String info = "";
    	if(CommonData.iszcboard >= 0){
    		long oTime = Math.abs(nextOpenTimeTick - System.currentTimeMillis()) / 1000;
    		long cTime = Math.abs(nextCloseTimeTick - System.currentTimeMillis()) / 1000;
    		String sOTime = "";
    		String sCTime = "";
    		if(oTime >= 24 * 3600){
    			sOTime = "无";
    		}else{
    			sOTime = oTime + "秒";
    		}
    		if(cTime >= 24 * 3600){
    			sCTime = "无";
    		}else{
    			sCTime = cTime + "秒";
    		}
    		
    		info = "支持休眠唤醒:" +lcd_onoff_cfg +" 今天下一次唤醒时间" + sOTime + " 休眠时间："+ sCTime;
    	}else{
    		info = "不支持休眠唤醒:" +lcd_onoff_cfg +" 忽略此功能";
    	}
		VSLog.writeLog(info);
    }
    
    synchronized public boolean do_check_LCD_ONOFFTask()
    {
    	// Synchronized because callers outside the thread may also run the check.
    	boolean r = false;
    	try{
    		long nTick = System.currentTimeMillis();  
			long diff = nextOpenTimeTick - nTick;
			VSLog.Tracelog("diff 1:" +diff);
			diff = nextCloseTimeTick - nTick;
			VSLog.Tracelog("diff 2:" +diff);
			// Two zero instants mean no schedule. Each task fires while the current time is within
			// [tick, tick+61000) ms. With checks every 20 seconds that window holds at least three
			// checks, and last_task_TimeTick lets only the first of them act. For example, with
			// open at 08:00:00, a check at 08:00:15 turns the screen on and the check at 08:00:35
			// skips. The open test comes first, so it wins if both windows overlap.
			if(nextCloseTimeTick != 0 || nextOpenTimeTick != 0){
				if(nTick >= nextOpenTimeTick + 0 &&   nTick -nextOpenTimeTick < 61000){
					if(last_task_TimeTick!=nextOpenTimeTick){
						
						VSLog.writeLog("日程控制ctrl_lcd_on");
						ctrl_lcd_on();
						// Cancels any pending delayed plan so it cannot undo the scheduled action.
						lcd_worktime_tick = -1;
						last_task_TimeTick = nextOpenTimeTick;
						r =true;
					}
					
				}else if(nTick >=nextCloseTimeTick + 0  &&  nTick -nextCloseTimeTick < 61000){
		
					if(last_task_TimeTick != nextCloseTimeTick){		
						VSLog.writeLog("日程控制 ctrl_lcd_off");
						ctrl_lcd_off();
						lcd_worktime_tick = -1;
						last_task_TimeTick = nextCloseTimeTick;
						r =true;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();	  	
    	}
    	// True means an action ran; the thread then recomputes the schedule 60 ticks later.
    	return r;
    }
    
    //屏幕亮灭状态回传 1亮/0灭
    private boolean post_lcd_onoff_status(int lcd_enabled, int is_lcd_on){
    	boolean ret = false;
    	try{
    		
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("lcd_enabled", String.valueOf(lcd_enabled));
    		params.put("is_lcd_on", String.valueOf(is_lcd_on));
    		params.put("cMark", CommonData.devmac);
    		params.put("action_flag", "dev_lcd_onof");
    		params.put("eventTime", ADCDateTimeUtil.getTodayDateTime2());
        	
        	// With an empty post URL nothing is sent and the pending flag stays set, so the call
        	// repeats each tick.
        	if(!"".equals(CommonData.posturl)){
				String url = CommonData.posturl + "dev_lcd_onoff.do";
	    		NameValuePair[] pairs = HttpClientHelper.mapToPairs(params);
	    		VSHttpPostRet data = HttpUtils.gethttpRet(url, null, pairs, "post");
	    		if(data != null){
		    		if(data.json != null){
		    			VSLog.writeLog("dev_lcd_onof json=" + data.json);
		    			Map<String, Object> map = ADCMQTool.json2Map(data.json);
		    			if(map != null){
		        			int retCode = ADCMQTool.intCheck(map.get("retCode"), -100);
		        			String retInfo = (String) map.get("retInfo");
		        			if(retCode == 0){
		        				VSLog.writeLog("dev_lcd_onof提交成功:" + retInfo);
		        				// Clears only the flag matching the state that was confirmed.
		        				if(lcd_enabled == 1 && is_lcd_on == 1){
		        					next_to_post_lcd_on = false;
		        				}
		        				if(lcd_enabled == 1 && is_lcd_on == 0){
		        					next_to_post_lcd_off = false;
		        				}
		        				ret = true;
		        			}else{
		        				VSLog.writeLog("dev_lcd_onof提交失败:" + retInfo);
		        			}
		    			}
		    		}
	    		}
        	}else{
        		ret = false;
        	}
    	    	
    	    	//刷状态
    	    	if(is_lcd_on==1 && lastLCD_Status==0 && lcdOn_reboot){
    	    		//关屏情况下，不需要重启--主动开屏导致重启，需要执行lcdOn_reboot
    	    		CommonData.handler.sendEmptyMessage(149);
       	    	}
    	    	// Updated even when the post fails, so a retried on-post does not send the handler
    	    	// message again.
    	    	lastLCD_Status = is_lcd_on;
    	}catch(Exception ex){
    		 VSLog.writeLog("cdnDownFinish error:" + ex.toString());
    	}
    	return ret;
    }
    
    //每秒轮询一次的休眠唤醒线程
    public class LCDOnOffThread extends Thread{

		@Override
		public void run() {
			// count drives the 10- and 20-tick checks. reset goes negative at once and reaches 0
			// only 60 ticks after do_check_LCD_ONOFFTask sets it to 60.
			long count = 0;
			long reset = 0;
			while(doRun){
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					// An interrupt during the sleep ends the thread.
					return;
				}
				// Checked again after the sleep so unInit stops the loop before it acts.
				if(!doRun) return;
				if(threadrun){
					count ++;
					reset --;
					lcd_worktime_tick --;
					
					//10秒 检查跨日-重置定时器
					if(count % 10 == 0){
						// A date change triggers a schedule rebuild with changeDay true.
						String theDay = ADCDateTimeUtil.getTodayDate();
						if(!theDay.equals(current_lcd_onoff_day)){
							current_lcd_onoff_day = theDay;
							
							//重置参数
							set_lcd_onoff_cfg(lcd_onoff_cfg, true);
						}
					}
					
					//20秒 日程控制 检查一次
					if(count % 20 == 0){
						if(do_check_LCD_ONOFFTask())
							reset = 60;
					}
					
					//60秒，重置定时器
					if(reset == 0){
						set_lcd_onoff_cfg(lcd_onoff_cfg, true);
					}
					
					//延时处理，休眠唤醒计划
					if(lcd_worktime_tick == 0){
						do_handle_lcd_worktime();
					}

					// Posts repeat every tick until the server confirms, which clears the flag.
					if(next_to_post_lcd_on){
						//状态回传
						post_lcd_onoff_status(1, 1);
					}
					if(next_to_post_lcd_off){
						post_lcd_onoff_status(1, 0);
					}
				}
			}
			
		}
    	
    }
}
