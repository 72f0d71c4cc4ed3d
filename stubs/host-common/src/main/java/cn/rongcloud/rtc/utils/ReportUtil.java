/*
 * Stand-in for the host video-call SDK's reporting (see README.md): each report is written as one
 * log line, "kind|TAG|keys|values".
 */
package cn.rongcloud.rtc.utils;

import android.util.Log;

import java.util.Arrays;

public class ReportUtil {
    public enum TAG {
        FACE_BEAUTY_INIT,
        FACE_BEAUTY_UNINIT,
        FACE_BEAUTY_SET_BEAUTY_OPTION,
        FACE_BEAUTY_SET_BEAUTY_FILTER,
        FACE_BEAUTY_SUPPORT
    }

    public static void appTask(TAG tag, String keys, Object... values) {
        report("appTask", tag, keys, values);
    }

    public static void appRes(TAG tag, String keys, Object... values) {
        report("appRes", tag, keys, values);
    }

    public static void appError(TAG tag, String keys, Object... values) {
        report("appError", tag, keys, values);
    }

    public static void libStatus(TAG tag, String keys, Object... values) {
        report("libStatus", tag, keys, values);
    }

    private static void report(String kind, TAG tag, String keys, Object[] values) {
        Log.i("ReportUtil", kind + "|" + tag + "|" + keys + "|" + Arrays.toString(values));
    }
}
