/*
 * Four int constants, 0 through 3, labelling setting categories by name.
 */
package com.zalvebex.util;

public class SettingType {

	public static final int baseSetting = 0x000;
	
	public static final int advSetting = 0x001;
	
	public static final int sysSetting = 0x002;
	
	public static final int netSetting = 0x003;
}
