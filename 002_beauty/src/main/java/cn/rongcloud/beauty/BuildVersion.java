/*
 * Exposes the build's version name as the SDK version string.
 */
package cn.rongcloud.beauty;

public class BuildVersion {
    public static String SDK_VERSION = BuildConfig.VERSION_NAME;
}
