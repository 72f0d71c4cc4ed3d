/*
 * Robolectric tests that drive MHSDK's static calls against a StickerService started on this
 * machine for each test, serving zipped stickers from a temporary folder. setUp writes three zips,
 * starts the service and points sdk.service.origin at it, so requests to the fixed service origin
 * reach it instead. It then builds and destroys one manager and inits the SDK with KEY. Results
 * come back as callbacks on the main looper, so tests wait with until or idleFor, which keep
 * running that looper. The lists and downloads fields collect what each callback received, for the
 * assertions.
 */
package com.tormeria.beautylibrary;

import static com.tormeria.beautylibrary.Waits.idleFor;
import static com.tormeria.beautylibrary.Waits.log;
import static com.tormeria.beautylibrary.Waits.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tormeria.beautylibrary.manager.MHBeautyManager;
import com.tormeria.beautylibrary.manager.SdkCore;
import com.tormeria.kalle.util.ShaderDeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdkservice.StickerService;

@RunWith(RobolectricTestRunner.class)
public class MHSDKTest {
    /**
     * The key the service is built with; tests that re-init with another key expect the list calls
     * to fail.
     */
    private static final String KEY = "test-app-key";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Receives each list callback's argument as it is, null included, so a failed request still
     * adds an entry that until can count.
     */
    private final List<String> lists = new ArrayList<>();
    /**
     * Each download callback is recorded as "id ok", for example "fox true".
     */
    private final List<String> downloads = new ArrayList<>();
    private File stickers;
    private StickerService service;

    @Before
    public void setUp() throws IOException {
        stickers = folder.newFolder("stickers");
        // Each zip sits at category/index/name.zip and holds one entry name/config.json whose body
        // is "{}"; cat, fox and rose are the names the list tests expect back.
        zip(new File(stickers, "Sticker/index/cat.zip"), "cat/config.json");
        zip(new File(stickers, "mask/index/fox.zip"), "fox/config.json");
        zip(new File(stickers, "gift/index/rose.zip"), "rose/config.json");
        service = new StickerService(stickers, KEY);
        // This has to be set before any request is made, because the origin is read when each
        // request runs.
        System.setProperty("sdk.service.origin", service.origin());
        // the sticker folders are set by the first manager
        new MHBeautyManager(app).destroy();
        MHSDK.init(app, KEY);
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so leaving this set would send later tests' requests
        // to a stopped server.
        System.clearProperty("sdk.service.origin");
        service.stop();
    }

    @Test
    public void initKeepsTheAppAndOpensTheLog() {
        // init creates mh_beauty.log in java.io.tmpdir.
        assertTrue(new File(System.getProperty("java.io.tmpdir"), "mh_beauty.log").exists());
        assertSame(app, SdkCore.getInstance().getContext());
        assertEquals(KEY, SdkCore.getInstance().getAppKey());
        assertEquals(app.getPackageName(), SdkCore.getInstance().getPackageName());
        assertEquals("1.0.3", MHSDK.getSDKVersion());
        assertFalse(MHSDK.isPro());
        assertFalse(MHSDK.isSimple());
        // Since isPro is false, only the two basic ids are offered.
        assertArrayEquals(new int[] {MHSDK.TIEZHI_BASIC_STICKER, MHSDK.TIEZHI_BASIC_MASK}, MHSDK.getTieZhiIds());
    }

    @Test
    public void tieZhiListHandsOnTheWholeResponseAndCachesEachEntry() throws Exception {
        // Both requests are in flight at once and can answer in either order, so the names are
        // gathered and checked by membership, not by position.
        MHSDK.getTieZhiList(MHSDK.TIEZHI_BASIC_STICKER, lists::add);
        MHSDK.getTieZhiList(MHSDK.TIEZHI_BASIC_MASK, lists::add);
        until(() -> lists.size() == 2);
        List<String> names = new ArrayList<>();
        for (String body : lists) {
            JSONObject response = new JSONObject(body);
            assertEquals(0, response.getInt("code"));
            names.add(response.getJSONArray("list").getJSONObject(0).getString("name"));
        }
        assertTrue(names.contains("cat") && names.contains("fox"));

        // fox can only be downloaded because the mask list above has cached its entry; test
        // downloadReportsFalse... shows an unlisted name gets no callback.
        MHSDK.downloadSticker("fox", (id, ok) -> downloads.add(id + " " + ok));
        until(() -> downloads.size() == 1);
        assertEquals("fox true", downloads.get(0));
    }

    @Test
    public void tieZhiListGivesNullForARefusalOrBrokenJson() throws IOException {
        // Re-initing swaps the key held for signing, so the service answers the next list call
        // with a refusal, which reaches the callback as null.
        MHSDK.init(app, "wrong-key");
        MHSDK.getTieZhiList(MHSDK.TIEZHI_BASIC_STICKER, lists::add);
        until(() -> lists.size() == 1);
        assertNull(lists.get(0));

        // Port 0 lets the system pick a free port. The handler sends status 200 with cut-off JSON,
        // so the failure comes from parsing, not from HTTP.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        broken.start();
        try {
            // This overrides the origin set in setUp for the rest of the test; tearDown clears it.
            System.setProperty("sdk.service.origin", "http://127.0.0.1:" + broken.getAddress().getPort());
            MHSDK.getTieZhiList(MHSDK.TIEZHI_BASIC_MASK, lists::add);
            // The refusal's null is still at index 0, so the broken-JSON result is expected at
            // index 1.
            until(() -> lists.size() == 2);
            assertNull(lists.get(1));
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void tieZhiListNeverCallsBackWithoutAKeyOrForAProTypeWhileNotPro() {
        // Pro types while not pro, then an empty key: no callback is expected, so there is nothing
        // to wait on and idleFor runs the looper for a fixed 500 ms instead.
        MHSDK.getTieZhiList(MHSDK.TIEZHI_PRO_STICKER, lists::add);
        MHSDK.getTieZhiList(MHSDK.TIEZHI_PRO_MASK, lists::add);
        MHSDK.init(app, "");
        MHSDK.getTieZhiList(MHSDK.TIEZHI_BASIC_STICKER, lists::add);
        MHSDK.getStickerGiftList(lists::add);
        idleFor(500);
        assertTrue(lists.isEmpty());
    }

    @Test
    public void giftListHandsOnTheInfoArrayAndCachesItsEntries() throws Exception {
        MHSDK.getStickerGiftList(lists::add);
        until(() -> lists.size() == 1);
        JSONArray info = new JSONArray(lists.get(0));
        assertEquals("rose", info.getJSONObject(0).getString("name"));

        MHSDK.downloadSticker("rose", (id, ok) -> downloads.add(id + " " + ok));
        until(() -> downloads.size() == 1);
        assertEquals("rose true", downloads.get(0));
    }

    @Test
    public void giftListNeverCallsBackWhenTheSignIsRefused() {
        MHSDK.init(app, "wrong-key");
        MHSDK.getStickerGiftList(lists::add);
        // Here the wait is longer, 1000 ms, to give a refused signed request time to come back
        // before the list is checked as empty.
        idleFor(1000);
        assertTrue(lists.isEmpty());
    }

    @Test
    public void downloadedStickerIsUnpackedWhereItIsLookedFor() {
        MHSDK.getTieZhiList(MHSDK.TIEZHI_BASIC_STICKER, lists::add);
        until(() -> lists.size() == 1);
        // Listing only caches the entry; nothing is unpacked until downloadSticker runs.
        assertFalse(MHSDK.isTieZhiDownloaded("cat"));

        MHSDK.downloadSticker("cat", (id, ok) -> downloads.add(id + " " + ok));
        until(() -> downloads.size() == 1);
        assertEquals("cat true", downloads.get(0));
        assertTrue(MHSDK.isTieZhiDownloaded("cat"));
    }

    @Test
    public void downloadReportsFalseForAMissingOrBrokenZipAndNothingForAnUnlistedName() throws IOException {
        // bad.zip holds plain text, so its download succeeds over HTTP but cannot be unpacked.
        Files.write(new File(stickers, "Sticker/index/bad.zip").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        zip(new File(stickers, "Sticker/index/gone.zip"), "gone/config.json");
        MHSDK.getTieZhiList(MHSDK.TIEZHI_BASIC_STICKER, lists::add);
        until(() -> lists.size() == 1);
        // Deleting after the list has come back leaves gone cached as listed but missing on the
        // server.
        new File(stickers, "Sticker/index/gone.zip").delete();

        MHSDK.downloadSticker("bad", (id, ok) -> downloads.add(id + " " + ok));
        MHSDK.downloadSticker("gone", (id, ok) -> downloads.add(id + " " + ok));
        MHSDK.downloadSticker("never-listed", (id, ok) -> downloads.add(id + " " + ok));
        // Only two callbacks are expected. The extra 300 ms of idling lets a stray third one for
        // never-listed arrive, so the size check below would catch it.
        until(() -> downloads.size() == 2);
        idleFor(300);
        assertTrue(downloads.containsAll(List.of("bad false", "gone false")));
        assertEquals(2, downloads.size());
        assertFalse(MHSDK.isTieZhiDownloaded("bad"));
    }

    @Test
    public void destroyingAManagerCancelsTheStickerRequests() {
        // The manager is created before the request, and its destroy is expected to stop that
        // request's callback from ever running.
        MHBeautyManager manager = new MHBeautyManager(app);
        MHSDK.getTieZhiList(MHSDK.TIEZHI_BASIC_STICKER, lists::add);
        manager.destroy();
        idleFor(1000);
        assertTrue(lists.isEmpty());
    }

    @Test
    public void licenceCheckEndsRefusedAndItsNoteCanBeCleared() {
        // Printing is turned on so the verification lines reach ShadowLog under tag MHSDK; it is
        // turned off again at the end.
        MHSDK sdk = new MHSDK().setPrintLog(true);
        sdk.verify("1.0.3");
        // verify finishes on its own time, so isVerEnd is polled while the main looper runs.
        until(sdk::isVerEnd);
        assertFalse(sdk.isVerifyAccess());
        assertFalse(MHSDK.isPro());
        assertTrue(log("MHSDK").contains("VerifyManager_verify access=false"));
        // The refused check leaves a ver_note entry in shared preferences, which clearVerNote
        // removes.
        assertNotNull(sdk.getSharedPreferencesManager().getString("ver_note"));

        MHSDK.clearVerNote();
        assertNull(sdk.getSharedPreferencesManager().getString("ver_note"));
        sdk.setPrintLog(false);
    }

    @Test
    public void shaderRoundTripPrintsAnEmptyLineWithoutACipher() {
        // System.out is captured and put back in finally, so a throwing main cannot leave later
        // tests writing into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ShaderDeUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Exact equality means main printed exactly one empty line and nothing else.
        assertEquals(System.lineSeparator(), printed.toString());
    }

    /**
     * Parent folders are created first, so a path such as Sticker/index/cat.zip works in a fresh
     * temporary folder.
     */
    private static void zip(File file, String entry) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }
}
