package com.valtavo.asia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valtavo.asia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "noovpn3";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.3";
  public static final boolean openvpn3 = Boolean.parseBoolean("false");
}
