/*
 * Wraps a single BeautyEngine that applies skin whitening, smoothing, tenderness, brightness and a
 * filter bitmap to camera frames, either as OpenGL textures or as raw NV21, I420 or RGBA bytes.
 * Setters store each value in a field and, once an engine exists, post the engine call to a
 * private HandlerThread. The engine is created lazily on the first frame call by ensureEngine, on
 * the caller's thread, and the stored values are replayed into it then. Each render variant runs
 * one beginFrame/endFrame pair and uses shared ProgramTexture2d and ProgramTextureOES fields to
 * rotate or mirror textures before and after the engine. Static methods cache sticker metadata and
 * download and unzip sticker archives under the app's files directory. destroy sets a flag that
 * makes every later frame call return early, then releases the engine, programs and thread.
 */
package com.tormeria.beautylibrary.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.tormeria.beautylibrary.MHSDK;
import com.tormeria.beautylibrary.bean.MHVideoFrame;
import com.tormeria.beautylibrary.engine.BeautyEngine;
import com.tormeria.beautylibrary.engine.gpuimage.GlUtils;
import com.tormeria.beautylibrary.network.NetworkManager;
import com.tormeria.beautylibrary.program.ProgramTexture2d;
import com.tormeria.beautylibrary.program.ProgramTextureOES;
import com.tormeria.beautylibrary.render.filter.ksyFilter.GLImageVertFlipFilter;
import com.tormeria.beautylibrary.utils.BufferUtils;
import com.tormeria.beautylibrary.utils.DownloadUtil;
import com.tormeria.beautylibrary.utils.FileUtil;
import com.tormeria.beautylibrary.utils.StringUtils;
import com.tormeria.beautylibrary.utils.TextureRotationUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * One instance owns one engine, one handler thread and one set of GL programs. The download and
 * unzip directories are static, so the most recently constructed instance decides where all
 * sticker files go.
 */
public final class MHBeautyManager {

    /**
     * Null until the first frame call, and null again after destroy. Setters forward values to it
     * only while it is non-null.
     */
    private BeautyEngine engine;
    private Context context;
    /**
     * Started in the constructor and quit in destroy. Setter updates run on this looper, not on
     * the GL thread that calls render.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    private static final String TAG = "MHBeautyManager";

    /**
     * Read only when ensureEngine initialises a fresh engine, so it must be set before the first
     * render or process call to have any effect.
     */
    private boolean useCurrentEglContext = true;
    /**
     * Volatile so that a destroy on one thread is seen by a frame call on another. It is set once
     * and never cleared.
     */
    private volatile boolean destroyed;
    /**
     * Only ever assigned true, by ensureEngine, so isInit reports whether a frame call has run at
     * least once.
     */
    private boolean initialized;

    /**
     * The four values below are cached so applyEngineParams can push them into an engine created
     * after the setter was called. destroy resets them to 0.
     */
    private int skinWhiting;// 美白
    private int skinSmooth;// 磨皮
    private int skinTenderness; //磨皮嫩肤
    private int brightness;//亮白
    /**
     * Kept so a filter chosen before the engine exists is applied when the engine initialises.
     */
    private Bitmap filterBitmap;

    /**
     * Built from the files directory with no separator before the suffix. For a files dir of
     * /files, downloads go to /files/mh_stickerdownload/ and archives unzip under
     * /files/mh_stickerzip/.
     */
    private static String downloadDir;
    private static String zipDir;

    /**
     * Called from applyEngineParams when an engine finishes initialising. destroy drops it.
     */
    private StateListener stateListener;

    private Thread thread;
    private boolean reservedFlagA;
    private boolean reservedFlagB;

    /**
     * Written by the main render overload and read only there, for the size swap.
     */
    private int rotation;

    /**
     * Working copy of the input pixels, reused while the frame length stays the same. A byte[]
     * returned by processPixels is overwritten by the next call, so callers must use or copy it
     * first.
     */
    private byte[] pixelBuffer;
    /**
     * Second reusable array that receives the processed bytes. It is reallocated only when the
     * length changes.
     */
    private byte[] outputBuffer;

    /**
     * Direct buffers are reused the same way as the arrays above, with capacity matched to the
     * frame length.
     */
    private ByteBuffer directInput;
    private ByteBuffer directOutput;

    /**
     * program1 to program4 are shared by every render variant. Each is created once by whichever
     * variant first finds it null, with that variant's angle and mirror settings. Only render16
     * rebuilds program1 and program2, and destroy tears all four down.
     */
    private ProgramTexture2d program1;
    private ProgramTexture2d program2;

    private ProgramTexture2d program3;
    private ProgramTexture2d program4;

    /**
     * This group of fields is used only by render3. They are set up once, from the size of its
     * first call.
     */
    private boolean frameInitialized;
    private int width, height;
    private FloatBuffer cubeBuffer, textureBuffer;
    private GLImageVertFlipFilter flipFilter;

    /**
     * Turns an external OES input texture id into a texture id that the 2D programs can read. It
     * is created lazily by the OES paths.
     */
    private ProgramTextureOES oesProgram;

    // 是否自定义sdk滤镜 默认false使用sdk滤镜
    private boolean customFilter;

    /**
     * Only sets paths, opens the log file and starts the handler thread. No GL work happens here
     * because the engine is built later on the render thread.
     */
    public MHBeautyManager(Context context) {
        this.context = context;
        String filesDir = context.getFilesDir().getAbsolutePath();
        downloadDir = filesDir + "/mh_sticker" + "download/";
        zipDir = filesDir + "/mh_sticker" + "zip/";
        LogManager.getInstance().createFile();
        initThread();
    }

    /**
     * customFilter is assigned after the chained constructor, but it is read only in
     * applyEngineParams, so it still reaches the engine when the engine first initialises.
     */
    public MHBeautyManager(Context context, boolean customFilter) {
        this(context);
        this.customFilter = customFilter;
    }

    /**
     * Each object is created only if missing, so a second call does not start another thread.
     */
    private void initThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("beautyThread");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Called at the start of every frame method. engine.init runs only while the engine reports it
     * is not initialised, so the EGL choice and the cached parameters are applied once per engine.
     */
    private void ensureEngine() {
        if (engine == null) {
            engine = new BeautyEngine();
        }

        if (!engine.isInitialized()) {
            engine.init(context, useCurrentEglContext);
            applyEngineParams();
        }

        initialized = true;
    }

    /**
     * Runs on the thread that made the first frame call, right after init. Mode 0 and customFilter
     * are set directly. The filter goes through setFilter, which posts it to the handler thread,
     * so it takes effect asynchronously.
     */
    private void applyEngineParams() {
        engine.setMode(0);
        engine.setCustomFilter(customFilter);
        //美白
        engine.setSkinWhiting(skinWhiting);
        //磨皮
        engine.setSkinSmooth(skinSmooth);
        //磨皮嫩肤
        engine.setSkinTenderness(skinTenderness);
        //亮白
        engine.setBrightness(brightness);
        //滤镜
        setFilter(filterBitmap);
        // The listener is invoked synchronously, on the render thread, before the first frame is
        // processed.
        if (stateListener != null) {
            stateListener.onEngineReady();
        }
    }

    /**
     * Static, so it outlives destroy and is shared by every instance. Putting an id again replaces
     * its earlier entry.
     */
    private static final HashMap<String, TieZhiInfo> tieZhiCache = new HashMap<>();

    /**
     * 缓存特贴相关信息
     */
    public static void cacheTieZhi(String id, String url, String dirName, int version) {
        // Registration only stores the metadata. isTieZhiDownloaded and downloadSticker both
        // return early for ids that were never cached here.
        if (tieZhiCache != null) {
            tieZhiCache.put(id, new TieZhiInfo(id, url, dirName, version));
        }
    }

    /**
     * 校验本地是否有该特贴
     */
    public static boolean isTieZhiDownloaded(String id) {
        // An id that is not in the cache counts as not downloaded, and the disk is not checked.
        TieZhiInfo tieZhiInfo = tieZhiCache.get(id);
        if (tieZhiInfo == null) {
            return false;
        }
        // The download unzips into zipDir + id + "/" + dirName, so the archive is expected to hold
        // a folder named after the id. For id a1 and dirName d the check is zipDir +
        // "a1/d/a1/config.json".
        String path = StringUtils.contact(zipDir, id, "/", tieZhiInfo.getDirName(), "/", id, "/config.json");
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 下载特贴
     */
    public static void downloadSticker(final String id, MHSDK.TieZhiDownloadCallback tieZhiCallback) {
        // For an unknown id the method returns without ever calling the callback.
        final TieZhiInfo info = tieZhiCache.get(id);
        if (info == null) {
            return;
        }
        // The tag downloadTieZhi is the same one destroy cancels through NetworkManager.
        new DownloadUtil().download("downloadTieZhi", downloadDir, id, info.getUrl(), new DownloadUtil.Callback() {
            @Override
            public void onResult(File file) {
                // A null file means the download failed. It is reported as false, and there is
                // nothing to unzip or delete.
                if (file == null) {
                    if (tieZhiCallback != null) {
                        tieZhiCallback.tieZhiDownload(id, false);
                    }
                    return;
                }
                try {
                    // The target directory is created first so unzip has somewhere to write. Any
                    // exception from unzip reports false instead of true.
                    String unzipDir = zipDir + id + "/" + info.getDirName();
                    File unzip = new File(unzipDir);
                    if (!unzip.exists()) {
                        unzip.mkdirs();
                    }
                    FileUtil.unzip(file, unzip);
                    if (tieZhiCallback != null) {
                        tieZhiCallback.tieZhiDownload(id, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (tieZhiCallback != null) {
                        tieZhiCallback.tieZhiDownload(id, false);
                    }
                } finally {
                    //解压完成删除压缩包
                    if (file != null && file.exists()) {
                        // Runs after both success and failure, so the archive never stays in
                        // downloadDir once it has been handled.
                        file.delete();
                    }
                }
            }
        });
    }

    /**
     * 判断是否为非零偶数
     */
    private boolean isEvenNonZero(int a) {
        // Traced: 640 gives true, 641 gives false, 0 gives false, and -2 gives true because -2 % 2
        // is 0.
        if (a == 0) {
            return false;
        }
        if (a % 2 == 0) {
            return true;
        }
        return false;
    }

    /**
     * 美颜是否初始化成功
     */
    public boolean isInit() {
        // Not cleared by destroy, so it stays true after release.
        return initialized;
    }

    /**
     * 设置是否在当前eglContext中创建
     */
    public void setUseCurrentEGLContext(boolean flag) {
        // Takes effect only if called before the first frame call, because ensureEngine reads the
        // flag only when it initialises a fresh engine.
        this.useCurrentEglContext = flag;
    }

    /**
     * 是否自定义美颜滤镜
     */
    public void setCustomFilter(boolean customFilter) {
        // Only stores the flag. A running engine does not see the new value, because it is
        // forwarded only in applyEngineParams.
        this.customFilter = customFilter;
    }

    /**
     * 设置美白
     */
    public void setSkinWhiting(int value) {
        // The value is stored before any engine check so a later engine picks it up. With a live
        // engine the call runs later on the handler thread, not on the render thread.
        skinWhiting = value;
        if (handler != null && engine != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    engine.setSkinWhiting(value);
                }
            });
        }
    }

    /**
     * 设置磨皮
     */
    public void setSkinSmooth(int value) {
        // Same store-then-post pattern as setSkinWhiting. Before the first frame, or after
        // destroy, the value is only stored.
        this.skinSmooth = value;
        if (handler != null && engine != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    engine.setSkinSmooth(value);
                }
            });
        }
    }

    /**
     * 设置磨皮嫩肤
     */
    public void setSkinTenderness(int value) {
        // Same store-then-post pattern. After destroy the handler is null, so the value is only
        // kept in the field.
        this.skinTenderness = value;
        if (handler != null && engine != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    engine.setSkinTenderness(value);
                }
            });
        }
    }

    /**
     * 设置亮白
     */
    public void setBrightness(final int value) {
        // Returns after storing when no engine exists yet, which covers both before the first
        // frame and after destroy.
        this.brightness = value;
        if (engine == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                engine.setBrightness(value);
            }
        });
    }

    /**
     * 设置滤镜
     */
    public void setFilter(final Bitmap bitmap) {
        // Keeps the bitmap reference, not a copy, for replay. The engine receives it on the
        // handler thread.
        this.filterBitmap = bitmap;
        if (handler != null && engine != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    engine.setFilter(bitmap);
                }
            });
        }
    }

    /**
     * 运行sdk的处理函数，必须添加到opengl的线程中运行
     */
    public synchronized MHVideoFrame render(int texOrTex2d, int texId, int width, int height) {
        // Convenience form with angle 0 and no mirroring on either program.
        return render(texOrTex2d, texId, width, height, 0, false, false);
    }

    /**
     * Uses the same angle and mirror flags for the input program and the output program.
     */
    public synchronized MHVideoFrame render(int texOrTex2d, int texId, int width, int height, int angle, boolean mirror, boolean mirror2) {
        return render(texOrTex2d, texId, width, height, angle, mirror, mirror2, angle, mirror, mirror2, null);
    }

    public synchronized MHVideoFrame render(int texOrTex2d, int texId, int width, int height, float[] mtx) {
        return render(texOrTex2d, texId, width, height, 0, false, false, mtx);
    }

    public synchronized MHVideoFrame render(int texOrTex2d, int texId, int width, int height, int angle, boolean mirror, boolean mirror2, float[] mtx) {
        return render(texOrTex2d, texId, width, height, angle, mirror, mirror2, angle, mirror, mirror2, mtx);
    }

    /**
     * Returns a frame whose textureId is -1 when destroyed, and otherwise the texture produced by
     * program2. Input runs through optional OES conversion, then program1, then the engine, then
     * program2.
     */
    public synchronized MHVideoFrame render(int texOrTex2d, int texId, int width, int height, int angle, boolean mirror, boolean mirror2, int angle2, boolean mirror3, boolean mirror4, float[] mtx) {
        MHVideoFrame videoFrame = new MHVideoFrame();
        videoFrame.textureId = -1;
        if (destroyed) {
            return videoFrame;
        }
        ensureEngine();

        int w;
        int h;
        // Example: a 1280x720 frame at angle 90 gives w=720 and h=1280. program1 and the engine
        // work at 720x1280, and program2 draws back to 1280x720.
        rotation = angle;
        if (rotation != 90 && rotation != 270) {
            w = width;
            h = height;
        } else {
            w = height;
            h = width;
        }

        // -1 marks that no OES conversion result is available yet.
        int inputTexId = -1;

        //开始运行
        engine.beginFrame();

        // Angle and mirror flags are read only when the programs are built. On later calls,
        // different angle, mirror or angle2 values leave the programs as they are; only the size
        // swap above follows angle.
        if (program1 == null) {
            program1 = new ProgramTexture2d().setAngle(angle).setMirror(mirror).setMirror2(mirror2).init();
        }
        if (program2 == null) {
            program2 = new ProgramTexture2d().setAngle(angle2).setMirror(mirror3).setMirror2(mirror4).init();
        }

        // Only the OES format takes the OES path with mtx. Any other value treats texId as a 2D
        // texture.
        if (texOrTex2d == MHSDK.VIDEO_PIXEL_FORMAT_TEXTURE_EXTERNAL_OES) {
            if (oesProgram == null) {
                oesProgram = new ProgramTextureOES();
            }
            oesProgram.setTransformMatrix(mtx);
            // getTexId is given the unswapped size, because the OES texture is still in camera
            // orientation at this step.
            inputTexId = oesProgram.getTexId(texId, width, height);
        }
        // OES转换失败时使用原纹理
        if (inputTexId == -1) {
            inputTexId = texId;
        }
        // program1's output is what the engine processes, so any rotation or mirroring set when it
        // was built applies before beautification.
        int texStickerId = program1.getTexId(inputTexId, w, h);
        int fboTexId = engine.renderBeautyTexture(texStickerId, w, h, true);
        int texOut = program2.getTexId(fboTexId, width, height);

        // Closes the frame opened by beginFrame. Each exit after beginFrame in this method passes
        // through here.
        engine.endFrame();

        videoFrame.textureId = texOut;
        return videoFrame;
    }

    /**
     * Copies data, runs the engine on the copy for NV21, I420 or RGBA, then copies the result into
     * outputBuffer. The caller's array is never handed to the engine.
     */
    public synchronized MHVideoFrame processPixels(int mode, int type, byte[] data, int width, int height) {

        MHVideoFrame videoFrame = new MHVideoFrame();

        // Apart from RGBA, width must be even and non-zero. An odd or zero width returns an empty
        // frame and the engine is never touched.
        if (mode != MHSDK.VIDEO_PIXEL_FORMAT_RGBA && !isEvenNonZero(width)) {
            //宽度偶数
            return videoFrame;
        }

        // A null input returns an empty frame, and the engine is not created.
        if (data == null) {
            videoFrame.data = null;
            videoFrame.buffer = null;
            return videoFrame;
        }

        int length = data.length;
        // Reallocated only on a length change. A steady stream of frames of one size reuses the
        // same array.
        if (pixelBuffer == null || pixelBuffer.length != length) {
            pixelBuffer = new byte[length];
        }
        //复制数组
        System.arraycopy(data, 0, pixelBuffer, 0, length);

        // The byte-array type hands back a byte[], and the byte-buffer type hands back a direct
        // ByteBuffer rewound to position 0. Any other type leaves data and buffer unset.
        if (type == MHSDK.VIDEO_BUFFER_OUTPUT_TYPE_BYTE_ARRAY) {
            // This first frame holds the unprocessed copy. It is what a destroyed manager returns.
            videoFrame.data = pixelBuffer;
            videoFrame.buffer = null;
        } else if (type == MHSDK.VIDEO_BUFFER_OUTPUT_TYPE_BYTE_BUFFER) {
            if (directInput == null || directInput.capacity() != length) {
                directInput = ByteBuffer.allocateDirect(length);
            }
            directInput.clear();
            directInput.put(pixelBuffer);
            directInput.rewind();
            videoFrame.data = null;
            videoFrame.buffer = directInput;
        }

        // The check comes after the copy, so a destroyed manager passes the input through
        // unchanged instead of returning an empty frame.
        if (destroyed) {
            return videoFrame;
        }

        ensureEngine();

        //开始运行
        engine.beginFrame();

        // Modes other than NV21, I420 and RGBA still run beginFrame/endFrame, but the bytes come
        // back unchanged.
        if (mode == MHSDK.VIDEO_PIXEL_FORMAT_NV21) {
            // Each engine call receives pixelBuffer, so the processed pixels end up in that same
            // array.
            engine.processNV21(pixelBuffer, width, height);
        } else if (mode == MHSDK.VIDEO_PIXEL_FORMAT_I420) {
            engine.processI420(pixelBuffer, width, height);
        } else if (mode == MHSDK.VIDEO_PIXEL_FORMAT_RGBA) {
            engine.processRGBA(pixelBuffer, width, height);
        }

        engine.endFrame();

        // The output array is kept separate from pixelBuffer, so the result handed back does not
        // alias the working copy that the next call overwrites first.
        if (outputBuffer == null || outputBuffer.length != length) {
            outputBuffer = new byte[length];
        }

        System.arraycopy(pixelBuffer, 0, outputBuffer, 0, length);

        if (type == MHSDK.VIDEO_BUFFER_OUTPUT_TYPE_BYTE_ARRAY) {
            videoFrame.data = outputBuffer;
            videoFrame.buffer = null;
        } else if (type == MHSDK.VIDEO_BUFFER_OUTPUT_TYPE_BYTE_BUFFER) {
            // Capacity is matched to the output length. clear, put and rewind leave the buffer
            // positioned at 0 with all bytes readable.
            if (directOutput == null || directOutput.capacity() != outputBuffer.length) {
                directOutput = ByteBuffer.allocateDirect(outputBuffer.length);
            }
            directOutput.clear();
            directOutput.put(outputBuffer);
            directOutput.rewind();
            videoFrame.data = null;
            videoFrame.buffer = directOutput;
        }
        return videoFrame;
    }

    /**
     * Copies every remaining byte, from position to limit, into nioBytes and delegates to the
     * byte[] overload. Example: a 1000-capacity buffer with limit 600 gives 600 bytes and ends
     * with position 0 and limit 1000.
     */
    public synchronized MHVideoFrame processPixels(int mode, int type, ByteBuffer buffer, int width, int height) {

        MHVideoFrame videoFrame = new MHVideoFrame();

        if (buffer == null) {
            videoFrame.data = null;
            videoFrame.buffer = null;
            return videoFrame;
        }

        final int length = buffer.remaining();
        if (nioBytes == null || nioBytes.length != length) {
            nioBytes = new byte[length];
        }
        buffer.get(nioBytes);
        // clear resets only position and limit. The caller's bytes stay in place, and the buffer
        // is ready to be refilled.
        buffer.clear();

        return processPixels(mode, type, nioBytes, width, height);
    }

    /**
     * Staging array shared by both ByteBuffer-based overloads, reallocated only when the remaining
     * length changes.
     */
    private byte[] nioBytes;

    /**
     * The byte-array producer takes input and ignores buffer. Any other producer reads buffer and
     * ignores input. consumer is passed on as the output type.
     */
    public synchronized MHVideoFrame processPixels(int mode, int producer, int consumer, ByteBuffer buffer, byte[] input, int width, int height) {
        MHVideoFrame videoFrame = new MHVideoFrame();
        // The byte[] path goes straight to processPixels. The other path repeats the ByteBuffer
        // overload inline, including its null check and clear.
        if (producer == MHSDK.VIDEO_BUFFER_INPUT_TYPE_BYTE_ARRAY) {
            videoFrame = processPixels(mode, consumer, input, width, height);
        } else {
            if (buffer == null) {
                videoFrame.data = null;
                videoFrame.buffer = null;
                return videoFrame;
            }
            final int length = buffer.remaining();
            if (nioBytes == null || nioBytes.length != length) {
                nioBytes = new byte[length];
            }
            buffer.get(nioBytes);
            buffer.clear();
            videoFrame = processPixels(mode, consumer, nioBytes, width, height);
        }
        return videoFrame;
    }

    /**
     * Runs the engine at full size, with div 1.
     */
    public synchronized int render17(int texId, int width, int height) {
        return render17(texId, width, height, 1);
    }

    /**
     * Scales the working size by integer division. For example, 1280x720 with div 2 gives 640x360
     * for both program2 and the engine. The engine's FBO texture is returned without drawing it
     * back to full size.
     */
    public synchronized int render17(int texId, int width, int height, int div) {
        if (destroyed) {
            return texId;
        }
        ensureEngine();
        // The access check comes after ensureEngine, so the engine is created even when access is
        // denied. A denied call logs and returns the input texture unchanged.
        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return texId;
        }
        //开始运行
        engine.beginFrame();

        if (program1 == null) {
            program1 = new ProgramTexture2d().setMirror(true).init();
        }

        if (program2 == null) {
            program2 = new ProgramTexture2d().setMirror(true).init();
        }

        int textId2 = program2.getTexId(texId, width / div, height / div);
        int fboTexId = engine.renderBeautyTexture(textId2, width / div, height / div, true);

        engine.endFrame();


        return fboTexId;
    }

    /**
     * Sets a horizontal flip rotation mode on the engine on every call, before beginFrame, then
     * has the engine render texId directly and returns its FBO texture.
     */
    public synchronized int render2(int texId, int width, int height) {
        if (destroyed) {
            return texId;
        }
        ensureEngine();
        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return texId;
        }
        //水平翻转
        engine.setRotationMode(GlUtils.RotationMode.kMHGPUImageFlipHorizontal);
        //开始运行
        engine.beginFrame();

        if (program1 == null) {
            program1 = new ProgramTexture2d().init();
        }

        int texStickerId = program1.getTexId(texId, width, height);
        int fboTexId = engine.renderTexture(texId, width, height, true);

        engine.endFrame();

        return fboTexId;
    }

    /**
     * Flips the input vertically, beautifies it, then flips it again so the output keeps the
     * input's orientation.
     */
    public synchronized int render3(int texId, int width, int height) {
        if (destroyed) {
            return texId;
        }

        ensureEngine();

        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return texId;
        }

        // One-time setup. The flip filter's framebuffer keeps the size of the first call, while
        // the engine step below uses each call's own width and height parameters.
        if (!frameInitialized) {
            this.width = width;
            this.height = height;
            flipFilter = new GLImageVertFlipFilter(context);
            flipFilter.onInputSizeChanged(width, height);
            flipFilter.onDisplaySizeChanged(width, height);
            flipFilter.initFrameBuffer(width, height);
            cubeBuffer = BufferUtils.toFloatBuffer(TextureRotationUtils.CubeVertices);
            textureBuffer = BufferUtils.toFloatBuffer(TextureRotationUtils.TextureVertices);
            frameInitialized = true;
        }

        //翻转操作, 倒立视频
        int vertFlipTexId = flipFilter.drawFrameBuffer(texId, cubeBuffer, textureBuffer);
        //美颜操作 开始运行
        engine.beginFrame();
        //FBO
        vertFlipTexId = engine.renderTexture(vertFlipTexId, width, height, true);
        //内部渲染完成
        engine.endFrame();
        //重新绘制
        vertFlipTexId = flipFilter.drawFrameBuffer(vertFlipTexId, cubeBuffer, textureBuffer);
        //返回美化后的纹理
        return vertFlipTexId;
    }

    /**
     * Returns 0 instead of the input id when destroyed or denied. Example: a 1280x720 OES frame
     * goes to program1 at 720x1280 with angle 90, then to the engine at that size, then to
     * program2 back at 1280x720.
     */
    public synchronized int render4(int texId, int width, int height) {
        if (destroyed) {
            return 0;
        }
        ensureEngine();
        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return 0;
        }
        //开始运行
        engine.beginFrame();

        if (oesProgram == null) {
            oesProgram = new ProgramTextureOES();
        }

        if (program1 == null) {
            program1 = new ProgramTexture2d().setAngle(90).init();
        }

        if (program2 == null) {
            program2 = new ProgramTexture2d().setAngle(90).init();
        }

        int oesTexId = oesProgram.getTexId(texId, width, height);

        int frMaskTexId = program1.getTexId(oesTexId, height, width);
        int fboTexId = engine.renderTexture(frMaskTexId, height, width, true);
        int frBeautyTexId = program2.getTexId(fboTexId, width, height);

        engine.endFrame();

        return frBeautyTexId;
    }

    /**
     * Like the three-argument render4, but scaled by div and with program3 on the input side.
     * Example: 1280x720 with div 2 converts OES at 1280x720, rotates into 360x640 for the engine,
     * and returns 640x360.
     */
    public synchronized int render4(int texId, int width, int height, int angle, int div) {
        if (destroyed) {
            return 0;
        }
        ensureEngine();
        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return 0;
        }
        int width1 = width / div;
        int height1 = height / div;
        //开始运行
        engine.beginFrame();

        if (oesProgram == null) {
            oesProgram = new ProgramTextureOES();
        }

        if (program1 == null) {
            program1 = new ProgramTexture2d().setAngle(90).init();
        }

        if (program2 == null) {
            program2 = new ProgramTexture2d().setAngle(90).init();
        }

        if (program3 == null) {
            program3 = new ProgramTexture2d().setAngle(90).init();
        }

        int oesTexId = oesProgram.getTexId(texId, width, height);

        int frMaskTexId = program3.getTexId(oesTexId, height1, width1);
        int fboTexId = engine.renderBeautyTexture(frMaskTexId, height1, width1, true);
        int frBeautyTexId = program2.getTexId(fboTexId, width1, height1);

        engine.endFrame();

        return frBeautyTexId;
    }

    /**
     * Follows the same OES, program1, engine, program2 path as render4(texId, width, height),
     * using renderTexture.
     */
    public synchronized int render4(int texId, int width, int height, byte[] data) {
        if (destroyed) {
            return 0;
        }

        ensureEngine();

        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return 0;
        }

        //开始运行
        engine.beginFrame();

        if (oesProgram == null) {
            oesProgram = new ProgramTextureOES();
        }

        if (program1 == null) {
            program1 = new ProgramTexture2d().setAngle(90).init();
        }

        if (program2 == null) {
            program2 = new ProgramTexture2d().setAngle(90).init();
        }

        int oesTexId = oesProgram.getTexId(texId, width, height);

        int frMaskTexId = program1.getTexId(oesTexId, height, width);
        int fboTexId = engine.renderTexture(frMaskTexId, height, width, true);
        int frBeautyTexId = program2.getTexId(fboTexId, width, height);

        engine.endFrame();

        return frBeautyTexId;
    }

    /**
     * Rotates the input by 270 into the swapped size, beautifies it there, then rotates by 90 back
     * to width x height. These angles apply only if this variant is the one that creates program1
     * and program2.
     */
    public synchronized int render18(int texId, int width, int height) {
        if (destroyed) {
            return texId;
        }
        ensureEngine();
        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return texId;
        }
        //开始运行
        engine.beginFrame();

        if (program1 == null) {
            program1 = new ProgramTexture2d().setAngle(270).init();
        }

        if (program2 == null) {
            program2 = new ProgramTexture2d().setAngle(90).init();
        }

        int textId2 = program1.getTexId(texId, height, width);
        int fboTexId = engine.renderBeautyTexture(textId2, height, width, true);
        int textId3 = program2.getTexId(fboTexId, width, height);

        engine.endFrame();

        return textId3;
    }

    /**
     * setDirectMode(true) runs on every call and before the access check, so it is applied even
     * when the call returns early.
     */
    public synchronized int render6(int textId, int width, int height) {
        if (destroyed) {
            return textId;
        }
        ensureEngine();
        engine.setDirectMode(true);

        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return textId;
        }
        engine.beginFrame();

        if (program1 == null) {
            program1 = new ProgramTexture2d().init();
        }
        int fboTexId = engine.renderTexture(textId, width, height, true);

        engine.endFrame();

        return fboTexId;
    }

    /**
     * 先旋转180度，处理后再旋转回来
     */
    public synchronized int render7(int texId, int width, int height) {
        // program3 and program4 are the same fields used by render4 with div, render11 and
        // render13, so whichever runs first sets their angle.
        if (program3 == null) {
            program3 = new ProgramTexture2d().setAngle(180).init();
        }
        if (program4 == null) {
            program4 = new ProgramTexture2d().setAngle(180).init();
        }
        int textId2 = program3.getTexId(texId, width, height);
        // render18 handles the destroyed and access checks. If it returns early, its input comes
        // back and program4 still rotates that texture.
        int fboTexId = render18(textId2, width, height);
        int textId3 = program4.getTexId(fboTexId, width, height);
        return textId3;
    }

    /**
     * Rotates by 90 into the swapped size, runs renderTexture, and rotates by 90 again at width x
     * height.
     */
    public synchronized int render8(int texId, int width, int height) {
        if (destroyed) {
            return texId;
        }
        ensureEngine();

        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return texId;
        }
        //开始运行
        engine.beginFrame();

        if (program1 == null) {
            program1 = new ProgramTexture2d().setAngle(90).init();
        }

        if (program2 == null) {
            program2 = new ProgramTexture2d().setAngle(90).init();
        }

        int textId2 = program1.getTexId(texId, height, width);
        int fboTexId = engine.renderTexture(textId2, height, width, true);
        int textId3 = program2.getTexId(fboTexId, width, height);

        engine.endFrame();

        return textId3;
    }

    /**
     * A single engine pass at the given size, with no rotation around it.
     */
    public synchronized int render9(int textId, int width, int height) {
        if (destroyed) {
            return textId;
        }
        ensureEngine();

        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return textId;
        }
        //开始运行
        engine.beginFrame();

        if (program1 == null) {
            program1 = new ProgramTexture2d().init();
        }

        int fboTexId = engine.renderTexture(textId, width, height, true);


        engine.endFrame();

        return fboTexId;
    }

    /**
     * OES input is rotated by 90 into the swapped size for the engine, then drawn back at width x
     * height through program2, which was built mirrored.
     */
    public synchronized int render10(int texId, int width, int height) {
        if (destroyed) {
            return 0;
        }
        ensureEngine();

        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return 0;
        }
        //开始运行
        engine.beginFrame();

        if (oesProgram == null) {
            oesProgram = new ProgramTextureOES();
        }

        if (program1 == null) {
            program1 = new ProgramTexture2d().setAngle(90).init();
        }

        if (program2 == null) {
            program2 = new ProgramTexture2d().setMirror(true).init();
        }

        int oesTexId = oesProgram.getTexId(texId, width, height);

        int frMaskTexId = program1.getTexId(oesTexId, height, width);
        int fboTexId = engine.renderTexture(frMaskTexId, height, width, true);

        int frBeautyTexId = program2.getTexId(fboTexId, width, height);

        engine.endFrame();

        return frBeautyTexId;
    }

    /**
     * Same layout as render10, but uses program3 with 270 and mirror2 on the input side and
     * program4 mirrored on the output side.
     */
    public synchronized int render11(int texId, int width, int height) {
        if (destroyed) {
            return 0;
        }
        ensureEngine();

        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return 0;
        }
        //开始运行
        engine.beginFrame();

        if (oesProgram == null) {
            oesProgram = new ProgramTextureOES();
        }

        if (program3 == null) {
            program3 = new ProgramTexture2d().setAngle(270).setMirror2(true).init();
        }

        if (program4 == null) {
            program4 = new ProgramTexture2d().setMirror(true).init();
        }

        int oesTexId = oesProgram.getTexId(texId, width, height);

        int frMaskTexId = program3.getTexId(oesTexId, height, width);
        int fboTexId = engine.renderTexture(frMaskTexId, height, width, true);

        int frBeautyTexId = program4.getTexId(fboTexId, width, height);

        engine.endFrame();

        return frBeautyTexId;
    }

    /**
     * Defaults to div 2 and div2 1.
     */
    public synchronized int render12(int textId, int width, int height) {
        return render12(textId, width, height, 2, 1);
    }

    /**
     * Returns the engine's FBO texture at the aligned size, divided by div2, without drawing it
     * back to the original size.
     */
    public synchronized int render12(int textId, int width, int height, int div, int div2) {

        // 按128字节对齐
        int outHeight = (height * 4 + 127) & ~127;
        outHeight /= 4;
        int outWidth = (width * 4 + 127) & ~127;
        outWidth /= 4;

        // The aligned size is computed before this check, but a destroyed or denied call returns
        // the input texture id and ignores that size.
        if (destroyed) {
            return textId;
        }
        ensureEngine();

        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return textId;
        }
        //开始运行
        engine.beginFrame();

        if (program1 == null) {
            program1 = new ProgramTexture2d().setMirror(true).init();
        }

        if (program2 == null) {
            program2 = new ProgramTexture2d().setMirror(true).init();
        }

        int textId2 = program2.getTexId(textId, outWidth / div2, outHeight / div2);
        int fboTexId = engine.renderBeautyTexture(textId2, outWidth / div2, outHeight / div2, false);

        engine.endFrame();

        return fboTexId;
    }

    /**
     * Rotates by 180, runs render12, then draws the result at width x height rotated by 180 again.
     * This brings the aligned output back to the requested size.
     */
    public synchronized int render13(int textId, int width, int height, int div, int div2) {
        if (program3 == null) {
            program3 = new ProgramTexture2d().setAngle(180).init();
        }
        if (program4 == null) {
            program4 = new ProgramTexture2d().setAngle(180).init();
        }
        int textId2 = program3.getTexId(textId, width, height);
        int fboTexId = render12(textId2, width, height, div, div2);
        int textId3 = program4.getTexId(fboTexId, width, height);
        return textId3;
    }

    /**
     * A single engine pass at the given size. The texture is returned as the engine produced it.
     */
    public synchronized int render14(int texId, int width, int height) {
        if (destroyed) {
            return texId;
        }
        ensureEngine();
        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return texId;
        }
        //开始运行
        engine.beginFrame();

        if (program1 == null) {
            program1 = new ProgramTexture2d().setMirror(true).init();
        }

        int fboTexId = engine.renderTexture(texId, width, height, true);

        engine.endFrame();
        return fboTexId;
    }

    /**
     * Converts OES input, rotates it into the swapped size, beautifies it through render12 with
     * the swapped width and height, then rotates it back to width x height through program2.
     */
    public synchronized int render14(byte[] data, int texId, int width, int height, int rotation, float[] stMatrix, float[] mtx, long timestamp) {
        if (destroyed) {
            return texId;
        }
        ensureEngine();

        engine.beginFrame();

        if (oesProgram == null) {
            oesProgram = new ProgramTextureOES();
        }

        int texIdOes = oesProgram.getTexId(texId, width, height);

        // Only rotation 90 turns on mirroring. Example: rotation 90 gives angle 270 with both
        // mirror flags set, and rotation 0 gives angle 360 with none.
        boolean flip2 = rotation == 90;

        if (program1 == null) {
            // These programs are built only when program1 is null, so the rotation of later calls
            // does not change them.
            program1 = new ProgramTexture2d().setAngle(360 - rotation).setMirror2(flip2).init();
            program2 = new ProgramTexture2d().setAngle(360 - rotation).setMirror(flip2).init();
        }

        // render12 runs its own destroyed and access checks. If it returns early, the rotated
        // input texture passes straight to program2.
        int textId2 = render12(program1.getTexId(texIdOes, height, width), height, width, 2, 1);

        long timeMs = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            timeMs = SystemClock.elapsedRealtime();
        } else {
            timeMs = TimeUnit.MILLISECONDS.toMillis(SystemClock.elapsedRealtime());
        }

        int textId3 = program2.getTexId(textId2, width, height);

        engine.endFrame();

        return textId3;
    }

    /**
     * Same rotate, process and rotate-back path as render8, with 90 degrees on both sides.
     */
    public synchronized int render15(int textId, int width, int height) {
        if (destroyed) {
            return textId;
        }
        ensureEngine();

        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return textId;
        }
        //开始运行
        engine.beginFrame();

        if (program1 == null) {
            program1 = new ProgramTexture2d().setAngle(90).init();
        }

        if (program2 == null) {
            program2 = new ProgramTexture2d().setAngle(90).init();
        }

        int textId2 = program1.getTexId(textId, height, width);
        int fboTexId = engine.renderTexture(textId2, height, width, true);
        int textId3 = program2.getTexId(fboTexId, width, height);

        engine.endFrame();

        return textId3;
    }

    /**
     * Starts at 0, so a first call with rotation 0 keeps whatever programs already exist, and any
     * other first rotation rebuilds them.
     */
    private int lastAngle;

    /**
     * Like render4, but the programs follow the rotation given on each call. Example: rotation 90
     * gives angle 270 with mirroring on, and the engine works at height x width.
     */
    public synchronized int render16(int texId, int width, int height, int rotation) {
        if (destroyed) {
            return 0;
        }
        ensureEngine();

        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return 0;
        }

        //开始运行
        engine.beginFrame();

        if (oesProgram == null) {
            oesProgram = new ProgramTextureOES();
        }

        int rotation1 = 360 - rotation;
        boolean flip2 = rotation == 90;

        // 角度变化时重新创建
        if (rotation != lastAngle) {
            // The old programs are destroyed before the fields are nulled, so their GL resources
            // are freed on this thread before the new programs are built.
            if (program1 != null) {
                program1.destroy();
            }
            if (program2 != null) {
                program2.destroy();
            }
            program1 = null;
            program2 = null;
        }

        if (program1 == null) {
            program1 = new ProgramTexture2d().setAngle(rotation1).setMirror2(flip2).init();
        }

        if (program2 == null) {
            program2 = new ProgramTexture2d().setAngle(rotation1).setMirror(flip2).init();
        }

        // Recorded after the rebuild, so the next call with the same rotation reuses the programs.
        lastAngle = rotation;

        int oesTexId = oesProgram.getTexId(texId, width, height);

        int frMaskTexId = program1.getTexId(oesTexId, height, width);
        int fboTexId = engine.renderBeautyTexture(frMaskTexId, height, width, true);

        int frBeautyTexId = program2.getTexId(fboTexId, width, height);

        engine.endFrame();

        return frBeautyTexId;
    }

    /**
     * Hands the caller's array straight to the engine with no copy, unlike processPixels, so any
     * change the engine makes happens in that array.
     */
    public void processWithNV21Data(byte[] data, int width, int height) {
        if (destroyed) {
            return;
        }
        ensureEngine();
        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return;
        }
        //开始运行
        engine.beginFrame();
        engine.processNV21(data, width, height);
        engine.endFrame();
    }

    /**
     * Same checks and frame bracketing as the NV21 version, with processI420.
     */
    public void processWithI420Data(byte[] data, int width, int height) {
        if (destroyed) {
            return;
        }
        ensureEngine();
        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return;
        }
        //开始运行
        engine.beginFrame();
        engine.processI420(data, width, height);
        engine.endFrame();
    }

    /**
     * Same checks and frame bracketing as the NV21 version, with processRGBA.
     */
    public void processWithRGBAData(byte[] data, int width, int height) {
        if (destroyed) {
            return;
        }
        ensureEngine();
        if (!VerifyManager.getInstance().isAccess()) {
            LogManager.getInstance().writeData("MHBeautyManager_render=VerifyManager.isAccess() = false");
            return;
        }
        //开始运行
        engine.beginFrame();
        engine.processRGBA(data, width, height);
        engine.endFrame();
    }

    /**
     * 释放
     */
    public void destroy() {
        // A second call returns at once, so the release steps below run at most once per instance.
        if (destroyed) {
            return;
        }
        // Set first, so frame calls that start from here on return early instead of touching an
        // engine that is being released.
        destroyed = true;
        //取消请求
        NetworkManager.getInstance().cancel("getTieZhiList");
        // This is the tag downloadSticker uses, so an in-flight sticker download is cancelled as
        // well.
        NetworkManager.getInstance().cancel("downloadTieZhi");
        //取消线程内的任务
        if (handler != null) {
            // Drops pending setter runnables before the engine is nulled, so none of them reaches
            // the released engine.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        if (engine != null) {
            engine.release();
            engine = null;
        }
        // The cached values are reset along with the engine.
        skinWhiting = 0;
        skinSmooth = 0;
        skinTenderness = 0;
        brightness = 0;
        filterBitmap = null;

        stateListener = null;
        //销毁线程
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (handlerThread != null) {
            handlerThread.interrupt();
            // quit stops the looper. The handler was already nulled above, so setters can no
            // longer post to it.
            handlerThread.quit();
        }

        // Program teardown happens on the thread that calls destroy, so GL resources are released
        // here rather than on the render thread.
        if (program1 != null) {
            program1.destroy();
        }
        if (program2 != null) {
            program2.destroy();
        }

        if (program3 != null) {
            program3.destroy();
        }
        if (program4 != null) {
            program4.destroy();
        }

        handlerThread = null;
        context = null;
        // Closes the log file that the constructor opened.
        LogManager.getInstance().closeFile();
    }

    /**
     * Must be set before the first frame call to receive onEngineReady, which fires once per
     * engine initialisation.
     */
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Single callback, fired synchronously from applyEngineParams on the thread that made the
     * first frame call.
     */
    public interface StateListener {
        void onEngineReady();
    }

    /**
     * Cache entry for one sticker. url feeds the download, and dirName sets the unzip folder and
     * the config.json path check.
     */
    private static class TieZhiInfo {
        private String id;
        private String url;
        private String dirName;
        private int version;

        public TieZhiInfo(String id, String url, String dirName, int version) {
            this.id = id;
            this.url = url;
            this.dirName = dirName;
            this.version = version;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDirName() {
            return dirName;
        }

        public void setDirName(String dirName) {
            this.dirName = dirName;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }
}
