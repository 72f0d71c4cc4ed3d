package com.tormeria.beautylibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tormeria.beautylibrary";
  /**
   * @deprecated APPLICATION_ID is unreliable in AARs. Use {@link #LIBRARY_PACKAGE_NAME} in AARs,
   *     or {@link #APPLICATION_ID} in apps.
   */
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.tormeria.beautylibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.3";
}
