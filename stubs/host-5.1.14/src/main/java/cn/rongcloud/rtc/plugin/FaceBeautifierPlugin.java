/*
 * Stand-in for the host video-call SDK 5.1.14 (see README.md): the beauty plug-in interface in the
 * form whose processFrame passes a nested FrameType.
 */
package cn.rongcloud.rtc.plugin;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;

public interface FaceBeautifierPlugin extends PluginLifecycle {
    enum FrameType {
        RGB,
        TEXTURE_2D,
        OES,
        I420,
        NV21
    }

    void processFrame(RCRTCVideoFrame frame, FrameType type, int cameraId);
}
