package com.my.target.nativeads;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String packageName = "com.my.target.nativeads";
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final int versionCode = -1;
    public static final String versionName = "5.0.2";
}
