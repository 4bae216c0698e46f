package com.bradebex.pointcompass;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.bradebex.pointcompass";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "29.0";
}
