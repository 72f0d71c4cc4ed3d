/*
 * Stand-in for the host video-call SDK 5.1.17 (see README.md): the beauty plug-in interface in the
 * form whose processFrame passes an RCRTCVideoFrameType.
 */
package cn.rongcloud.rtc.plugin;

import cn.rongcloud.rtc.api.stream.RCRTCVideoFrameType;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;

public interface FaceBeautifierPlugin extends PluginLifecycle {
    void processFrame(RCRTCVideoFrame frame, RCRTCVideoFrameType type, int cameraId);
}
