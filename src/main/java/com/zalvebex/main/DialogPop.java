/*
 * Shows a dialog-style activity that hands its caller a result code and closes: 2 for exitbutton1
 * or a touch that no view consumes, 3 for exitbutton0. A tap on dialog_layout only shows a toast,
 * since its click listener consumes the touch before onTouchEvent sees it. Creating it clears
 * CommonData.isRestorePlay and stores the activity in the static instance field.
 */
package com.zalvebex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvebex.app.BaseActivity;
import com.zalvebex.util.CommonData;

public class DialogPop extends BaseActivity{
	private LinearLayout layout;
	/**
	 * Points at the newest instance; nothing in this class sets it back to null.
	 */
	public static DialogPop instance = null;
	private Handler mHandler = new Handler();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {   
    	super.onCreate(savedInstanceState);
    	instance = this;
        setContentView(R.layout.dialogpop);
        CommonData.isRestorePlay = false;
       
        layout = (LinearLayout) findViewById(R.id.dialog_layout);
        layout.setOnClickListener(new View.OnClickListener() {        
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.touchOther), 0).show();
			}
		});
        
    }
      

	/**
	 * Reached only by touches that no child view consumed, and any such touch closes with code 2.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		doActivityResult(2);
		finish();   
		return true;
	}

	public void exitbutton1(View v) {
		doActivityResult(2);
		finish();
	}

	public void exitbutton0(View v) {
		doActivityResult(3);
		finish();
	}
	/**
	 * The result code and the "code" extra always carry the same value, so a caller can read
	 * either one.
	 */
	private void doActivityResult(int retCode){      
		try
		{
		    
		    Intent data = new Intent();
		    data.putExtra("code", retCode);
		    this.setResult(retCode, data);
		    finish();
		}
		catch(Exception ex)
		{
		    ex.printStackTrace();
		}
    }
  
}
