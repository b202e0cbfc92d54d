/*
 * Holds string keys for synchronization events (host, slave, delay, program, sync time) and the
 * paired integer and string codes of the Wi-Fi hotspot messages. Nothing here is computed; the
 * values act only as shared constants.
 */
package com.zalvebex.main;

public class SyncEventType {

	public static final String Sync_Event = "Sync_Event";
	public static final String Sync_Host  = "Sync_Host";
	public static final String Sync_Slave = "Sync_Slave";
	public static final String Sync_Slave_Confim = "Sync_Slave_Confim";
	public static final String Sync_delay = "Sync_delay";
	public static final String Sync_delay2 = "Sync_delay2";
	public static final String Sync_No   = "Sync_No";
	public static final String Sync_No_Confim= "Sync_No_Confim";
	public static final String Sync_Program  = "Sync_Program";
	/**
	 * Request_Host and the two Set_Host keys have camelCase values that differ from their constant
	 * names, so code must refer to the constants rather than spell the names.
	 */
	public static final String Request_Host = "requestHost";
	public static final String Set_Host = "setHost";
	public static final String Set_Host_broadcast = "setHost_broadcast";
	public static final String Get_Sync_Time = "Get_Sync_Time";
	public static final String Set_Sync_Time = "Set_Sync_Time";
	public static final String Finish_Program = "Finish_Program";
	public static final String Finish_Program_Delay = "Finish_Program_Delay";

	/**
	 * Each WifiHot pair matches request code n with response string 1000n, so 2 pairs with
	 * "10002". wifihot_respose_heart has a response string but no request code.
	 */
	public static final String WifiHot_respose_SerchServer_Info = "10001";
    public static final int    WifiHot_Serch_Server_Info = 1;
	public static final String WifiHot_respose_Program_Info = "10002";
    public static final int    WifiHot_Send_Program_Info = 2;

    public static final String wifihot_respose_set_timming = "10003";
    public static final int    wifiHot_set_timming = 3;
    public static final String WifiHot_respose_clear_Program = "10004";
    public static final int wifihot_clear_program = 4;

    public static final String wifihot_respose_reboot_dev = "10005";
    public static final int wifihot_reboot_dev = 5;

    public static final String wifihot_respose_control_dev = "10006";
    public static final int wifihot_control_dev = 6;

    public static final String wifihot_respose_get_timming = "10007";
    public static final int wifihot_get_timming = 7;

	public static final String wifihot_respose_heart = "10008";

}
