package ru.pelrera.refresh;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ru.pelrera.refresh";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "2.2.2";
}
