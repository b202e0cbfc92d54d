/*
 * Edits playback settings held in CommonData. onCreateView inflates the form and fills its radio
 * buttons, effect spinners and image-time field from CommonData's current values. It also wires
 * the cancel and save buttons. Cancel only calls the listener's onDismiss. Save reads the controls
 * back and checks that the image time is an integer; it then sends the settings as a JSON string
 * in a message with what 108 to CommonData.handler and dismisses. Focus changes on the image-time
 * field show or hide the soft keyboard.
 */
package com.zalvebex.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.renlalio.adcmq.ADCMQTool;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.spinnerAdapter;

import java.util.HashMap;

/**
 * 单机模式设置 Fragment
 */
public class PlayOptionFragment extends BaseFragment implements View.OnFocusChangeListener {

    private RadioGroup importProgramRadioGroup;
    private RadioButton fullScreen;
    private RadioButton originalRatio;
    private RadioButton rb_enableScreen2;
    private RadioButton rb_closeScreen2;
    private RadioButton FullScreenImg;
    private RadioButton originalRatioImg;
    private RadioGroup videoRatioRadioGroup;
    private RadioGroup imageRatioRadioGroup;
    private RadioGroup keyDownRadioGroup;
    private LinearLayout checkboxGroup;
    private EditText editText;
    private LinearLayout ll_videoeffect;
    private LinearLayout ll_imgeffect;
    private LinearLayout ll_screen2;
    private Spinner videoEffectSpinner;
    private Spinner imageEffectSpinner;
    /**
     * Identity table from 0 to 20: spinner position i means effect value i. save indexes it by
     * position, and getvideoEffectIndex searches it the other way.
     */
    int[] videoEffect ={0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};
    public static PlayOptionFragment newInstance() {
        return new PlayOptionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_alone_play_config,null);
        
		rootLayout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCallBackListener != null) {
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
		
		ll_videoeffect = (LinearLayout)rootLayout.findViewById(R.id.ll_videoeffect);
		ll_imgeffect =  (LinearLayout)rootLayout.findViewById(R.id.ll_imgeffect);
		// Effect rows are hidden below Android 6.0 (API 23), but their spinners are still filled
		// and still read by save.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
		{
			ll_videoeffect.setVisibility(View.GONE);
			ll_imgeffect.setVisibility(View.GONE);
		}
		
		ll_screen2 =  (LinearLayout)rootLayout.findViewById(R.id.ll_screen2);
		// The second-screen row is shown only when CommonData.iszcboard is at least 50.
		if(CommonData.iszcboard<50)
		{
			ll_screen2.setVisibility(View.GONE);
		}
		
		
		imageEffectSpinner=(Spinner)rootLayout.findViewById(R.id.imageSpinner);
    	videoEffectSpinner=(Spinner)rootLayout.findViewById(R.id.videoSpinner);
    	// One adapter over the effect_name array backs both spinners, so both list the same names,
    	// and their positions map through videoEffect.
    	spinnerAdapter dataAdapter =new spinnerAdapter(getActivity(),
    			getResources().getStringArray(R.array.effect_name));
    	videoEffectSpinner.setAdapter(dataAdapter);
    	imageEffectSpinner.setAdapter(dataAdapter);
    	importProgramRadioGroup = (RadioGroup) rootLayout.findViewById(R.id.radioGroupProgram);
    	videoRatioRadioGroup = (RadioGroup) rootLayout.findViewById(R.id.radioGroupVideo);
    	fullScreen = (RadioButton) rootLayout.findViewById(R.id.fullScreen);
    	originalRatio = (RadioButton) rootLayout.findViewById(R.id.originalRatio);
    	FullScreenImg = (RadioButton) rootLayout.findViewById(R.id.fullScreenImg);
    	originalRatioImg = (RadioButton) rootLayout.findViewById(R.id.originalRatioImg);
    	
    	rb_closeScreen2 = (RadioButton) rootLayout.findViewById(R.id.rb_closeScreen2);
    	rb_enableScreen2 = (RadioButton) rootLayout.findViewById(R.id.rb_enableScreen2);
    	

    	imageRatioRadioGroup = (RadioGroup) rootLayout.findViewById(R.id.radioGroupImage);
    	keyDownRadioGroup = (RadioGroup) rootLayout.findViewById(R.id.radioGroupKey);
    	editText = (EditText) rootLayout.findViewById(R.id.imageTimeLength);
    	editText.setOnFocusChangeListener(this);
    	checkboxGroup = (LinearLayout) rootLayout.findViewById(R.id.checkboxGroup);
    	editText.setText(CommonData.usbImgTime);
    	// Unknown playModeStyle values fall to default and check original ratio. For AloneScreen2
    	// only 0 and 1 check a button, so any other value leaves both unchecked and save then
    	// stores 0.
    	switch(CommonData.playModeStyle)
    	{
    	case 0:
    		fullScreen.setChecked(true);
    		break;
    	case 1:
    	default:
    		originalRatio.setChecked(true);
    		break;
    	}
    	switch(CommonData.AloneScreen2)
    	{
    	case 0:
    		rb_closeScreen2.setChecked(true);
    		break;
    	case 1:
    		rb_enableScreen2.setChecked(true);
    		break;
    	}
    	switch(CommonData.ImgModeStyle)
    	{
    	case 0:
    		FullScreenImg.setChecked(true);
    		break;
    	case 1:
    	default:
    		originalRatioImg.setChecked(true);
    		break;
    	}
    	// A stored effect not found in videoEffect selects position 0.
    	int index = getvideoEffectIndex(CommonData.playEffect);
    	videoEffectSpinner.setSelection(index);
    	index = getvideoEffectIndex(CommonData.ImgEffect);
    	imageEffectSpinner.setSelection(index);
    	String str =getString(R.string.screen);
    	// Labels the first four children of checkboxGroup with the screen string plus 1 to 4. Each
    	// child must be a CheckBox for the cast to succeed.
    	for(int i=0;i<4;i++)
    	{
    		CheckBox cb = (CheckBox)checkboxGroup.getChildAt(i);
    		cb.setText(str+(i+1));
    	}
    	reset();
        return rootLayout;
    }
    
    /**
     * Does nothing when the view has no window token, e.g. when it is not attached to a window.
     */
    private void HideSoftInput(View v,IBinder token)
    {
    	if (token != null) {  
            InputMethodManager imm = (InputMethodManager)v.getContext()  
                    .getSystemService(Context.INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(token,  
                    InputMethodManager.HIDE_NOT_ALWAYS);  
        }  
    }
    
    /**
     * Posts the show request with zero delay, so it runs after the current focus callback returns,
     * not inside it.
     */
    private void showSoftInput(final View v)
    {
    	Handler handle = new Handler();
        handle.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
                inputMethodManager.showSoftInput(v, 0);  
            }  
        }, 0);
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the image-time field reacts: gaining focus shows the keyboard and losing it hides
		// it.
		switch(v.getId())
		{
		case R.id.imageTimeLength:
			if(hasFocus)
			{
				showSoftInput(v);
			}
			else
			{
				HideSoftInput(v,v.getWindowToken());
			}
			break;
			default:
				break;
		}
		
	}
	
	/**
	 * True only for a non-empty string that Integer.parseInt accepts. "" and "abc" give false,
	 * while "15" and "-5" give true. "3000000000" exceeds int range, fails to parse and gives
	 * false.
	 */
	private boolean checkImgTime(String value)
	{
		boolean ret = false;
		if(!value.equals(""))
		{
			try
			{
				Integer.parseInt(value);
				ret = true;
			}
			catch(Exception e)
			{
				
			}
		}
		return ret;
	}
	
	private void save()
	{
		// Trimmed first, so " 15 " passes the integer check.
		String tmptime = editText.getText().toString().trim();
		// Style code is 0 when the full-screen button is checked and 1 otherwise; the image style
		// below follows the same rule.
		int playmodestyle = 0;
		if(!fullScreen.isChecked())//不等于全屏。默认单机模式为全屏模式
		{
			playmodestyle = 1;
		}
		int playEffect = videoEffect[(int)videoEffectSpinner.getSelectedItemPosition()];
		int imgmodestyle = 0;
		if(!FullScreenImg.isChecked())
		{
			imgmodestyle = 1;
		}
		// Set to 1 only when the enable button is checked.
		int aloneScreen2 = 0;
		if(rb_enableScreen2.isChecked())
		{
			aloneScreen2 = 1;
		}
		int imgEffect = videoEffect[(int)imageEffectSpinner.getSelectedItemPosition()];
		// An invalid time shows a toast and leaves the form open, with nothing sent.
		if(checkImgTime(tmptime))
		{
			HashMap<String, Object> usbparams = new HashMap<String, Object>();
			usbparams.put("usbImageTime", tmptime);
			usbparams.put("playModeStyle", playmodestyle);
			usbparams.put("playEffect", playEffect);
			usbparams.put("imgmodestyle", imgmodestyle);
			usbparams.put("imgEffect", imgEffect);
			usbparams.put("screen2", aloneScreen2);
			// The map is serialized to JSON and sent under "msgbody". No CommonData field is
			// written here; only the receiving handler sees the new values.
			String msgbody =ADCMQTool.map2JSON(usbparams);
			Message message = Message.obtain();
            message.what = 108;
            Bundle bundle = new Bundle();
            bundle.putString("msgbody",msgbody);
            message.setData(bundle);
            CommonData.handler.sendMessage(message);
    		if(mCallBackListener != null)
    		{
    			mCallBackListener.onDismiss();
    		}
		}
		else
		{
			CommonData.vsToast.addToast("参数设置错误，请重新输入", Toast.LENGTH_LONG);
		}
	}
	
	private void reset()
	{

	}
	
	/**
	 * Returns the first position whose videoEffect value equals value, or 0 when none matches;
	 * e.g. 25 gives 0.
	 */
	private int getvideoEffectIndex(int value)
	{
		int ret=0;
		for(int i=0;i<videoEffect.length;i++)
		{
			if(value == videoEffect[i])
			{
				ret = i;
				break;
			}
		}
		return ret;
	}
}
