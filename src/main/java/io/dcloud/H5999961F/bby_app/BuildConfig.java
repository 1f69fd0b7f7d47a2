package io.dcloud.H5999961F.bby_app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.dcloud.H5999961F";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6600;
  public static final String VERSION_NAME = "6.6.0";
}
