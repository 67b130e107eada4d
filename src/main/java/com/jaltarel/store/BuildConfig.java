package com.jaltarel.store;

/**
 * Build-time configuration.
 */
public final class BuildConfig {
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0-trial";
  public static final String API_BASE_URL = "https://app.store.example/api/";
  public static final String BUILD_TYPE = "release";
  public static final String STORE_ORIGIN = "https://app.store.example";
  public static final String APPLICATION_ID = "com.jaltarel.store";
  public static final boolean DEBUG = false;
}
