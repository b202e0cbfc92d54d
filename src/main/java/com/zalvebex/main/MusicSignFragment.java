/*
 * Shows a USB music settings panel: onCreateView inflates the layout, preloads the enable checkbox
 * from CommonData.useUsb_Music, and tracks the chosen play order in musicplaytype through the
 * radio group listener. Saving packs the two settings into JSON and posts it as message 110 to
 * CommonData.handler, then both save and cancel dismiss the panel through the inherited callback
 * listener when one is set.
 */
package com.zalvebex.main;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.renlalio.adcmq.ADCMQTool;
import com.zalvebex.util.CommonData;

import java.util.HashMap;
import java.util.Properties;

public class MusicSignFragment extends BaseFragment  {
	public static final String MUSIC_SIGNAL_CONFIG = "music_signal_config";	
	private Properties mAloneManifestProperties;
	private CheckBox openMusic;
	private RadioGroup radioGroupMusic;
	private RadioButton musicRandom, musicCirculation;
	private CheckBox showSignal;
	private Spinner signalPositionSpinner, signalSizeSpinner;
	/**
	 * Starts at 0 and changes only when the radio group reports a new checked button, so saving
	 * without touching the group sends 0.
	 */
	private int musicplaytype = 0; //0顺序,1：随机
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
	    ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_alone_music_sign, null);
	    rootLayout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCallBackListener != null) {
					mCallBackListener.onDismiss();
				}
			}
		});
	    rootLayout.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				save();
			}
		});
	    
	    openMusic = (CheckBox) rootLayout.findViewById(R.id.openMusic);
	    // Only the exact string "1" checks the box; useUsb_Music must be non-null here because
	    // equals is called on it.
	    if(CommonData.useUsb_Music.equals("1")) {
	    	openMusic.setChecked(true);
	    }
	    else {
	    	openMusic.setChecked(false);
	    }
	    radioGroupMusic = (RadioGroup) rootLayout.findViewById(R.id.radioGroupMusic);
	    musicRandom = (RadioButton)rootLayout.findViewById(R.id.musicRandom);
		musicCirculation = (RadioButton)rootLayout.findViewById(R.id.musicCirculation);
	    
	    showSignal = (CheckBox) rootLayout.findViewById(R.id.showSignal);
	    signalSizeSpinner = (Spinner) rootLayout.findViewById(R.id.signalSize);
	    signalPositionSpinner = (Spinner) rootLayout.findViewById(R.id.signalPosition);
		
		radioGroupMusic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// Any checked button other than musicRandom, including musicCirculation, maps to
				// 0.
				if(musicRandom.getId() == checkedId) {//随机
					musicplaytype = 1;
				}
				else {
					musicplaytype = 0;
				}
			}
		});
		
	    return rootLayout;
	}
	
	 public static MusicSignFragment newInstance() {
	        MusicSignFragment musicSignFragment = new MusicSignFragment();
	      
	        return musicSignFragment;
	 }
	 private void save(){
		 HashMap<String,Object> MusicParams=new HashMap<String,Object>();
		 
		 // The enable flag is sent as the string "1" or "0" while usbMusicType is an integer, so a
		 // checked box with random order yields openUsbMusic "1" and usbMusicType 1 in the JSON.
		 if(openMusic.isChecked()) MusicParams.put("openUsbMusic","1"); else MusicParams.put("openUsbMusic","0"); 
		 MusicParams.put("usbMusicType",musicplaytype);
		 String msgbody=ADCMQTool.map2JSON(MusicParams); 
		 Message message = android.os.Message.obtain();
		 message.what = 110;
		 Bundle bundle = new Bundle();
		 bundle.putString("msgbody",msgbody);
		 message.setData(bundle);
		 // The panel is dismissed right after posting, without waiting for the handler to process
		 // the message.
		 CommonData.handler.sendMessage(message);
		 if(mCallBackListener != null) {
			 mCallBackListener.onDismiss();
		 }
	}
}
