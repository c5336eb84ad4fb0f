package com.galtetro.ab;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galtetro.ab";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.0.5";
  public static final int VERSION_CODE = 6;
  // Fields from default config.
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
