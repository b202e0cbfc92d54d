/*
 * Asks the user to confirm leaving the program. Cancelling through exitbutton1, or any touch that
 * no view consumes, returns result 2. exitbutton0 runs the shutdown steps in order: it clears the
 * screen temp directory, broadcasts com.vsservice.DELETEFILE, writes a log line, asks
 * MainActivity.instance to save "error!0" and to run checkerror(false), then returns result 0.
 * Creating it clears CommonData.isRestorePlay and stores the activity in the static instance
 * field.
 */
package com.zalvebex.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvebex.app.BaseActivity;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;
import com.zalvebex.util.VSLog;

import java.io.File;

public class Exit extends BaseActivity {
	private LinearLayout layout;
	public static Exit instance = null;
	Button btnok;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.exit_dialog);
		CommonData.isRestorePlay = false;
		
		layout = (LinearLayout) findViewById(R.id.dialog_layout);
		btnok = (Button) findViewById(R.id.btncancel);
		// The field is named btnok but holds btncancel; focusing it means a confirm key pressed
		// without moving focus lands on cancel.
		btnok.requestFocus();
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.touchOther), 0).show();
			}
		});

	}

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
		// The temp files are deleted and the broadcast sent before MainActivity is called; if
		// MainActivity.instance is null, a NullPointerException stops the sequence before the
		// result is set.
		CommonTool.deleteDirectoryFiles(new File(CommonData.screentempDir));
		Intent intent = new Intent("com.vsservice.DELETEFILE");
		sendBroadcast(intent);
		VSLog.writeLog("关闭程序");
		MainActivity.instance.saveConfig("error!0");
		MainActivity.instance.checkerror(false);
		doActivityResult(0);
		finish();
	}
	
	/**
	 * Sets the result code and the "code" extra to the same value, then finishes; any exception is
	 * only printed.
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
