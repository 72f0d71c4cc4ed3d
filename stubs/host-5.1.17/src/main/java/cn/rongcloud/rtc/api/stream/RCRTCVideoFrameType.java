/*
 * Stand-in for the host video-call SDK 5.1.17 (see README.md): the frame types it passes to the
 * plug-in.
 */
package cn.rongcloud.rtc.api.stream;

public enum RCRTCVideoFrameType {
    NV21,
    RGBA,
    TEXTURE2D,
    I420,
    OES
}
