package com.velrotor.reader.template;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "no.norbevex.reader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "norbevex";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "3.0";
}
