/*
 * Runs the library end to end under Robolectric against a StickerService that serves a temporary
 * folder. The example builds a sticker zip in that folder and points the SDK at the service
 * through a system property. It then lists stickers, downloads one, runs the licence check and
 * processes an NV21 frame, printing each result. Callbacks arrive on the main looper, so the
 * example idles that looper in a loop until a result lands in a shared one-slot array. The service
 * is stopped in finally, so it ends even when a step throws.
 */
package com.tormeria.beautylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tormeria.beautylibrary.bean.MHVideoFrame;
import com.tormeria.beautylibrary.manager.MHBeautyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdkservice.StickerService;

/**
 * Uses the library as an app would, against the sticker service replacement, and prints each result
 * (README: Starts).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /**
     * A single slot that each callback fills; await clears it first and waits until it is set
     * again.
     */
    private final String[] result = new String[1];

    @Test
    public void run() throws Exception {
        File stickers = Files.createTempDirectory("stickers").toFile();
        // Sticker/index/cat.zip under the service folder holds cat/config.json; it is the sticker
        // downloaded below as "cat".
        File zip = new File(stickers, "Sticker/index/cat.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("cat/config.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        StickerService service = new StickerService(stickers, "example-key");
        // The SDK reads this property to reach the service, so it is set before the SDK makes any
        // request.
        System.setProperty("sdk.service.origin", service.origin());
        try {
            Application app = RuntimeEnvironment.getApplication();
            MHSDK.init(app, "example-key");
            MHBeautyManager manager = new MHBeautyManager(app);

            MHSDK.getTieZhiList(MHSDK.TIEZHI_BASIC_STICKER, list -> result[0] = list);
            System.out.println("sticker list: " + await());
            MHSDK.downloadSticker("cat", (id, ok) -> result[0] = id + " downloaded: " + ok);
            System.out.println(await() + ", isTieZhiDownloaded: " + MHSDK.isTieZhiDownloaded("cat"));

            MHSDK sdk = new MHSDK();
            sdk.verify(MHSDK.getSDKVersion());
            // The verification answer is recorded on the main thread, so the looper is idled until
            // the check ends.
            while (!sdk.isVerEnd()) {
                idle();
            }
            System.out.println("licence check ended, access: " + sdk.isVerifyAccess());

            // A 2x2 NV21 picture takes 2*2*3/2 = 6 bytes.
            MHVideoFrame frame = manager.processPixels(MHSDK.VIDEO_PIXEL_FORMAT_NV21, MHSDK.VIDEO_BUFFER_OUTPUT_TYPE_BYTE_ARRAY,
                    new byte[] {1, 2, 3, 4, 5, 6}, 2, 2);
            System.out.println("NV21 frame: " + Arrays.toString(frame.data));
            manager.destroy();
        } finally {
            service.stop();
        }
    }

    private String await() throws InterruptedException {
        result[0] = null;
        while (result[0] == null) {
            idle();
        }
        return result[0];
    }

    private static void idle() throws InterruptedException {
        // Runs the callbacks queued on the main looper; the sleep gives background work time to
        // progress between rounds.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
