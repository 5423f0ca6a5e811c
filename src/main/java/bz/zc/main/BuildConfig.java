package bz.zc.main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "bz.zombieconquer";
  public static final String BUILD_TYPE = "distribution";
  public static final String FLAVOR = "gp";
  public static final int VERSION_CODE = 10006;
  public static final String VERSION_NAME = "1.0.0";
}
