/*
 * Checks the beauty engine's life cycle under Robolectric by reading what it writes to the Android
 * log: ReportUtil lines for reports and BeautyEngine lines for manager calls. The engine is one
 * shared instance, so its enabled flag, option, filter and last frame type carry over from test to
 * test. That is why each test starts from init, reset and one RGB frame, and ends with unInit. The
 * helpers read the shadow log by tag, keep only the status reports, and poll for lines that appear
 * only later.
 */
package cn.rongcloud.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.plugin.FaceBeautifierPlugin.FrameType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RCRTCBeautyEngineImplTest {
    /**
     * create hands back the same instance every time, as the first test asserts, so this field is
     * the shared engine and not a fresh one per test.
     */
    private final RCRTCBeautyEngineImpl engine = (RCRTCBeautyEngineImpl) RCRTCBeautyEngineImpl.create();

    @Before
    public void setUp() {
        engine.init(RuntimeEnvironment.getApplication());
        engine.reset();
        // an RGB frame makes the frame type supported again after another test
        engine.processFrame(frame(1), FrameType.RGB, 0);
    }

    @After
    public void tearDown() {
        // unInit releases the manager and turns beauty off, so the next test's setUp begins from a
        // known state.
        engine.unInit();
    }

    @Test
    public void createGivesOneEngineAndInitReportsVersionsAndResetsDefaults() {
        // A second create returns the very same object.
        assertSame(engine, RCRTCBeautyEngineImpl.create());
        // init reports the plug-in and SDK versions together as one ReportUtil line.
        assertTrue(log("ReportUtil").contains("appTask|FACE_BEAUTY_INIT| sdk version|beauty_sdk|[5.1.14.1, 1.0.3]"));
        RCRTCBeautyOption option = new RCRTCBeautyOption(1, 2, 3, 4);
        assertTrue(engine.setBeautyOption(true, option));
        assertTrue(engine.setBeautyFilter(RCRTCBeautyFilter.FRESH));

        // A second init replaces the stored option with a new default object (0, 0, 0, 5) and the
        // filter with NONE. The caller's option object keeps its own values.
        engine.init(RuntimeEnvironment.getApplication());
        assertNotSame(option, engine.getCurrentBeautyOption());
        assertLevels(engine.getCurrentBeautyOption(), 0, 0, 0, 5);
        assertLevels(option, 1, 2, 3, 4);
        assertEquals(RCRTCBeautyFilter.NONE, engine.getCurrentFilter());
        assertEquals("5.1.14.1", engine.getVersion());
    }

    @Test
    public void rgbFramesAreRenderedOnlyWhileBeautyIsEnabled() {
        RCRTCVideoFrame frame = frame(7);
        // Beauty is off after setUp's reset, so the frame passes through and no BeautyEngine line
        // is logged.
        engine.processFrame(frame, FrameType.RGB, 0);
        assertTrue(log("BeautyEngine").isEmpty());

        engine.setBeautyOption(true, new RCRTCBeautyOption(1, 2, 3, 4));
        engine.processFrame(frame, FrameType.RGB, 0);
        // render17 hands back the input texture while the licence is refused
        assertEquals(7, frame.getTextureId());
        // Enabling logs the manager's init and then each level. Brightness 4 is logged as 40.0, so
        // the level reaches the manager multiplied by ten.
        assertTrue(log("BeautyEngine").containsAll(Arrays.asList(
                "init true", "setSkinWhiting 1", "setSkinSmooth 2", "setSkinTenderness 3", "setBrightness 40.0")));
    }

    @Test
    public void otherFrameTypesAreSkippedReportedOncePerChangeAndBlockTheSetters() {
        engine.setBeautyOption(true, new RCRTCBeautyOption(0, 0, 0, 5));
        // NV21 and OES are not supported here. The first one adds a FACE_BEAUTY_SUPPORT false
        // report; the second one does not change the status, so it adds no report.
        engine.processFrame(frame(3), FrameType.NV21, 0);
        engine.processFrame(frame(3), FrameType.OES, 0);
        assertEquals(Arrays.asList("libStatus|FACE_BEAUTY_SUPPORT|beauty support| for type|[false, NV21]"), statusReports());
        assertTrue(log("BeautyEngine").isEmpty());
        // While the last frame type is unsupported, both setters refuse and the filter stays NONE.
        assertFalse(engine.setBeautyOption(true, new RCRTCBeautyOption(1, 1, 1, 1)));
        assertFalse(engine.setBeautyFilter(RCRTCBeautyFilter.FRESH));
        assertEquals(RCRTCBeautyFilter.NONE, engine.getCurrentFilter());

        // Going back to RGB changes the status again, which adds a second report and makes the
        // setters work once more.
        engine.processFrame(frame(3), FrameType.RGB, 0);
        assertEquals(2, statusReports().size());
        assertTrue(engine.setBeautyFilter(RCRTCBeautyFilter.FRESH));
    }

    @Test
    public void eachFilterHandsItsLookupImageToTheManager() {
        // Insertion order fixes the sequence of filters set below, so NONE is set last, after
        // three other filters.
        Map<RCRTCBeautyFilter, String> colours = new LinkedHashMap<>();
        colours.put(RCRTCBeautyFilter.ESTHETIC, "setFilter ff78c8a0");
        colours.put(RCRTCBeautyFilter.FRESH, "setFilter ffe66e50");
        colours.put(RCRTCBeautyFilter.ROMANTIC, "setFilter ffaa82d6");
        colours.put(RCRTCBeautyFilter.NONE, "setFilter fff4a6c0");
        engine.setBeautyOption(true, new RCRTCBeautyOption(0, 0, 0, 5));
        // The frame goes through with beauty on, so the filter calls below have a manager to
        // reach.
        engine.processFrame(frame(3), FrameType.RGB, 0);
        for (Map.Entry<RCRTCBeautyFilter, String> filter : colours.entrySet()) {
            assertTrue(engine.setBeautyFilter(filter.getKey()));
            assertEquals(filter.getKey(), engine.getCurrentFilter());
            // The setFilter line appears later than the call returns, so the test polls for it
            // instead of reading the log once.
            awaitLog(filter.getValue());
        }
    }

    @Test
    public void resetRestoresTheStoredOptionInPlaceAndUnInitResetsAndBlocksTheSetters() {
        RCRTCBeautyOption option = new RCRTCBeautyOption(1, 2, 3, 4);
        engine.setBeautyOption(true, option);
        engine.setBeautyFilter(RCRTCBeautyFilter.ROMANTIC);
        // reset writes the defaults into the caller's option object itself, because the engine
        // keeps that object and not a copy.
        engine.reset();
        assertLevels(option, 0, 0, 0, 5);
        assertEquals(RCRTCBeautyFilter.NONE, engine.getCurrentFilter());

        engine.setBeautyOption(true, option);
        engine.processFrame(frame(3), FrameType.RGB, 0);
        // Changing the caller's object after setBeautyOption also changes what the engine holds;
        // unInit then resets it to 0, 0, 0, 5.
        option.setSmoothLevel(9);
        engine.unInit();
        assertTrue(log("BeautyEngine").contains("release"));
        assertLevels(option, 0, 0, 0, 5);
        // beauty is off after unInit, so a late frame passes through without the released manager
        RCRTCVideoFrame frame = frame(3);
        engine.processFrame(frame, FrameType.RGB, 0);
        assertEquals(3, frame.getTextureId());
        // After unInit, reset no longer touches the option, so the smooth level of 9 set here
        // survives.
        option.setSmoothLevel(9);
        engine.reset();
        assertLevels(option, 0, 9, 0, 5);
        // Both setters refuse until init runs again.
        assertFalse(engine.setBeautyOption(true, option));
        assertFalse(engine.setBeautyFilter(RCRTCBeautyFilter.FRESH));
    }

    private static RCRTCVideoFrame frame(int textureId) {
        // A small 64x48 RGB frame; the tests only look at its texture id.
        return new RCRTCVideoFrame(RCRTCVideoFrame.Type.RGB, textureId, null, null, 64, 48);
    }

    private static void assertLevels(RCRTCBeautyOption option, int whiteness, int smooth, int ruddy, int bright) {
        assertEquals(Arrays.asList(whiteness, smooth, ruddy, bright), Arrays.asList(option.getWhitenessLevel(),
                option.getSmoothLevel(), option.getRuddyLevel(), option.getBrightLevel()));
    }

    private static List<String> statusReports() {
        // Keeps only the libStatus lines, which are the frame-type support changes, and drops the
        // init report.
        return log("ReportUtil").stream().filter(line -> line.startsWith("libStatus")).collect(Collectors.toList());
    }

    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void awaitLog(String line) {
        // Waits at most ten seconds; after that the test fails and names the missing line instead
        // of hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!log("BeautyEngine").contains(line)) {
            if (System.currentTimeMillis() > deadline) {
                fail("no log line " + line);
            }
            // Yields between polls so the thread that writes the line can run.
            Thread.yield();
        }
    }
}
