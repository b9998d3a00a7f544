package com.dalterex.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalterex.mufuvideov2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mufu";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "v1.0.50.230830";
}
