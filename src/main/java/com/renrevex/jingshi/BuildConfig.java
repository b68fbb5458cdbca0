package com.renrevex.jingshi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renrevex.jingshi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "renrevex";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.0.3";
}
