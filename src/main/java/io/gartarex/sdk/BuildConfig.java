package io.gartarex.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.gartarex.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.2.2";
  public static final String API_BASE_URL = "https://api.gartarex.io";
  public static final String TEST_STREAM = "rtmp://ingest.gartarex.io/test/streamid_random";
}
