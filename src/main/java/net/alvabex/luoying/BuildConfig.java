package net.alvabex.luoying;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.alvabex.luoying";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK_PLACEHOLDER";
  public static final String UTSVersion = "38434342433033";
  public static final int VERSION_CODE = 111;
  public static final String VERSION_NAME = "1.1.1";
}
