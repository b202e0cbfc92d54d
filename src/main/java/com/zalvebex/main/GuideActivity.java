/*
 * Runs a setup wizard that picks how the device connects: cloud server, host on the local network,
 * standalone, or Wi-Fi hotspot host. It returns the chosen settings to the calling activity as a
 * result code plus a JSON string in the "params" extra. Layouts ll1 to ll4 are steps 1 to 4,
 * setStep shows one of them, and onClick and onKeyDown move iCurrentStep and ServerType. In host
 * mode a shared UDP receiver in CommonData hears replies to a broadcast search and fills the
 * address fields through handler.
 */
package com.zalvebex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.adcmq.ADCMQTool;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.util.HashMap;
import java.util.Map;

public class GuideActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

	
	TextView tv_quicksetup ;
	LinearLayout ll1;
	Button btn_setCloud,btn_setAlone,btn_setHost,btn_setWiFiHost;
	LinearLayout ll2;
	Button btn_backStep,btn_nextStep;
	Button btn_search;
	EditText edt_ip,edt_port;
	LinearLayout ll3;
	Button btn_backStep2,btn_finish;
	EditText edt_deviceCode;
	LinearLayout ll4;
	Button btn_backStep3,btn_finish1;
	EditText edt_ap,edt_ap_pwd;
	RadioButton rb_true,rb_false;
	/**
	 * Steps: 1 mode choice, 2 server address and port, 3 device code, 4 hotspot settings.
	 */
	int iCurrentStep = 1;
	private static final int msg_refresh = 0;
	/**
	 * 0 for cloud, 2 for host or standalone; it steers back navigation and decides whether UDP
	 * host replies are accepted.
	 */
	int ServerType = 0;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Text fields show the soft keyboard when they gain focus and hide it when they lose it.
		if(hasFocus)showSoftInput(v);
		else HideSoftInput(v.getWindowToken());	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initview();
		// Reset here so the wizard always starts at the mode choice in cloud mode.
		ServerType = 0;
		iCurrentStep = 1;
		setStep(iCurrentStep);
		InitSearchHostUDP();
	}

	/**
	 * Ignores every packet; onDestroy installs it so the shared receiver stops calling into this
	 * activity.
	 */
	private static final NetUDP.OnReceiverListener IDLE_LISTENER = new NetUDP.OnReceiverListener(){
		@Override
		public void onReceiver(String address,byte[] data){
		}
	};

	@Override
	protected void onDestroy() {
		if(CommonData.SearchHostUDP != null){
			// SearchHostUDP is static in CommonData and outlives this activity, so its listener is
			// swapped instead of left touching this activity's fields and views.
			CommonData.SearchHostUDP.setOnReceiverListener(IDLE_LISTENER);
		}
		// Drops queued refresh messages so refreshView never runs on a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/**
	 * Text of the last packet handled; an identical packet received next is ignored, so repeated
	 * replies do not refill the fields.
	 */
	private String lastRequestStr = "";
	private void InitSearchHostUDP() {
		if(CommonData.SearchHostUDP == null){
			// Created once on port 6080 and reused by later launches of the wizard.
			CommonData.SearchHostUDP = new NetUDP(6080);
		}
		CommonData.SearchHostUDP.setOnReceiverListener(new NetUDP.OnReceiverListener(){
			@Override
			public void onReceiver(String address,byte[] data){
				String str = new String(data);
				if(!str.equals("") && !str.equals(lastRequestStr)){
					lastRequestStr = str;
					try{
						Map<String,Object> map = ADCMQTool.json2Map(str);
						if(map != null){
	            			String eventType = String.valueOf(map.get("eventType"));
	            			// String.valueOf turns a missing key into the text "null", so a
	            			// missing eventParams does not count as empty in the check below.
	            			String eventParams = String.valueOf(map.get("eventParams"));
	            			if(!eventParams.equals("")){
	                			if(eventType.equals("setHost")){
	                				// Host replies are ignored unless host mode was chosen, where
	                				// ServerType is 2.
	                				if(ServerType != 2) return;
	                				Map<String,Object> mapson = ADCMQTool.json2Map(eventParams);
	                				if(mapson!=null){
	                					// The views are not touched here: the raw params go to
	                					// handler, and refreshView fills the fields in
	                					// handleMessage.
	                					Message message = Message.obtain();
	                		            message.what= msg_refresh;
	                		            Bundle bundle =new Bundle();
	                		            bundle.putString("msgbody", eventParams);
	                		            message.setData(bundle);
	                		            handler.sendMessage(message);
	                				}
	                			}
	                			if(eventType.equals("setHost_broadcast")){
	                				if(ServerType != 2) return;
	                				Map<String,Object> mapson = ADCMQTool.json2Map(eventParams);
	                				if(mapson!=null){
	                					
		            	            	// Unlike setHost, this writes both the dis_ copies and the
		            	            	// active connection values into CommonData and flags the
		            	            	// change as user-made, without touching the views.
		            	            	CommonData.dis_update = true;
		            		            CommonData.dis_serverAddr 	= String.valueOf(mapson.get("serverAddr"));
		            		            CommonData.dis_serverPort 	= String.valueOf(mapson.get("serverPport"));
		            		            CommonData.dis_devicecode 	= String.valueOf(mapson.get("checkCode"));
		            		            CommonData.serverAddr 	= String.valueOf(mapson.get("serverAddr"));
		            		            CommonData.serverPort 	= String.valueOf(mapson.get("serverPport"));
		            		            CommonData.devicecode 	= String.valueOf(mapson.get("checkCode"));
		            		            CommonData.userchange = 1;
		            		            HashMap<String, Object> networkparams = new HashMap<String, Object>();
										networkparams.put("ip",CommonData.serverAddr);
										networkparams.put("port", CommonData.serverPort);
										networkparams.put("devicecode", CommonData.devicecode);
										networkparams.put("devicename", CommonData.dev_name);
										networkparams.put("worktype",CommonData.worktype);
										networkparams.put("userchange",CommonData.userchange);
	                				}
	                			}
	            			}
	                	}
					}catch(Exception ex){
						// Any parse failure is logged together with the raw packet text, and the
						// packet is dropped.
						VSLog.writeLog("\u6536\u5230\u540c\u6b65\u5e7f\u64ad\u5730\u5740\u6570\u636e\u51fa\u9519:"+ex.toString()+"----\u6570\u636e:"+str);
					}
            	}
			}
        });
		// Started on every onCreate, even when the receiver already existed.
		CommonData.SearchHostUDP.startUDP();
	}
	
	private void refreshView(String value){
		// Uses the same keys as the broadcast branch; if json2Map returns null, the fields keep
		// their text.
		Map<String,Object> mapson = ADCMQTool.json2Map(value);
		if(mapson!=null){
			edt_ip.setText(String.valueOf(mapson.get("serverAddr")));
			edt_port.setText(String.valueOf(mapson.get("serverPport")));
			edt_deviceCode.setText(String.valueOf(mapson.get("checkCode")));
		}
	}

	private void initview() {
		tv_quicksetup =(TextView) findViewById(R.id.tv_quicksetup);
		tv_quicksetup.setText(getString(R.string.QuickSetting));
		ll1 = (LinearLayout) findViewById(R.id.ll_step1);
		btn_setCloud = (Button) findViewById(R.id.btn_setCloud);
		btn_setAlone = (Button) findViewById(R.id.btn_setAlone);
		// Focus starts on the cloud button, so key navigation begins there.
		btn_setCloud.requestFocus();
		btn_setHost = (Button) findViewById(R.id.btn_setHost);
		btn_setWiFiHost = (Button) findViewById(R.id.btn_setWiFiHost);
        btn_setCloud.setOnClickListener(this);
        btn_setHost.setOnClickListener(this);
        btn_setAlone.setOnClickListener(this);
        btn_setWiFiHost.setOnClickListener(this);
        
        ll2 = (LinearLayout) findViewById(R.id.ll_step2);
		btn_backStep = (Button) findViewById(R.id.btn_backStep);
		btn_nextStep = (Button) findViewById(R.id.btn_nextStep);
		btn_backStep.setOnClickListener(this);
		btn_nextStep.setOnClickListener(this);
		edt_ip = (EditText) findViewById(R.id.edt_ip);
		edt_port = (EditText) findViewById(R.id.edt_port);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		edt_ip.setOnFocusChangeListener(this);
		edt_port.setOnFocusChangeListener(this);
		
        ll3 = (LinearLayout) findViewById(R.id.ll_step3);
		btn_backStep2 = (Button) findViewById(R.id.btn_backStep2);
		btn_finish= (Button) findViewById(R.id.btn_finish);
		btn_backStep2.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		edt_deviceCode = (EditText) findViewById(R.id.edt_devicecode);
		edt_deviceCode.setOnFocusChangeListener(this);
		
		ll4 = (LinearLayout) findViewById(R.id.ll_step4);
		btn_backStep3 = (Button) findViewById(R.id.btn_backStep3);
		btn_finish1= (Button) findViewById(R.id.btn_finish1);
		btn_backStep3.setOnClickListener(this);
		btn_finish1.setOnClickListener(this);
		edt_ap = (EditText) findViewById(R.id.edt_ap);
		// Hotspot fields and the radio pair start from CommonData; transferType "2" checks
		// rb_true, anything else checks rb_false.
		edt_ap.setText(CommonData.transferApName);
		edt_ap_pwd = (EditText) findViewById(R.id.edt_ap_pwd);
		edt_ap_pwd.setText(CommonData.transferApPsw);
		edt_ap.setOnFocusChangeListener(this);
		edt_ap_pwd.setOnFocusChangeListener(this);
		
		rb_true = (RadioButton) findViewById(R.id.rb_true);
		rb_false= (RadioButton) findViewById(R.id.rb_false);
		if("2".equals(CommonData.transferType)){
			rb_true.setChecked(true);
		}else{
			rb_false.setChecked(true);
		}
		
		// The hotspot button is made visible only when the check passes; otherwise it keeps its
		// layout visibility.
		if(getServiceIsSupWifihot(this)){
			btn_setWiFiHost.setVisibility(View.VISIBLE);
		}
	}
	public boolean getServiceIsSupWifihot(Context context) {
		boolean iSupport = false;
		String packName = "com.linux.basics";
		try{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packName, 0);
			if(pi!=null){
				int iversion = pi.versionCode;
				// True only if the package in packName is installed with versionCode 60 or more; a
				// missing package throws and leaves false.
				if(iversion >= 60){
					iSupport = true;
				}
			}
		} catch  (Exception e) {
		}
		return iSupport;
	}
	
	/**
	 * Afterwards exactly one of ll1 to ll4 is visible; an unknown step changes nothing.
	 */
	private void setStep(int iStep){
		switch(iStep){
		case 1:
			ll1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			break;
		case 2:
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			edt_ip.requestFocus();
			break;
		case 3:
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.VISIBLE);
			ll4.setVisibility(View.GONE);
			// In host mode the code is reset to "666" each time step 3 opens, replacing earlier
			// input.
			if(ServerType==2) edt_deviceCode.setText("666");
			edt_deviceCode.requestFocus();
			break;
		case 4:
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
			ll4.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void HideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = ((InputMethodManager) GuideActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));   
			manager.hideSoftInputFromWindow(token,  InputMethodManager.HIDE_NOT_ALWAYS);
		}     
    } 
	
	private void showSoftInput(final View v){    
		Handler handle = new Handler(); 
		// Posting with zero delay runs the request after the current focus change has been
		// handled, not inside it.
		handle.postDelayed(new Runnable(){   
			@Override
			public void run() {   
				InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
				inputMethodManager.showSoftInput(v, 0);   
			}   
		}, 0);   
	}   

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		// Repeats are ignored, so holding back moves one step; only a handled back press returns
		// true.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == 111) && event.getRepeatCount() == 0) {
			bResult = true;
			if(iCurrentStep>1){
				iCurrentStep --;
				// Uses the same step rule as the back buttons in onClick.
				if(ServerType==0 && iCurrentStep==2) iCurrentStep--;
				else if(iCurrentStep==3) iCurrentStep=1;
				setStep(iCurrentStep);
			}else{
				// Back on step 1 ends the wizard with result code 2.
				doActivityResult(2);
			}
        }
		return bResult;
	}
 	
	/**
	 * Result codes: 1 for a finished cloud, host or standalone setup, 2 for leaving from step 1,
	 * and 4 for hotspot setup, which adds the transfer keys.
	 */
	private void doActivityResult(int retCode) {
		try {
			Intent data = new Intent();
			data.putExtra("code", retCode);
		
			HashMap<String, Object> networkparams = new HashMap<String, Object>();
			networkparams.put("ip",edt_ip.getText().toString());
			networkparams.put("port", edt_port.getText().toString());
			networkparams.put("devicecode", edt_deviceCode.getText().toString());
			networkparams.put("devicename", getResources().getString(R.string.noname));
			// Fields are sent as typed; devicename always comes from R.string.noname.
			networkparams.put("userchange", CommonData.userchange);
			networkparams.put("worktype", ServerType);
			if(retCode == 4){
				int transfertype = 0; 
				// 2 when rb_true is checked, else 0, matching how initview reads
				// CommonData.transferType.
				if(rb_true.isChecked())transfertype = 2;
				networkparams.put("transferType", transfertype);
				networkparams.put("transferServer", 1);
				networkparams.put("transferAddr", 1);
				networkparams.put("transferApName", edt_ap.getText().toString());
				networkparams.put("transferApPsw", edt_ap_pwd.getText().toString());
			}
			// If anything here throws, the trace is printed and the activity stays open without a
			// result.
			data.putExtra("params", ADCMQTool.map2JSON(networkparams));
			setResult(retCode, data);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 0 means no active network, 1 Wi-Fi, 2 Ethernet, 3 mobile; any other connection type also
	 * gives 0.
	 */
	public int isNetworkConnected(Context context) {
        int nType = 0;
		if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
			if (mNetworkInfo != null) {
	                switch(mNetworkInfo.getType()){
	                	case ConnectivityManager.TYPE_MOBILE:nType = 3;break;
	                	case ConnectivityManager.TYPE_WIFI:nType = 1;break;
	                	case ConnectivityManager.TYPE_ETHERNET:nType = 2;break;
	                }
            }
        }
        return nType;
	}
		
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_setAlone:
			// Standalone fills fixed local values and returns at once, skipping steps 2 and 3.
			edt_ip.setText("192.168.1.111");
			edt_port.setText("9999");
			edt_deviceCode.setText("666");
			ServerType = 2;
			doActivityResult(1);
			break;
		case R.id.btn_setHost:
			ServerType = 2;
			iCurrentStep =2;
			// Cleared so the user can type the address or a search reply can fill it.
			edt_ip.setText("");
			edt_port.setText("");
			setStep(iCurrentStep);
			break;
		case R.id.btn_setCloud:
			ServerType = 0;
			// Cloud picks one of two fixed server names by CommonData.overSea, sets port 80 and
			// jumps to step 3.
			if(CommonData.overSea){
				edt_ip.setText("one.signage.example");
			}else{
				edt_ip.setText("www.signage.example");
			}
			edt_port.setText("80");
			iCurrentStep =3;
			setStep(iCurrentStep);
			break;
		case R.id.btn_setWiFiHost:
			iCurrentStep =4;
			setStep(iCurrentStep);
			break;
		case R.id.btn_backStep:
		case R.id.btn_backStep2:
		case R.id.btn_backStep3:
			// After the decrement: cloud step 3 goes 2 then 1, host step 3 stays at 2, step 4 goes
			// 3 then 1, and step 2 goes to 1.
			iCurrentStep --;
			if(ServerType==0 && iCurrentStep==2) iCurrentStep--;
			else if(iCurrentStep==3) iCurrentStep=1;
			setStep(iCurrentStep);
			break;
		case R.id.btn_nextStep:
			// Only step 2 validates: both fields must be non-empty and the port must parse as an
			// int, so "80" passes and "8o" shows paramError and stays on the step.
			if(iCurrentStep==2){
				String ip = edt_ip.getText().toString(), port = edt_port.getText().toString();
				if(ip.equals("") || port.equals("")){
					CommonData.vsToast.addToast(getBaseContext().getResources().getString(R.string.paramEmpty), Toast.LENGTH_LONG, true);
					break;
				}else{
					try {
						Integer.parseInt(port);
					} catch (Exception e) {
						CommonData.vsToast.addToast(getBaseContext().getResources().getString(R.string.paramError), Toast.LENGTH_LONG, true);
						break;
					}
				}
			}
			iCurrentStep ++;
			setStep(iCurrentStep);
			break;
		case R.id.btn_finish:
			// An empty code keeps the wizard on step 3; otherwise the change is flagged as
			// user-made before returning.
			if(edt_deviceCode.getText().toString().equals("")){
				CommonData.vsToast.addToast(getBaseContext().getResources().getString(R.string.paramEmpty), Toast.LENGTH_LONG, true);
				break;
			}
			CommonData.userchange = 1;
			doActivityResult(1);
			break;
		case R.id.btn_finish1:
			// Hotspot setup reuses the fixed standalone address values.
			edt_ip.setText("192.168.1.111");
			edt_port.setText("9999");
			edt_deviceCode.setText("666");
			ServerType = 2;
			doActivityResult(4);
			break;
		case R.id.btn_search:
			// A search needs an active network; it broadcasts a requestHost event with empty
			// params, and replies come back through the listener set in InitSearchHostUDP.
			if (isNetworkConnected(this) <= 0) {
				CommonData.vsToast.addToast(getBaseContext().getResources().getString(R.string.no_net), Toast.LENGTH_LONG, true);
			} else {
				if(CommonData.SearchHostUDP != null){
					CommonData.SearchHostUDP.sendUDPBroadcast(enCodeSyncInfo("requestHost","").getBytes());
				}
				
			}
			break;
		}
		
	}
	
	/**
	 * Builds the same eventType and eventParams shape that the receiver parses; on error it logs
	 * and returns "".
	 */
	private String enCodeSyncInfo(String eventType, String eventParams){
		String ret = "";
		try{
			Map<String,Object> event_map = new HashMap<String,Object>();
			event_map.put("eventType", eventType);
			event_map.put("eventParams", eventParams);
			ret = ADCMQTool.map2JSON(event_map);
		}catch(Exception ex){
			VSLog.writeLog("SyncInfo error:"+ex.toString());
		}
		return ret;
	}
	
	private Handler handler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
	    	switch (msg.what) {
		    	case msg_refresh:
		    		// Runs on the main thread, because handler is created as a field while the
		    		// activity is constructed.
		    		String msgnetwork = msg.getData().getString("msgbody");
		    		refreshView(msgnetwork);
		    		break;
		    	default:break;
	    	}
	    }
	};
}
