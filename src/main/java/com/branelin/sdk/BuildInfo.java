/*
 * Build constants for the SDK: a release build with debugging off, version name 3.2.4, version
 * code 1.
 */
package com.branelin.sdk;

public final class BuildInfo {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.branelin.sdk";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "3.2.4";
}
