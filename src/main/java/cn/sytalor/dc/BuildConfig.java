package cn.sytalor.dc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.sytalor.dc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hiapk";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "";
  // Fields from build type: release
  // Fields from product flavor: hiapk
}
