/*
 * Holds fixed build settings: package name, build type, security mode, protocol and API versions,
 * channel and SDK tags, plus a disabled debug flag.
 */
package com.alipay.sdk;

public final class SdkConfig {

    public static final String PACKAGE_NAME = "com.alipay.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String SECURITY_MODE = "secOnly";
    public static final int PROTOCOL_VERSION = 1;
    public static final String API_VERSION = "1.0";
    public static final String CHANNEL_TAG = "360c0b6-clean";
    public static final String SDK_VERSION = "15.6.4";
    public static final String SDK_TAG = "h.a.3.6.4";
    public static final boolean DEBUG_ENABLED = false;
}
