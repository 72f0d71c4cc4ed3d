/*
 * Publishes the SDK version, taken from the build's version name.
 */
package cn.rongcloud.beauty;

/**
 * 跟随发版，会自动变更。
 */
public class BuildVersion {
    /**
     * Not final, so any code can reassign it at runtime.
     */
    public static String SDK_VERSION =  BuildConfig.VERSION_NAME;
}
