package dk.melvono.falconengage;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dk.melvono.falconengage";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.5.9";
  public static final int VERSION_CODE = 64;
}
