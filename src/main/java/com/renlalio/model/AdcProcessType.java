/*
 * Integer codes, one public constant per action or event, that callers compare against to choose
 * what to run. They cover file download and play scheduling, uploads, network and server settings,
 * screen and power control, USB, camera, touch and sync. Every value in the class is distinct,
 * which any switch over them needs, since two equal case labels do not compile. An if-chain would
 * simply take the first match. The constants are not declared in numeric order, and some numbers
 * are left free, so check the whole class before adding a new code. Because they are compile-time
 * constants, their values are copied into the code that uses them, and changing a number means
 * rebuilding every user.
 */
package com.renlalio.model;

public class AdcProcessType {
    /**
     * The first block runs without gaps from FileDown (1) to RevCfg (27).
     */
    public static final int FileDown = 1;
    public static final int FindNextPlay = 2;
    public static final int ReMessage = 3;
    public static final int NewProgram = 4;
    public static final int Updata = 5;
    public static final int PlayFinish = 6;
    public static final int Statistics = 7;
    public static final int Timming = 8;
    public static final int RevHeart = 9;
    public static final int SendHeart = 10;
    public static final int PlayTimes = 11;
    public static final int Marque = 12;
    public static final int DisplayDate = 13;
    public static final int DisplayWeather =14;
    public static final int SetVolume = 15;
    public static final int SetPlayLogo = 16;
    public static final int SetQRCode = 17;
    public static final int SetNetWork = 18;
    public static final int PlayStart = 19;
    public static final int SetInitMessage = 20;
    public static final int LoadCFG = 21;
    public static final int LoadPlayList = 22;
    public static final int ConnectServer = 23;
    public static final int StartSystem = 24;
    public static final int SetPlayList = 25;
    public static final int UpLoadDeviceInfo = 26;
    public static final int RevCfg = 27;
    /**
     * Numbering jumps from 27 to 53 here. Codes 28, 30 and 40 to 52 are declared near the end of
     * the class, and 29 and 31 to 39 are unused.
     */
    public static final int UploadSoftInfo = 53;
    public static final int UploadScreen = 54;
    public static final int UploadClientCFG = 55;
    public static final int UploadClientCFGInfo = 56;
    public static final int GetVolume = 57;
    public static final int UploadClientSN = 58;
    public static final int FindCBPlay = 59;
    public static final int FinddefaultPlay = 60;
    public static final int ClearCFG = 61;
    public static final int UploadCurrentProgramInfo = 62;
    /**
     * ReTimming (63) and TimmingbyCloseTime (142) are separate codes from Timming (8), so matching
     * one never catches the others.
     */
    public static final int ReTimming= 63;
    public static final int UploadLog= 64;
    public static final int RemoteScreen= 65;
    public static final int ReSetSettingTime= 66;
    public static final int ClearAllPlayList= 67;
    public static final int GetCity= 68;
    public static final int UploadClientError= 69;
    public static final int UsbConcented= 70;
    public static final int UsbDisConcented= 71;
    public static final int CdnDownFinish= 72;
    public static final int UsbPlayInfo= 73;
    public static final int UploadClientEvent= 74;
    public static final int UploadClientEventSucess= 75;
    public static final int updateMaxSpeed= 76;
    public static final int RebootDevice= 77;
    /**
     * reUpdataAPK, APKCFG, reAPKCFG and writeAPKCFG take the consecutive values 78 to 81.
     */
    public static final int reUpdataAPK= 78;
    public static final int APKCFG= 79;
    public static final int reAPKCFG= 80;
    public static final int writeAPKCFG= 81;
    public static final int LoadLogo= 82;
    public static final int GetMapInfo= 83;
    public static final int CfgPlus= 84;
    public static final int Touch= 85;
    public static final int UploadProgramDownFinish= 86;
    public static final int UploadApkDownFinish= 87;
    public static final int PlayVod= 88;
    public static final int PlayData= 89;
    public static final int PlayData2= 90;
    public static final int CtrlCamera= 91;
    public static final int ctrlCommonParam= 92;
    public static final int SetTransferParam= 93;
    public static final int SetSystemTime= 94;
    /**
     * NewProgramList (95), NewProgramList_import (145) and NewProgram (4) are three distinct codes
     * despite their shared stem.
     */
    public static final int NewProgramList= 95;
    public static final int ReMessageList= 96;
    public static final int UploadProgramListDownFinish= 97;
    public static final int SetSyncParam= 98;
    public static final int submit_playplan_success= 99;
    /**
     * The three lcd codes run 100 to 102 and are independent of save_lcd_worktime (134).
     */
    public static final int lcd_on_off_schedule= 100;
    public static final int lcd_on_ontime= 101;
    public static final int lcd_off_ontime= 102;
    public static final int PMOutofStockChange= 103;
    public static final int RestoreNetWork= 104;
    public static final int RequestHost= 105;
    public static final int DelayPlayStart= 106;
    public static final int SetUsb= 107;
    public static final int SetUsbPlayParam= 108;
    public static final int SetUsbTextParam= 109;
    public static final int SetUsbMusicParam= 110;
    public static final int SetStartGuideParam= 111;
    public static final int faceRecognize= 112;
    public static final int clearmarqueitem= 113;
    public static final int imageUploadSDKInitDelay= 114;
    public static final int resetCamera= 115;
    public static final int ShowCallNumWindow= 116;
    public static final int HideCallNumWindow= 117;
    public static final int ExecSql= 118;
    public static final int DownFinishProtocol= 119;
    public static final int dohandle= 120;
    public static final int save_db_cmark= 121;
    /**
     * The _subscreen codes 122 and 123 differ from FindNextPlay (2) and PlayStart (19), so a
     * handler keyed on one value does not see the other.
     */
    public static final int FindNextPlay_subscreen= 122;
    public static final int PlayStart_subscreen= 123;
    public static final int addSpeak= 124;
    public static final int OpenWIFI= 125;
    public static final int replaceprogram= 126;
    public static final int replaceprogram2= 127;
    public static final int addTask= 128;
    public static final int RevokeTask= 129;
    public static final int LoadTask= 130;
    public static final int SaveChangeServer= 131;
    public static final int SetChangeServer= 132;
    public static final int LoadOldNetWork= 133;
    public static final int save_lcd_worktime= 134;
    public static final int sync_program_video_priority_adjust_finishtime= 135;
    public static final int Hide_view= 136;
    public static final int DeletLongPlay= 137;
    /**
     * Reboot_Device (138), RebootDevice (77) and RebootDevicePower (149) have near-identical names
     * but different values, so pick them by value.
     */
    public static final int Reboot_Device= 138;
    public static final int SetNetWorkbyMiniSoft= 139;
    public static final int FaceInit= 140;
    public static final int SetVolumeTime= 141;
    public static final int TimmingbyCloseTime= 142;
    public static final int SetUsbDateParam= 143;
    public static final int setBrightness= 144;
    public static final int NewProgramList_import= 145;
    public static final int AutoReboot= 146;
    public static final int FindDeleteProgram= 147;
    public static final int open2screen= 148;
    public static final int RebootDevicePower= 149;
    public static final int RefreshStatus= 150;
    public static final int init= 151;
    public static final int stopSpeak= 152;
    public static final int lastPlay= 153;
    public static final int UploadUsbProgramItem= 154;
    public static final int UploadUsbProgramItemSucess= 155;
    public static final int DeleteUsbProgramItem= 156;
    public static final int use2screen= 157;
    public static final int use1screen= 158;
    public static final int GPIO_TRIGGER= 159;
    /**
     * The audio variant (160) sits apart from the video variant
     * sync_program_video_priority_adjust_finishtime (135).
     */
    public static final int sync_program_audio_priority_adjust_finishtime= 160;
    public static final int ResumeProgram = 161;
    public static final int PauseProgram= 162;
    public static final int CameraError= 163;
    /**
     * After QueryApk (164), the value 165 is unused. FACTORY_TASK (167) is declared before
     * UnInstallApk (166), so source order does not follow numeric order here.
     */
    public static final int QueryApk= 164;
    public static final int FACTORY_TASK= 167;
    public static final int UnInstallApk= 166;
    public static final int getSN= 168;
    public static final int refreshFactory= 169;
    public static final int shenchengFree= 170;
    public static final int shenchengOpen= 171;
    public static final int shenchengClose= 172;
    public static final int screenOn= 173;
    public static final int screenOff= 174;
    public static final int rebootAPP= 175;
    public static final int CameraFaceError= 176;
    public static final int shutdown= 177;
    public static final int saveRuntime= 178;
    public static final int loadRuntime= 179;
    public static final int otherSet= 180;
    public static final int deleteRuntime= 181;
    public static final int save_noiseAlarm= 182;
    public static final int OpenGpio= 183;
    public static final int CloseGpio= 184;
    public static final int userChang= 185;
    /**
     * SetNetWork2 (186) and SetNetWorkbyMiniSoft (139) are separate from SetNetWork (18).
     */
    public static final int SetNetWork2= 186;
    public static final int PlayStream= 187;
    public static final int StopStream= 188;
    public static final int showBigMap= 189;
    public static final int exitapk= 190;
    public static final int uploadMediaInfo= 191;
    public static final int RePlayCurrent= 192;
    /**
     * userReg (800) and parking (200) stand outside the 53 to 192 run that ends just above.
     */
    public static final int  userReg =800;
    public static final int parking = 200;
    /**
     * The three playSync codes take the consecutive values 1901 to 1903.
     */
    public static final int playSync = 1901;
    public static final int playSync1 = 1902;
    public static final int playSync2 = 1903;
    /**
     * MARQUE_REVOKE (41), PLAY_REVOKE (40) and the constants after them fill 40 to 52, the gap
     * left between RevCfg (27) and UploadSoftInfo (53).
     */
    public static final int MARQUE_REVOKE=41 ;
    public static final int PLAY_REVOKE=40 ;
    public static final int playtest= 42;
    public static final int SetStroge= 43;
    public static final int SaveConfig= 44;
    public static final int SavePwd= 45;
    public static final int GetWifiList= 46;
    public static final int RefeshWifiList= 47;
    public static final int RemoveWifiList= 48;
    /**
     * DispServerStatus (30) and SetOnline (28) are the only codes declared between 27 and 40.
     */
    public static final int DispServerStatus= 30;
    public static final int SetOnline= 28;
    public static final int SetPlayDir= 49;
    public static final int SetDownSpeed= 50;
    public static final int GetDownSpeed= 51;
    public static final int RePlay= 52;
    /**
     * allwinScreenOn and allwinScreenOff (1000, 1001) are distinct from screenOn and screenOff
     * (173, 174).
     */
    public static final int allwinScreenOn = 1000;
    public static final int allwinScreenOff = 1001;
}
