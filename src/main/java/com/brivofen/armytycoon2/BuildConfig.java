package com.brivofen.armytycoon2;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.armytycoon2";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 143;
    public static final String VERSION_NAME = "143";
}
