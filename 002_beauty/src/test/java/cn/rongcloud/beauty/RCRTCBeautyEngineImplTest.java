/*
 * Tests the beauty engine whose processFrame takes an RCRTCVideoFrameType and handles pixel frames
 * as well as textures. setUp inits the shared engine and turns beauty on with the defaults, and
 * tearDown calls unInit. Results are read from the frame itself, that is, whether its data array
 * was replaced and what its texture type is. They are also read from the BeautyEngine log, which
 * is polled where a line arrives later.
 */
package cn.rongcloud.beauty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rongcloud.rtc.api.stream.RCRTCVideoFrameType;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RCRTCBeautyEngineImplTest {
    private final RCRTCBeautyEngineImpl engine = (RCRTCBeautyEngineImpl) RCRTCBeautyEngineImpl.create();

    @Before
    public void setUp() {
        engine.init(RuntimeEnvironment.getApplication());
        engine.setBeautyOption(true, new RCRTCBeautyOption(0, 0, 0, 5));
    }

    @After
    public void tearDown() {
        engine.unInit();
    }

    @Test
    public void settersStoreBeforeInitAndInitPushesTheDefaultsIntoTheManager() {
        // Before init the setters only store their values and return true.
        engine.unInit();
        assertTrue(engine.setBeautyOption(true, new RCRTCBeautyOption(1, 2, 3, 4)));
        assertTrue(engine.setBeautyFilter(RCRTCBeautyFilter.FRESH));
        assertEquals(RCRTCBeautyFilter.FRESH, engine.getCurrentFilter());
        assertEquals(4, engine.getCurrentBeautyOption().getBrightLevel());

        // init discards those stored values: the filter becomes NONE and the brightness 5.
        engine.init(RuntimeEnvironment.getApplication());
        assertEquals(RCRTCBeautyFilter.NONE, engine.getCurrentFilter());
        assertEquals(5, engine.getCurrentBeautyOption().getBrightLevel());
        // unInit turned beauty off: the host turns it on again
        engine.setBeautyOption(true, engine.getCurrentBeautyOption());
        engine.processFrame(pixels(), RCRTCVideoFrameType.NV21, 0);
        // Brightness level 5 reaches the manager as 50.0.
        assertTrue(log().containsAll(Arrays.asList("setBrightness 50.0", "setSkinWhiting 0")));
        awaitLog("setFilter fff4a6c0");
        assertEquals("5.1.17.3", engine.getVersion());
    }

    @Test
    public void pixelFramesGetTheProcessedCopy() {
        for (RCRTCVideoFrameType type : new RCRTCVideoFrameType[] {
                RCRTCVideoFrameType.NV21, RCRTCVideoFrameType.I420, RCRTCVideoFrameType.RGBA}) {
            RCRTCVideoFrame frame = pixels();
            byte[] input = frame.getData();
            // A processed pixel frame receives a different array; in these tests its bytes equal
            // the input's.
            engine.processFrame(frame, type, 0);
            assertNotSame(input, frame.getData());
            assertArrayEquals(input, frame.getData());
        }
        // Each format is logged with its width and height, here 4x2.
        assertTrue(log().containsAll(Arrays.asList("processNV21 4x2", "processI420 4x2", "processRGBA 4x2")));
    }

    @Test
    public void textureFramesAreRenderedAndSwitchedToRgb() {
        for (RCRTCVideoFrameType type : new RCRTCVideoFrameType[] {RCRTCVideoFrameType.TEXTURE2D, RCRTCVideoFrameType.OES}) {
            RCRTCVideoFrame frame = new RCRTCVideoFrame(RCRTCVideoFrame.Type.OES, 9, new float[16], null, 64, 48);
            engine.processFrame(frame, type, 0);
            // Texture frames keep their id, 9 here, but are marked RGB after rendering.
            assertEquals(9, frame.getTextureId());
            assertEquals(RCRTCVideoFrame.Type.RGB, frame.getTextureType());
        }
    }

    @Test
    public void framesAreSkippedOnlyWithBeautyOffAndNoFilterOrAfterUnInit() {
        // With beauty off and no filter, the frame keeps the same array object, so nothing was
        // processed.
        engine.setBeautyOption(false, new RCRTCBeautyOption(0, 0, 0, 5));
        RCRTCVideoFrame frame = pixels();
        byte[] input = frame.getData();
        engine.processFrame(frame, RCRTCVideoFrameType.NV21, 0);
        assertSame(input, frame.getData());

        // A filter alone is enough to process frames, even with beauty off.
        engine.setBeautyFilter(RCRTCBeautyFilter.ROMANTIC);
        engine.processFrame(frame, RCRTCVideoFrameType.NV21, 0);
        assertNotSame(input, frame.getData());

        // After unInit, frames pass through untouched again.
        engine.unInit();
        input = frame.getData();
        engine.processFrame(frame, RCRTCVideoFrameType.NV21, 0);
        assertSame(input, frame.getData());
    }

    @Test
    public void settersAfterInitReachTheManager() {
        // A frame goes through first, as in the other tests that wait for manager lines.
        engine.processFrame(pixels(), RCRTCVideoFrameType.NV21, 0);
        assertTrue(engine.setBeautyOption(true, new RCRTCBeautyOption(1, 2, 3, 4)));
        assertTrue(engine.setBeautyFilter(RCRTCBeautyFilter.ESTHETIC));
        // The setters' effects are logged later, so each line is awaited.
        awaitLog("setBrightness 40.0");
        awaitLog("setSkinTenderness 3");
        awaitLog("setFilter ff78c8a0");
        assertTrue(engine.setBeautyFilter(RCRTCBeautyFilter.ROMANTIC));
        awaitLog("setFilter ffaa82d6");
        assertTrue(engine.setBeautyFilter(RCRTCBeautyFilter.FRESH));
        awaitLog("setFilter ffe66e50");
    }

    @Test
    public void resetRestoresDefaultsInPlaceAndTurnsBeautyOff() {
        RCRTCBeautyOption option = new RCRTCBeautyOption(1, 2, 3, 4);
        engine.setBeautyOption(true, option);
        engine.setBeautyFilter(RCRTCBeautyFilter.FRESH);
        // reset overwrites the option object in place with 0, 0, 0, 5, sets the filter to NONE and
        // turns beauty off, so the next frame keeps its array.
        engine.reset();
        assertEquals(Arrays.asList(0, 0, 0, 5), Arrays.asList(option.getWhitenessLevel(), option.getSmoothLevel(),
                option.getRuddyLevel(), option.getBrightLevel()));
        assertEquals(RCRTCBeautyFilter.NONE, engine.getCurrentFilter());
        RCRTCVideoFrame frame = pixels();
        byte[] input = frame.getData();
        engine.processFrame(frame, RCRTCVideoFrameType.NV21, 0);
        assertSame(input, frame.getData());
    }

    private static RCRTCVideoFrame pixels() {
        // A 4x2 frame of twelve bytes; 4*2*3/2 = 12 is one NV21 or I420 picture.
        return new RCRTCVideoFrame(null, 0, null, new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, 4, 2);
    }

    private static List<String> log() {
        return ShadowLog.getLogsForTag("BeautyEngine").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void awaitLog(String line) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!log().contains(line)) {
            if (System.currentTimeMillis() > deadline) {
                fail("no log line " + line);
            }
            Thread.yield();
        }
    }
}
