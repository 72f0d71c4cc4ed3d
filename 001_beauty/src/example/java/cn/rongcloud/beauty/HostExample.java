/*
 * Runs the beauty plug-in under Robolectric through the calls a host makes and prints each answer.
 * The sequence is create and init, the version, an option and a filter, then an RGB and an NV21
 * frame, reset, and unInit. The second setBeautyFilter comes right after the NV21 frame, so its
 * printed result shows how the setter answers after an unsupported frame type. The RGB frame that
 * follows makes the type supported again before reset.
 */
package cn.rongcloud.beauty;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.plugin.FaceBeautifierPlugin.FrameType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the host SDK 5.1.14's part for the plug-in and prints what comes back (README: Starts).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        // Sends Robolectric's shadow log lines to standard output, so the plug-in's own log lines
        // print alongside the results.
        ShadowLog.stream = System.out;
        RCRTCBeautyEngineImpl plugin = (RCRTCBeautyEngineImpl) RCRTCBeautyEngineImpl.create();
        plugin.init(RuntimeEnvironment.getApplication());
        System.out.println("version: " + plugin.getVersion());
        System.out.println("setBeautyOption: " + plugin.setBeautyOption(true, new RCRTCBeautyOption(3, 4, 2, 6)));
        System.out.println("setBeautyFilter: " + plugin.setBeautyFilter(RCRTCBeautyFilter.ESTHETIC));

        RCRTCVideoFrame rgb = new RCRTCVideoFrame(RCRTCVideoFrame.Type.RGB, 7, null, null, 640, 480);
        plugin.processFrame(rgb, FrameType.RGB, 0);
        System.out.println("RGB frame: texture " + rgb.getTextureId());
        // An NV21 picture needs width*height*3/2 bytes, a full-size luma plane plus half as many
        // chroma bytes: 640*480*3/2 = 460800.
        RCRTCVideoFrame nv21 = new RCRTCVideoFrame(null, 0, null, new byte[640 * 480 * 3 / 2], 640, 480);
        plugin.processFrame(nv21, FrameType.NV21, 0);
        System.out.println("NV21 frame skipped; setBeautyFilter now: " + plugin.setBeautyFilter(RCRTCBeautyFilter.FRESH));

        plugin.processFrame(rgb, FrameType.RGB, 0);
        // reset puts the levels back to 0, 0, 0, 5 and the filter back to NONE, which the next
        // line prints.
        plugin.reset();
        RCRTCBeautyOption option = plugin.getCurrentBeautyOption();
        System.out.println("after reset: filter " + plugin.getCurrentFilter() + ", levels " + option.getWhitenessLevel() + " "
                + option.getSmoothLevel() + " " + option.getRuddyLevel() + " " + option.getBrightLevel());
        plugin.unInit();
        // After unInit the setter refuses, as the engine test also checks, so this prints false.
        System.out.println("setBeautyOption after unInit: " + plugin.setBeautyOption(true, option));
    }
}
