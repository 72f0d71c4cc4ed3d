/*
 * Drives the plug-in as a host would and prints, for every RCRTCVideoFrameType value, what
 * processFrame leaves in the frame: its texture id and texture type, and its pixel bytes. Each
 * pass builds a new frame, so no result carries over into the next type.
 */
package cn.rongcloud.beauty;

import cn.rongcloud.rtc.api.stream.RCRTCVideoFrameType;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Does the host SDK 5.1.17's part for the plug-in and prints what comes back (README: Starts).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        RCRTCBeautyEngineImpl plugin = (RCRTCBeautyEngineImpl) RCRTCBeautyEngineImpl.create();
        plugin.init(RuntimeEnvironment.getApplication());
        System.out.println("version: " + plugin.getVersion());
        System.out.println("setBeautyOption: " + plugin.setBeautyOption(true, new RCRTCBeautyOption(3, 4, 2, 6)));
        System.out.println("setBeautyFilter: " + plugin.setBeautyFilter(RCRTCBeautyFilter.ROMANTIC));

        for (RCRTCVideoFrameType type : RCRTCVideoFrameType.values()) {
            // A 2x2 OES frame with texture 7, an all-zero 4x4 matrix and six bytes; 2*2*3/2 = 6 is
            // one NV21 or I420 picture.
            RCRTCVideoFrame frame = new RCRTCVideoFrame(RCRTCVideoFrame.Type.OES, 7, new float[16], new byte[] {1, 2, 3, 4, 5, 6}, 2, 2);
            plugin.processFrame(frame, type, 0);
            System.out.println(type + " frame: texture " + frame.getTextureId() + " (" + frame.getTextureType() + "), data "
                    + Arrays.toString(frame.getData()));
        }
        plugin.unInit();
    }
}
