/*
 * Screen for entering a device code and a name, which it hands back to the activity that launched
 * it as a result. The back key returns result code 2. The finish button returns code 4, but only
 * once the device code is non-empty. Both paths put the code and a JSON string of devicecode and
 * devicename, built by ADCMQTool.map2JSON, into an Intent and finish the activity.
 * onActivityResult only shows a toast, for request codes 1 and 2.
 */
package com.zalvebex.factory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.adcmq.ADCMQTool;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;

import java.util.HashMap;

public class factoryEmployeeActivity extends Activity implements View.OnClickListener
{
	TextView tv_quicksetup;	
	Button btn_backStep2;
	Button btn_finish;
	EditText edt_deviceCode;	
	EditText edt_name;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
        switch (requestCode) {
		case 1:
		{
			CommonData.vsToast.addToast("\u8fc7\u6765\u7684\u503c\u662f1", 1, true);			
		}
		break;
		case 2:
		{
			CommonData.vsToast.addToast("\u8fc7\u6765\u7684\u503c\u662f2", 1, true);
		}
		break;
        }
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factoryemployee);
		initview();
	}
	
	private void initview()
	{
   		tv_quicksetup = (TextView) findViewById(R.id.tv_quicksetup);
   		
   		btn_backStep2 = (Button) findViewById(R.id.btn_backStep2);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		
   		btn_backStep2.setOnClickListener(this);		
   		btn_finish.setOnClickListener(this);	
   		
   		edt_deviceCode = (EditText) findViewById(R.id.edt_devicecode);
   		edt_name = (EditText) findViewById(R.id.edt_name);
	}
	
	
	  @Override
      public boolean onKeyDown(int keyCode, KeyEvent event)
      {
		boolean ret = false;
		// Only the first back press counts; repeats and all other keys return false without
		// calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0))
		{
			doActivityResult(2);
			ret = true;
		}
		return ret;
	}
	  



	private void doActivityResult(int retCode)
    {
		try
		  {
			  Intent mIntent = new Intent();
			  // The code travels twice, as the result code and as the "code" extra.
			  mIntent.putExtra("code", retCode);
			  HashMap<String, Object> networkparams = new HashMap<String, Object>();
			  networkparams.put("devicecode", edt_deviceCode.getText().toString());	
			  networkparams.put("devicename", edt_name.getText().toString());	
			  
			  
			  mIntent.putExtra("params", ADCMQTool.map2JSON(networkparams));
			  setResult(retCode, mIntent);
			  finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_finish:
			{
				// An empty device code shows a toast and breaks out of the switch, so no result is
				// set and the screen stays open; the name may be empty.
				if(edt_deviceCode.getText().toString().equals(""))
				{
						CommonData.vsToast.addToast(this.getBaseContext().getResources().getString(R.string.paramEmpty), Toast.LENGTH_LONG, true);
						break;
				}
				doActivityResult(4);
			}							
			break;
			default:
			break;			
		}
	}
	
	
}
