package com.zalvebex.main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvebex.main";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MtStar";
  public static final int VERSION_CODE = 913;
  public static final String VERSION_NAME = "20230307-913";
  public static final boolean IsOverSeaServer = false;
  public static final boolean isUseVs6Name = false;
  public static final boolean iszyboard = false;
  public static final int isUsePwd = 0;
  public static final boolean isReOpenHdmi = false;
  public static final boolean hasFaceHard = false;
  public static final boolean isUseGame = false;
  public static final boolean isDisRealMODEL = false;
}
