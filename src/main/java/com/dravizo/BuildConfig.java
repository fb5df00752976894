package com.dravizo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dravizo.aeesguqam";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "_com_dravizo_aeesguqam";
    public static final int VERSION_CODE = 620;
    public static final String VERSION_NAME = "5.40.0_620";
}
