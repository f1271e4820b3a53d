package com.obrerix.trailer_camera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obrerix.trailer_camera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Trailer_Camera";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.33";
  public static final boolean FilpImg = false;
  public static final boolean Trailer = true;
  public static final boolean SmartHitch = false;
}
