/*
 * The filter choices that RCRTCBeautyEngine.setBeautyFilter takes and getCurrentFilter reports.
 */
package cn.rongcloud.beauty;

public enum RCRTCBeautyFilter {
    NONE,
    ESTHETIC,
    FRESH,
    ROMANTIC
}
