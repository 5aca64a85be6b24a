package com.elnebex.android.client;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "no.gigantti.elnebex.android.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gigantti";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "2.1.5";
}
