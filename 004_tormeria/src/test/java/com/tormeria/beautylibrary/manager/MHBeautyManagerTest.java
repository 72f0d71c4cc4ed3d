/*
 * Robolectric tests of MHBeautyManager that check what reached the engine by reading its log lines
 * under tag BeautyEngine. They cover settings given before and after the first frame, the texture
 * render variants before and after destroy, and pixel processing in three layouts. They also cover
 * the null, empty and odd-size cases. Each test gets a new manager in setUp, and tearDown destroys
 * it even when the test already has, so a second destroy has to be harmless.
 */
package com.tormeria.beautylibrary.manager;

import static com.tormeria.beautylibrary.Waits.idleFor;
import static com.tormeria.beautylibrary.Waits.log;
import static com.tormeria.beautylibrary.Waits.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tormeria.beautylibrary.bean.MHVideoFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MHBeautyManagerTest {
    private MHBeautyManager manager;

    @Before
    public void setUp() {
        manager = new MHBeautyManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        manager.destroy();
    }

    @Test
    public void settingsGivenBeforeTheFirstFrameAreReplayedAndLaterOnesPosted() {
        Bitmap lookup = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        lookup.eraseColor(Color.RED);
        manager.setSkinWhiting(30);
        manager.setSkinSmooth(40);
        manager.setSkinTenderness(50);
        manager.setBrightness(60);
        manager.setFilter(lookup);
        AtomicInteger ready = new AtomicInteger();
        manager.setStateListener(ready::incrementAndGet);
        // No setting reaches the engine before the first render.
        assertTrue(log("BeautyEngine").isEmpty());

        // The first render sets up the engine, replays the stored settings within this call and
        // notifies the state listener once.
        manager.render(2, 5, 64, 48);

        assertEquals(1, ready.get());
        assertTrue(log("BeautyEngine").containsAll(Arrays.asList(
                "setSkinWhiting 30", "setSkinSmooth 40", "setSkinTenderness 50", "setBrightness 60.0")));
        // The filter arrives later than the other settings, so it is awaited. The engine logs the
        // hex of pixel (0,0), and opaque red in ARGB_8888 prints as ffff0000.
        until(() -> log("BeautyEngine").contains("setFilter ffff0000"));
        manager.setSkinSmooth(7);
        // After the first frame a setting is posted rather than applied at once, so it too is
        // awaited.
        until(() -> log("BeautyEngine").contains("setSkinSmooth 7"));
        manager.render(2, 5, 64, 48);
        // A second frame leaves the listener count at 1.
        assertEquals(1, ready.get());
    }

    @Test
    public void renderHandsBackATextureUntilDestroyed() {
        // render14 with pixel data may come first: it sets up the engine itself
        assertEquals(9, manager.render14(new byte[4], 9, 64, 48, 90, null, null, 0));
        assertEquals(5, manager.render(2, 5, 64, 48).textureId);
        assertEquals(9, manager.render(1, 9, 64, 48, new float[16]).textureId);
        // access is refused: the licence-checked variants hand back their input, or 0
        assertEquals(11, manager.render17(11, 64, 48));
        assertEquals(0, manager.render4(11, 64, 48));
        assertEquals(0, manager.render16(11, 64, 48, 90));

        manager.destroy();
        // After destroy the plain render gives -1 instead of its input texture.
        assertEquals(-1, manager.render(2, 5, 64, 48).textureId);
        assertEquals(9, manager.render14(new byte[4], 9, 64, 48, 90, null, null, 0));
        assertEquals(11, manager.render17(11, 64, 48));
        assertEquals(0, manager.render10(11, 64, 48));
    }

    @Test
    public void renderGivesTheEngineTheCustomFilterFlagAndTheTransposedSizeAtNinetyDegrees() {
        // The false argument shows up as setCustomFilter false. At 90 degrees the 64x48 frame is
        // rendered as 48x64.
        MHBeautyManager sdkFilter = new MHBeautyManager(RuntimeEnvironment.getApplication(), false);
        assertEquals(5, sdkFilter.render(2, 5, 64, 48, 90, false, false).textureId);
        sdkFilter.destroy();
        assertTrue(log("BeautyEngine").containsAll(Arrays.asList("setCustomFilter false", "renderBeautyTexture 48x64")));
    }

    @Test
    public void processPixelsHandsBackAProcessedCopyInEachMode() {
        // Six bytes fit a 2x2 frame in a 4:2:0 layout: 4 luma bytes plus 2 chroma bytes, 2*2*3/2 =
        // 6.
        byte[] nv21 = {1, 2, 3, 4, 5, 6};
        // Mode 3 with output 2 gives a new array in data and no buffer, and the engine logs
        // processNV21.
        MHVideoFrame frame = manager.processPixels(3, 2, nv21, 2, 2);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, frame.data);
        assertNotSame(nv21, frame.data);
        assertNull(frame.buffer);
        assertTrue(log("BeautyEngine").contains("processNV21 2x2"));

        // Mode 4 with output 3 gives a direct buffer and no array, and the engine logs
        // processI420.
        frame = manager.processPixels(4, 3, nv21, 2, 2);
        assertNull(frame.data);
        assertTrue(frame.buffer.isDirect());
        byte[] out = new byte[6];
        frame.buffer.get(out);
        assertArrayEquals(nv21, out);
        assertTrue(log("BeautyEngine").contains("processI420 2x2"));
        // a larger frame gets buffers of its own size
        byte[] larger = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // A 2x4 frame needs 2*4*3/2 = 12 bytes, so the 6-byte buffer from the call above cannot be
        // reused and all 12 bytes must come back.
        frame = manager.processPixels(4, 3, larger, 2, 4);
        out = new byte[frame.buffer.remaining()];
        frame.buffer.get(out);
        assertArrayEquals(larger, out);

        // For RGBA, 12 bytes cover a 3x1 frame at 4 bytes a pixel.
        manager.processPixels(5, 2, new byte[12], 3, 1);
        assertTrue(log("BeautyEngine").contains("processRGBA 3x1"));
    }

    @Test
    public void processPixelsGivesAnEmptyFrameForOddOrZeroWidthAndNullData() {
        // Odd width 3, width 0, a null array and a null buffer each give a frame with both fields
        // null, and none reach the engine.
        for (MHVideoFrame frame : new MHVideoFrame[] {
                manager.processPixels(3, 2, new byte[6], 3, 2),
                manager.processPixels(4, 2, new byte[6], 0, 2),
                manager.processPixels(3, 2, (byte[]) null, 2, 2),
                manager.processPixels(3, 2, (ByteBuffer) null, 2, 2)}) {
            assertNull(frame.data);
            assertNull(frame.buffer);
        }
        assertTrue(log("BeautyEngine").isEmpty());
    }

    @Test
    public void bufferFormsReadTheRemainingBytesAndClearTheBuffer() {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {9, 1, 2, 3, 4});
        // Starting at position 1 means only the remaining 4 bytes are read, and the leading 9 is
        // skipped.
        buffer.position(1);
        MHVideoFrame frame = manager.processPixels(3, 2, buffer, 2, 1);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, frame.data);
        // The call cleared the buffer, leaving position 0 and limit 5.
        assertEquals(0, buffer.position());
        assertEquals(5, buffer.limit());

        // With output 2 the separate array {7, 7} comes back as the data.
        frame = manager.processPixels(3, 2, 2, buffer, new byte[] {7, 7}, 2, 1);
        assertArrayEquals(new byte[] {7, 7}, frame.data);
        // With output 3 the buffer is read instead. Since it was cleared above, all 5 bytes from
        // position 0 come back, including the 9.
        frame = manager.processPixels(3, 3, 2, buffer, new byte[] {7, 7}, 2, 1);
        assertArrayEquals(new byte[] {9, 1, 2, 3, 4}, frame.data);
    }

    @Test
    public void processWithDataDoesNothingWhileAccessIsRefused() {
        byte[] data = {1, 2, 3, 4, 5, 6};
        manager.processWithNV21Data(data, 2, 2);
        manager.processWithI420Data(data, 2, 2);
        manager.processWithRGBAData(data, 2, 2);
        // Access is refused here, so none of the three processWith calls may reach the engine.
        assertFalse(VerifyManager.getInstance().isAccess());
        assertTrue(log("BeautyEngine").stream().noneMatch(line -> line.startsWith("process")));
    }

    @Test
    public void destroyReleasesTheEngineAndMakesLaterCallsInert() {
        // Rendering first makes sure there is a set-up engine for destroy to release.
        manager.render(2, 5, 64, 48);
        manager.destroy();
        assertTrue(log("BeautyEngine").contains("release"));
        // This count is the baseline; any engine call after destroy would raise it.
        int lines = log("BeautyEngine").size();

        manager.setSkinWhiting(12);
        // After destroy the bytes come back unchanged without an engine call.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, manager.processPixels(3, 2, new byte[] {1, 2, 3, 4, 5, 6}, 2, 2).data);
        assertEquals(-1, manager.render(2, 5, 64, 48).textureId);
        // The idle gives any setting that might have been posted time to run before the count is
        // compared.
        idleFor(50);
        assertEquals(lines, log("BeautyEngine").size());
    }
}
