/*
 * Maps Android key codes to the names of their KeyEvent constants, and sends key presses through
 * Instrumentation by posting them to CommonData.shandler. getString is a plain lookup: one switch
 * over KeyEvent constants that returns the matching name or null. inputKeyEvent hands its work to
 * that shared handler, so the press happens after the call has returned, on the thread behind that
 * handler. The ten onKeyUp_N entry points all lead into one private method, and the class keeps no
 * state of its own because every member is static.
 */
package com.zalvebex.main;

import android.app.Instrumentation;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.zalvebex.util.CommonData;

public class KeyMan {
	/**
	 * Each of the ten onKeyUp_N methods passes its own digit N as the code, so onKeyUp_4(fm) calls
	 * show(fm, 4). The FragmentManager is passed through untouched, and the boolean comes straight
	 * back from show.
	 */
	public static boolean onKeyUp_0(FragmentManager fm) {
		return show(fm, 0);
	}
	public static boolean onKeyUp_1(FragmentManager fm) {
		return show(fm, 1);
	}
	public static boolean onKeyUp_2(FragmentManager fm) {
		return show(fm, 2);
	}
	public static boolean onKeyUp_3(FragmentManager fm) {
		return show(fm, 3);
	}
	public static boolean onKeyUp_4(FragmentManager fm) {
		return show(fm, 4);
	}
	public static boolean onKeyUp_5(FragmentManager fm) {
		return show(fm, 5);
	}
	public static boolean onKeyUp_6(FragmentManager fm) {
		return show(fm, 6);
	}
	public static boolean onKeyUp_7(FragmentManager fm) {
		return show(fm, 7);
	}
	public static boolean onKeyUp_8(FragmentManager fm) {
		return show(fm, 8);
	}
	public static boolean onKeyUp_9(FragmentManager fm) {
		return show(fm, 9);
	}
	
	private static boolean show(FragmentManager fm,int code) {
		return false;
	}
	
	
	public static void inputTouchEvent(final float x,final float y){
		
	}
    /**
     * Returns as soon as the press is queued. The key down and key up happen later, on the thread
     * whose looper backs CommonData.shandler, so callers cannot assume the event has been
     * delivered when this returns. keyCode is final so that the anonymous Runnable can capture it.
     */
    public static void inputKeyEvent(final int keyCode){
    	// Handler.post returns false when the message cannot be queued, for example once the
    	// looper has quit. That result is not checked here, so in that case the press is lost
    	// without any signal to the caller.
    	CommonData.shandler.post(new Runnable(){
    		@Override
    		public void run() {
    			// A new Instrumentation is made for every queued press, so presses share nothing
    			// and no field holds it between calls.
    			Instrumentation inst = new Instrumentation();
    			// sendKeyDownUpSync builds a down event and then an up event for the same code and
    			// waits until each is handled. The handler's thread stays blocked for that time,
    			// so presses posted one after another are delivered strictly in queue order.
    			inst.sendKeyDownUpSync(keyCode); 
    			
    		}    		
    	});
    }
    
    /**
     * Looks up an int key code and returns the exact name of the KeyEvent constant that holds it;
     * for example KeyEvent.KEYCODE_BACK gives "KEYCODE_BACK". Codes with no case here, including
     * negative or unassigned values, give null, so callers must check for null before using the
     * result as text. Nothing is cached or changed, so repeated calls with the same code always
     * give the same answer.
     */
    public static String getString(int keyCode)
    {
        // Starts as null so that every path that does not assign a name still returns null; the
        // default branch sets it again explicitly.
        String ret = null;
        // KeyEvent codes are compile-time int constants, so their values are copied into this
        // switch when it is compiled. A constant absent from the build platform stops compilation,
        // while a code a device never sends simply never matches. Java also rejects two case
        // labels with the same value, so each key can be listed only once; search the whole switch
        // before adding one, because the order below is not strictly alphabetical or numeric.
        switch (keyCode) {
            // Digit keys 0 to 9 of the main keyboard. The number pad digits are separate codes
            // with their own cases further down, so getString(KeyEvent.KEYCODE_7) returns
            // "KEYCODE_7" and never a NUMPAD name.
            case KeyEvent.KEYCODE_0:
                ret = "KEYCODE_0";
                break;
            case KeyEvent.KEYCODE_1:
                ret = "KEYCODE_1";
                break;
            case KeyEvent.KEYCODE_2:
                ret = "KEYCODE_2";
                break;
            case KeyEvent.KEYCODE_3:
                ret = "KEYCODE_3";
                break;
            case KeyEvent.KEYCODE_4:
                ret = "KEYCODE_4";
                break;
            case KeyEvent.KEYCODE_5:
                ret = "KEYCODE_5";
                break;
            case KeyEvent.KEYCODE_6:
                ret = "KEYCODE_6";
                break;
            case KeyEvent.KEYCODE_7:
                ret = "KEYCODE_7";
                break;
            case KeyEvent.KEYCODE_8:
                ret = "KEYCODE_8";
                break;
            case KeyEvent.KEYCODE_9:
                ret = "KEYCODE_9";
                break;
            // From here to KEYCODE_Z, letters and named keys are mixed and mostly sorted by name,
            // but not fully: KEYCODE_E comes after KEYCODE_EQUALS, and KEYCODE_MINUS comes before
            // KEYCODE_MENU.
            case KeyEvent.KEYCODE_A:
                ret = "KEYCODE_A";
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
                ret = "KEYCODE_ALT_LEFT";
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
                ret = "KEYCODE_ALT_RIGHT";
                break;
            case KeyEvent.KEYCODE_APOSTROPHE:
                ret = "KEYCODE_APOSTROPHE";
                break;
            case KeyEvent.KEYCODE_AT:
                ret = "KEYCODE_AT";
                break;
            case KeyEvent.KEYCODE_B:
                ret = "KEYCODE_B";
                break;
            case KeyEvent.KEYCODE_BACK:
                ret = "KEYCODE_BACK";
                break;
            case KeyEvent.KEYCODE_BACKSLASH:
                ret = "KEYCODE_BACKSLASH";
                break;
            case KeyEvent.KEYCODE_C:
                ret = "KEYCODE_C";
                break;
            case KeyEvent.KEYCODE_CALL:
                ret = "KEYCODE_CALL";
                break;
            case KeyEvent.KEYCODE_CAMERA:
                ret = "KEYCODE_CAMERA";
                break;
            case KeyEvent.KEYCODE_CLEAR:
                ret = "KEYCODE_CLEAR";
                break;
            case KeyEvent.KEYCODE_COMMA:
                ret = "KEYCODE_COMMA";
                break;
            case KeyEvent.KEYCODE_D:
                ret = "KEYCODE_D";
                break;
            case KeyEvent.KEYCODE_DEL:
                ret = "KEYCODE_DEL";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                ret = "KEYCODE_DPAD_CENTER";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                ret = "KEYCODE_DPAD_DOWN";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                ret = "KEYCODE_DPAD_LEFT";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                ret = "KEYCODE_DPAD_RIGHT";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                ret = "KEYCODE_DPAD_UP";
                break;
            case KeyEvent.KEYCODE_ENDCALL:
                ret = "KEYCODE_ENDCALL";
                break;
            case KeyEvent.KEYCODE_ENTER:
                ret = "KEYCODE_ENTER";
                break;
            case KeyEvent.KEYCODE_ENVELOPE:
                ret = "KEYCODE_ENVELOPE";
                break;
            case KeyEvent.KEYCODE_EQUALS:
                ret = "KEYCODE_EQUALS";
                break;
            case KeyEvent.KEYCODE_E:
                ret = "KEYCODE_E";
                break;
            case KeyEvent.KEYCODE_EXPLORER:
                ret = "KEYCODE_EXPLORER";
                break;
            case KeyEvent.KEYCODE_F:
                ret = "KEYCODE_F";
                break;
            case KeyEvent.KEYCODE_FOCUS:
                ret = "KEYCODE_FOCUS";
                break;
            case KeyEvent.KEYCODE_G:
                ret = "KEYCODE_G";
                break;
            case KeyEvent.KEYCODE_GRAVE:
                ret = "KEYCODE_GRAVE";
                break;
            case KeyEvent.KEYCODE_H:
                ret = "KEYCODE_H";
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
                ret = "KEYCODE_HEADSETHOOK";
                break;
            case KeyEvent.KEYCODE_HOME:
                ret = "KEYCODE_HOME";
                break;
            case KeyEvent.KEYCODE_I:
                ret = "KEYCODE_I";
                break;
            case KeyEvent.KEYCODE_J:
                ret = "KEYCODE_J";
                break;
            case KeyEvent.KEYCODE_K:
                ret = "KEYCODE_K";
                break;
            case KeyEvent.KEYCODE_L:
                ret = "KEYCODE_L";
                break;
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                ret = "KEYCODE_LEFT_BRACKET";
                break;
            case KeyEvent.KEYCODE_M:
                ret = "KEYCODE_M";
                break;
            case KeyEvent.KEYCODE_MINUS:
                ret = "KEYCODE_MINUS";
                break;
            case KeyEvent.KEYCODE_MENU:
                ret = "KEYCODE_MENU";
                break;
            case KeyEvent.KEYCODE_N:
                ret = "KEYCODE_N";
                break;
            case KeyEvent.KEYCODE_NOTIFICATION:
                ret = "KEYCODE_NOTIFICATION";
                break;
            case KeyEvent.KEYCODE_NUM:
                ret = "KEYCODE_NUM";
                break;
            case KeyEvent.KEYCODE_O:
                ret = "KEYCODE_O";
                break;
            case KeyEvent.KEYCODE_P:
                ret = "KEYCODE_P";
                break;
            case KeyEvent.KEYCODE_PERIOD:
                ret = "KEYCODE_PERIOD";
                break;
            case KeyEvent.KEYCODE_PLUS:
                ret = "KEYCODE_PLUS";
                break;
            case KeyEvent.KEYCODE_POUND:
                ret = "KEYCODE_POUND";
                break;
            case KeyEvent.KEYCODE_POWER:
                ret = "KEYCODE_POWER";
                break;
            case KeyEvent.KEYCODE_Q:
                ret = "KEYCODE_Q";
                break;
            case KeyEvent.KEYCODE_R:
                ret = "KEYCODE_R";
                break;
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                ret = "KEYCODE_RIGHT_BRACKET";
                break;
            case KeyEvent.KEYCODE_S:
                ret = "KEYCODE_S";
                break;
            case KeyEvent.KEYCODE_SEARCH:
                ret = "KEYCODE_SEARCH";
                break;
            case KeyEvent.KEYCODE_SEMICOLON:
                ret = "KEYCODE_SEMICOLON";
                break;
            // Left and right modifier keys are separate codes with separate names, and the same
            // holds for ALT above and for CTRL and META further down. A caller that wants one name
            // per modifier has to merge the pairs itself.
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                ret = "KEYCODE_SHIFT_LEFT";
                break;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                ret = "KEYCODE_SHIFT_RIGHT";
                break;
            case KeyEvent.KEYCODE_SLASH:
                ret = "KEYCODE_SLASH";
                break;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                ret = "KEYCODE_SOFT_RIGHT";
                break;
            case KeyEvent.KEYCODE_SPACE:
                ret = "KEYCODE_SPACE";
                break;
            case KeyEvent.KEYCODE_STAR:
                ret = "KEYCODE_STAR";
                break;
            case KeyEvent.KEYCODE_SYM:
                ret = "KEYCODE_SYM";
                break;
            case KeyEvent.KEYCODE_T:
                ret = "KEYCODE_T";
                break;
            case KeyEvent.KEYCODE_TAB:
                ret = "KEYCODE_TAB";
                break;
            case KeyEvent.KEYCODE_U:
                ret = "KEYCODE_U";
                break;
            case KeyEvent.KEYCODE_V:
                ret = "KEYCODE_V";
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                ret = "KEYCODE_VOLUME_DOWN";
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                ret = "KEYCODE_VOLUME_UP";
                break;
            case KeyEvent.KEYCODE_W:
                ret = "KEYCODE_W";
                break;
            case KeyEvent.KEYCODE_X:
                ret = "KEYCODE_X";
                break;
            case KeyEvent.KEYCODE_Y:
                ret = "KEYCODE_Y";
                break;
            case KeyEvent.KEYCODE_Z:
                ret = "KEYCODE_Z";
                break;
            // Media transport, paging and character-set keys follow. KEYCODE_MEDIA_PLAY_PAUSE here
            // and KEYCODE_MEDIA_PLAY and KEYCODE_MEDIA_PAUSE below are three different codes, and
            // each returns its own name.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                ret = "KEYCODE_MEDIA_FAST_FORWARD";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                ret = "KEYCODE_MEDIA_NEXT";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                ret = "KEYCODE_MEDIA_PLAY_PAUSE";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                ret = "KEYCODE_MEDIA_PREVIOUS";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                ret = "KEYCODE_MEDIA_REWIND";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                ret = "KEYCODE_MEDIA_STOP";
                break;
            case KeyEvent.KEYCODE_MUTE:
                ret = "KEYCODE_MUTE";
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                ret = "KEYCODE_PAGE_DOWN";
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                ret = "KEYCODE_PAGE_UP";
                break;
            case KeyEvent.KEYCODE_PICTSYMBOLS:
                ret = "KEYCODE_PICTSYMBOLS";
                break;
            case KeyEvent.KEYCODE_SWITCH_CHARSET:
                ret = "KEYCODE_SWITCH_CHARSET";
                break;
            // Gamepad buttons: lettered face buttons, shoulder and trigger pairs, thumbstick
            // clicks, and start, select and mode. These codes differ from the letter keys above,
            // so KEYCODE_BUTTON_A yields "KEYCODE_BUTTON_A" and never "KEYCODE_A".
            case KeyEvent.KEYCODE_BUTTON_A:
                ret = "KEYCODE_BUTTON_A";
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                ret = "KEYCODE_BUTTON_B";
                break;
            case KeyEvent.KEYCODE_BUTTON_C:
                ret = "KEYCODE_BUTTON_C";
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                ret = "KEYCODE_BUTTON_X";
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                ret = "KEYCODE_BUTTON_Y";
                break;
            case KeyEvent.KEYCODE_BUTTON_Z:
                ret = "KEYCODE_BUTTON_Z";
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                ret = "KEYCODE_BUTTON_L1";
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                ret = "KEYCODE_BUTTON_R1";
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                ret = "KEYCODE_BUTTON_L2";
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                ret = "KEYCODE_BUTTON_R2";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                ret = "KEYCODE_BUTTON_THUMBL";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                ret = "KEYCODE_BUTTON_THUMBR";
                break;
            case KeyEvent.KEYCODE_BUTTON_START:
                ret = "KEYCODE_BUTTON_START";
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                ret = "KEYCODE_BUTTON_SELECT";
                break;
            case KeyEvent.KEYCODE_BUTTON_MODE:
                ret = "KEYCODE_BUTTON_MODE";
                break;
            // Extended keyboard keys. KEYCODE_FORWARD_DEL is a different code from KEYCODE_DEL
            // above, and each keeps its own name.
            case KeyEvent.KEYCODE_ESCAPE:
                ret = "KEYCODE_ESCAPE";
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                ret = "KEYCODE_FORWARD_DEL";
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
                ret = "KEYCODE_CTRL_LEFT";
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                ret = "KEYCODE_CTRL_RIGHT";
                break;
            case KeyEvent.KEYCODE_CAPS_LOCK:
                ret = "KEYCODE_CAPS_LOCK";
                break;
            case KeyEvent.KEYCODE_SCROLL_LOCK:
                ret = "KEYCODE_SCROLL_LOCK";
                break;
            case KeyEvent.KEYCODE_META_LEFT:
                ret = "KEYCODE_META_LEFT";
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
                ret = "KEYCODE_META_RIGHT";
                break;
            case KeyEvent.KEYCODE_FUNCTION:
                ret = "KEYCODE_FUNCTION";
                break;
            case KeyEvent.KEYCODE_SYSRQ:
                ret = "KEYCODE_SYSRQ";
                break;
            case KeyEvent.KEYCODE_BREAK:
                ret = "KEYCODE_BREAK";
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                ret = "KEYCODE_MOVE_HOME";
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                ret = "KEYCODE_MOVE_END";
                break;
            case KeyEvent.KEYCODE_INSERT:
                ret = "KEYCODE_INSERT";
                break;
            // KEYCODE_FORWARD is its own code, separate from KEYCODE_FORWARD_DEL and
            // KEYCODE_MEDIA_FAST_FORWARD, and the media keys after it are likewise distinct from
            // KEYCODE_MEDIA_PLAY_PAUSE.
            case KeyEvent.KEYCODE_FORWARD:
                ret = "KEYCODE_FORWARD";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                ret = "KEYCODE_MEDIA_PLAY";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                ret = "KEYCODE_MEDIA_PAUSE";
                break;
            case KeyEvent.KEYCODE_MEDIA_CLOSE:
                ret = "KEYCODE_MEDIA_CLOSE";
                break;
            case KeyEvent.KEYCODE_MEDIA_EJECT:
                ret = "KEYCODE_MEDIA_EJECT";
                break;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                ret = "KEYCODE_MEDIA_RECORD";
                break;
            // Only F1 to F12 have cases, so any other function-key code falls to default and gives
            // null.
            case KeyEvent.KEYCODE_F1:
                ret = "KEYCODE_F1";
                break;
            case KeyEvent.KEYCODE_F2:
                ret = "KEYCODE_F2";
                break;
            case KeyEvent.KEYCODE_F3:
                ret = "KEYCODE_F3";
                break;
            case KeyEvent.KEYCODE_F4:
                ret = "KEYCODE_F4";
                break;
            case KeyEvent.KEYCODE_F5:
                ret = "KEYCODE_F5";
                break;
            case KeyEvent.KEYCODE_F6:
                ret = "KEYCODE_F6";
                break;
            case KeyEvent.KEYCODE_F7:
                ret = "KEYCODE_F7";
                break;
            case KeyEvent.KEYCODE_F8:
                ret = "KEYCODE_F8";
                break;
            case KeyEvent.KEYCODE_F9:
                ret = "KEYCODE_F9";
                break;
            case KeyEvent.KEYCODE_F10:
                ret = "KEYCODE_F10";
                break;
            case KeyEvent.KEYCODE_F11:
                ret = "KEYCODE_F11";
                break;
            case KeyEvent.KEYCODE_F12:
                ret = "KEYCODE_F12";
                break;
            // Number pad keys, with NUM_LOCK just before them. Each maps to a NUMPAD name, so
            // getString(KeyEvent.KEYCODE_NUMPAD_ENTER) returns "KEYCODE_NUMPAD_ENTER", not
            // "KEYCODE_ENTER".
            case KeyEvent.KEYCODE_NUM_LOCK:
                ret = "KEYCODE_NUM_LOCK";
                break;
            case KeyEvent.KEYCODE_NUMPAD_0:
                ret = "KEYCODE_NUMPAD_0";
                break;
            case KeyEvent.KEYCODE_NUMPAD_1:
                ret = "KEYCODE_NUMPAD_1";
                break;
            case KeyEvent.KEYCODE_NUMPAD_2:
                ret = "KEYCODE_NUMPAD_2";
                break;
            case KeyEvent.KEYCODE_NUMPAD_3:
                ret = "KEYCODE_NUMPAD_3";
                break;
            case KeyEvent.KEYCODE_NUMPAD_4:
                ret = "KEYCODE_NUMPAD_4";
                break;
            case KeyEvent.KEYCODE_NUMPAD_5:
                ret = "KEYCODE_NUMPAD_5";
                break;
            case KeyEvent.KEYCODE_NUMPAD_6:
                ret = "KEYCODE_NUMPAD_6";
                break;
            case KeyEvent.KEYCODE_NUMPAD_7:
                ret = "KEYCODE_NUMPAD_7";
                break;
            case KeyEvent.KEYCODE_NUMPAD_8:
                ret = "KEYCODE_NUMPAD_8";
                break;
            case KeyEvent.KEYCODE_NUMPAD_9:
                ret = "KEYCODE_NUMPAD_9";
                break;
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                ret = "KEYCODE_NUMPAD_DIVIDE";
                break;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                ret = "KEYCODE_NUMPAD_MULTIPLY";
                break;
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                ret = "KEYCODE_NUMPAD_SUBTRACT";
                break;
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                ret = "KEYCODE_NUMPAD_ADD";
                break;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                ret = "KEYCODE_NUMPAD_DOT";
                break;
            case KeyEvent.KEYCODE_NUMPAD_COMMA:
                ret = "KEYCODE_NUMPAD_COMMA";
                break;
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                ret = "KEYCODE_NUMPAD_ENTER";
                break;
            case KeyEvent.KEYCODE_NUMPAD_EQUALS:
                ret = "KEYCODE_NUMPAD_EQUALS";
                break;
            case KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN:
                ret = "KEYCODE_NUMPAD_LEFT_PAREN";
                break;
            case KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN:
                ret = "KEYCODE_NUMPAD_RIGHT_PAREN";
                break;
            // KEYCODE_VOLUME_MUTE is a different code from KEYCODE_MUTE above, so the two return
            // different names. The cases after it cover remote-control style keys.
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                ret = "KEYCODE_VOLUME_MUTE";
                break;
            case KeyEvent.KEYCODE_INFO:
                ret = "KEYCODE_INFO";
                break;
            case KeyEvent.KEYCODE_CHANNEL_UP:
                ret = "KEYCODE_CHANNEL_UP";
                break;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                ret = "KEYCODE_CHANNEL_DOWN";
                break;
            case KeyEvent.KEYCODE_ZOOM_IN:
                ret = "KEYCODE_ZOOM_IN";
                break;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                ret = "KEYCODE_ZOOM_OUT";
                break;
            case KeyEvent.KEYCODE_TV:
                ret = "KEYCODE_TV";
                break;
            case KeyEvent.KEYCODE_WINDOW:
                ret = "KEYCODE_WINDOW";
                break;
            case KeyEvent.KEYCODE_GUIDE:
                ret = "KEYCODE_GUIDE";
                break;
            case KeyEvent.KEYCODE_DVR:
                ret = "KEYCODE_DVR";
                break;
            case KeyEvent.KEYCODE_BOOKMARK:
                ret = "KEYCODE_BOOKMARK";
                break;
            case KeyEvent.KEYCODE_CAPTIONS:
                ret = "KEYCODE_CAPTIONS";
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                ret = "KEYCODE_SETTINGS";
                break;
            case KeyEvent.KEYCODE_TV_POWER:
                ret = "KEYCODE_TV_POWER";
                break;
            case KeyEvent.KEYCODE_TV_INPUT:
                ret = "KEYCODE_TV_INPUT";
                break;
            case KeyEvent.KEYCODE_STB_POWER:
                ret = "KEYCODE_STB_POWER";
                break;
            case KeyEvent.KEYCODE_STB_INPUT:
                ret = "KEYCODE_STB_INPUT";
                break;
            case KeyEvent.KEYCODE_AVR_POWER:
                ret = "KEYCODE_AVR_POWER";
                break;
            case KeyEvent.KEYCODE_AVR_INPUT:
                ret = "KEYCODE_AVR_INPUT";
                break;
            case KeyEvent.KEYCODE_PROG_RED:
                ret = "KEYCODE_PROG_RED";
                break;
            case KeyEvent.KEYCODE_PROG_GREEN:
                ret = "KEYCODE_PROG_GREEN";
                break;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                ret = "KEYCODE_PROG_YELLOW";
                break;
            case KeyEvent.KEYCODE_PROG_BLUE:
                ret = "KEYCODE_PROG_BLUE";
                break;
            case KeyEvent.KEYCODE_APP_SWITCH:
                ret = "KEYCODE_APP_SWITCH";
                break;
            // Numbered generic buttons 1 to 16, distinct from the lettered gamepad buttons above;
            // getString(KeyEvent.KEYCODE_BUTTON_3) gives "KEYCODE_BUTTON_3".
            case KeyEvent.KEYCODE_BUTTON_1:
                ret = "KEYCODE_BUTTON_1";
                break;
            case KeyEvent.KEYCODE_BUTTON_2:
                ret = "KEYCODE_BUTTON_2";
                break;
            case KeyEvent.KEYCODE_BUTTON_3:
                ret = "KEYCODE_BUTTON_3";
                break;
            case KeyEvent.KEYCODE_BUTTON_4:
                ret = "KEYCODE_BUTTON_4";
                break;
            case KeyEvent.KEYCODE_BUTTON_5:
                ret = "KEYCODE_BUTTON_5";
                break;
            case KeyEvent.KEYCODE_BUTTON_6:
                ret = "KEYCODE_BUTTON_6";
                break;
            case KeyEvent.KEYCODE_BUTTON_7:
                ret = "KEYCODE_BUTTON_7";
                break;
            case KeyEvent.KEYCODE_BUTTON_8:
                ret = "KEYCODE_BUTTON_8";
                break;
            case KeyEvent.KEYCODE_BUTTON_9:
                ret = "KEYCODE_BUTTON_9";
                break;
            case KeyEvent.KEYCODE_BUTTON_10:
                ret = "KEYCODE_BUTTON_10";
                break;
            case KeyEvent.KEYCODE_BUTTON_11:
                ret = "KEYCODE_BUTTON_11";
                break;
            case KeyEvent.KEYCODE_BUTTON_12:
                ret = "KEYCODE_BUTTON_12";
                break;
            case KeyEvent.KEYCODE_BUTTON_13:
                ret = "KEYCODE_BUTTON_13";
                break;
            case KeyEvent.KEYCODE_BUTTON_14:
                ret = "KEYCODE_BUTTON_14";
                break;
            case KeyEvent.KEYCODE_BUTTON_15:
                ret = "KEYCODE_BUTTON_15";
                break;
            case KeyEvent.KEYCODE_BUTTON_16:
                ret = "KEYCODE_BUTTON_16";
                break;
            // Last group of named keys. Any code beyond the ones listed in this switch reaches
            // default.
            case KeyEvent.KEYCODE_LANGUAGE_SWITCH:
                ret = "KEYCODE_LANGUAGE_SWITCH";
                break;
            case KeyEvent.KEYCODE_MANNER_MODE:
                ret = "KEYCODE_MANNER_MODE";
                break;
            case KeyEvent.KEYCODE_3D_MODE:
                ret = "KEYCODE_3D_MODE";
                break;
            case KeyEvent.KEYCODE_CONTACTS:
                ret = "KEYCODE_CONTACTS";
                break;
            case KeyEvent.KEYCODE_CALENDAR:
                ret = "KEYCODE_CALENDAR";
                break;
            case KeyEvent.KEYCODE_MUSIC:
                ret = "KEYCODE_MUSIC";
                break;
            case KeyEvent.KEYCODE_CALCULATOR:
                ret = "KEYCODE_CALCULATOR";
                break;                
            // Reached by every code without a case. For example -1, or KEYCODE_UNKNOWN (0), which
            // has no case here, both give null.
            default:
                ret = null;
                break;
        }
        // Single exit point: the result is one of the literal names above or null, never an empty
        // string.
        return ret;
    }	
}
