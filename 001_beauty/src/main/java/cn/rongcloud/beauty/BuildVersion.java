/*
 * Exposes the SDK version string taken from the generated build configuration.
 */
package cn.rongcloud.beauty;

public class BuildVersion {
    public static String SDK_VERSION = BuildConfig.VERSION_NAME;
}
