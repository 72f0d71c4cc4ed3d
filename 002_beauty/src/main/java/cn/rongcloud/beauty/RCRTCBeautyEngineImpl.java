/*
 * Applies face beautification and color filters to RTC video frames through an MHBeautyManager,
 * handed out as one lazily created process-wide instance. init builds the manager under initLock
 * and pushes the stored filter and beauty levels into it, while unInit destroys it and resets
 * state. processFrame runs per frame: it skips unsupported frame types, and frames where beauty is
 * off and no filter is chosen, then, holding initLock, replaces the frame's byte data or texture
 * with the manager's output. The setters always record the new value but forward it to the manager
 * only while initialized.
 */
package cn.rongcloud.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.rongcloud.rtc.api.stream.RCRTCVideoFrameType;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.plugin.FaceBeautifierPlugin;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.ReportUtil.TAG;

import com.tormeria.beautylibrary.MHSDK;
import com.tormeria.beautylibrary.bean.MHVideoFrame;
import com.tormeria.beautylibrary.manager.MHBeautyManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class RCRTCBeautyEngineImpl extends RCRTCBeautyEngine implements FaceBeautifierPlugin {

    /**
     * Set true only after beautyManager exists and cleared in unInit; volatile so reset() can read
     * it without the lock, while processFrame and the setters check it under initLock.
     */
    private volatile boolean initFlag = false;
    private MHBeautyManager beautyManager = null;
    private Context context;

    /**
     * Levels that updateBeautyOption pushes to the manager; init replaces this with defaults, so
     * an option set before init is not kept.
     */
    private RCRTCBeautyOption currentBeautyOption = new RCRTCBeautyOption(WHITENESS_LEVEL, SMOOTH_LEVEL, RUDDY_LEVEL, BRIGHT_LEVEL);
    private RCRTCBeautyFilter currentFilter = RCRTCBeautyFilter.NONE;
    // is beauty enable
    private AtomicBoolean enableBeauty = new AtomicBoolean(true);
    /**
     * Remembers whether the previous frame type was supported, so processFrame reports an
     * unsupported type once per run of unsupported frames rather than for every frame.
     */
    private boolean typeSupport = true;// 默认支持

    private static final int WHITENESS_LEVEL = 0;//默认美白级别
    private static final int SMOOTH_LEVEL = 0;//默认磨皮级别
    /**
     * Level 5 becomes brightness 50 in updateBeautyOption, which multiplies this level by 10.
     */
    private static final int BRIGHT_LEVEL = 5;//默认亮度级别
    private static final int RUDDY_LEVEL = 0;//默认红润级别

    /**
     * Holder idiom: the JVM builds the single engine lazily and thread-safely the first time
     * create() touches this class.
     */
    static class InstanceHolder {
        static RCRTCBeautyEngine engine = new RCRTCBeautyEngineImpl();
    }

    public static RCRTCBeautyEngine create() {
        return InstanceHolder.engine;
    }

    @Override
    public void init(Context context) {
        ReportUtil.appTask(TAG.FACE_BEAUTY_INIT, " sdk version|beauty_sdk", BuildVersion.SDK_VERSION, MHSDK.getSDKVersion());
        currentBeautyOption = new RCRTCBeautyOption(WHITENESS_LEVEL, SMOOTH_LEVEL, RUDDY_LEVEL, BRIGHT_LEVEL);
        currentFilter = RCRTCBeautyFilter.NONE;
        this.context = context;
        // Manager creation and initFlag are set together under the lock so processFrame never sees
        // initFlag true with a null manager.
        synchronized (initLock) {
            beautyManager = new MHBeautyManager(context, true);
            initFlag = true;
        }
        // Both calls use beautyManager outside the lock, so they must come after its creation
        // above.
        updateFilter();
        updateBeautyOption();
        ReportUtil.appRes(TAG.FACE_BEAUTY_INIT, "", "");
    }

    @Override
    public void start() {
    }

    @Override
    public void processFrame(RCRTCVideoFrame videoFrame, RCRTCVideoFrameType videoFrameType, int cameraId) {

        boolean isSupportType = isSupportType(videoFrameType);
        // Example: after an I420 frame, a frame of an unsupported type logs the report and returns
        // here; further unsupported frames return silently at the check below until a supported
        // frame sets typeSupport back to true.
        if (!isSupportType && typeSupport) {
            typeSupport = false;
            ReportUtil.libStatus(TAG.FACE_BEAUTY_SUPPORT, "beauty support| for type", isSupportType, videoFrameType.name());
            return;
        }
        if (isSupportType) {
            typeSupport = true;
        }
        if (!isSupportType) return;
        // Frames are left untouched only when beauty is disabled and the filter is NONE; a chosen
        // filter alone is enough to process the frame.
        if (!(enableBeauty.get() || currentFilter != RCRTCBeautyFilter.NONE)) {
            return;
        }

        synchronized (initLock) {
            if (!initFlag) return;
            int cameraType = convertMHType(videoFrameType);
            // Byte buffer formats get the manager's output array in place of their data; width,
            // height and frame type stay as they were.
            if (cameraType == MHSDK.VIDEO_PIXEL_FORMAT_NV21 || cameraType == MHSDK.VIDEO_PIXEL_FORMAT_I420 || cameraType == MHSDK.VIDEO_PIXEL_FORMAT_RGBA) {
                MHVideoFrame dstFrame = beautyManager.processPixels(cameraType, MHSDK.VIDEO_BUFFER_OUTPUT_TYPE_BYTE_ARRAY, videoFrame.getData(), videoFrame.getWidth(), videoFrame.getHeight());
                videoFrame.setData(dstFrame.data);
            } else if (cameraType == MHSDK.VIDEO_PIXEL_FORMAT_TEXTURE_2D || cameraType == MHSDK.VIDEO_PIXEL_FORMAT_TEXTURE_EXTERNAL_OES) {
                MHVideoFrame dstFrame = beautyManager.render(cameraType, videoFrame.getTextureId(), videoFrame.getWidth(), videoFrame.getHeight(), videoFrame.getTransformMatrix());
                videoFrame.setTextureId(dstFrame.textureId);
                videoFrame.setTextureType(RCRTCVideoFrame.Type.RGB);
            }
        }
    }

    /**
     * Maps each supported frame type to the matching MH pixel format constant, and any other type
     * to -1, which matches neither branch in processFrame.
     */
    private int convertMHType(RCRTCVideoFrameType rcrtcType) {
        int type;
        switch (rcrtcType) {
            case NV21:
                type = MHSDK.VIDEO_PIXEL_FORMAT_NV21;
                break;
            case RGBA:
                type = MHSDK.VIDEO_PIXEL_FORMAT_RGBA;
                break;
            case TEXTURE2D:
                type = MHSDK.VIDEO_PIXEL_FORMAT_TEXTURE_2D;
                break;
            case I420:
                type = MHSDK.VIDEO_PIXEL_FORMAT_I420;
                break;
            case OES:
                type = MHSDK.VIDEO_PIXEL_FORMAT_TEXTURE_EXTERNAL_OES;
                break;
            default:
                type = -1;
                break;
        }
        return type;
    }

    /**
     * Lists the same types convertMHType maps; a type accepted here but not mapped there would
     * pass this check yet never be processed.
     */
    private boolean isSupportType(RCRTCVideoFrameType type) {
        switch (type) {
            case I420:
            case NV21:
            case RGBA:
            case TEXTURE2D:
            case OES:
                return true;
        }
        return false;
    }

    @Override
    public void stop() {

    }

    /**
     * Guards beautyManager and initFlag across init, unInit, processFrame and both setters.
     */
    private final Object initLock = new Object();

    @Override
    public void unInit() {
        ReportUtil.appTask(TAG.FACE_BEAUTY_UNINIT, "unInit");
        synchronized (initLock) {
            if (beautyManager != null) {
                beautyManager.destroy();
                beautyManager = null;
            }
            // reset() acts only while initFlag is true, so it must run before initFlag is cleared;
            // it restores default levels, sets the filter to NONE and disables beauty.
            reset();
            initFlag = false;
        }
        ReportUtil.appRes(TAG.FACE_BEAUTY_UNINIT, "unInit");
    }

    @Override
    public boolean setBeautyOption(boolean enableBeauty, RCRTCBeautyOption option) {
        ReportUtil.appTask(TAG.FACE_BEAUTY_SET_BEAUTY_OPTION, "enable|option", enableBeauty, option);
        // Stored even when not initialized, though a later init overwrites it with defaults.
        currentBeautyOption = option;
        synchronized (initLock) {
            // The enable flag changes only while initialized; otherwise the call logs an error and
            // still returns true.
            if (initFlag && beautyManager != null) {
                this.enableBeauty.set(enableBeauty);
            } else {
                ReportUtil.appError(TAG.FACE_BEAUTY_SET_BEAUTY_OPTION, "state_flag|beautyManager", initFlag, beautyManager);
                return true;
            }
            updateBeautyOption();
        }
        ReportUtil.appRes(TAG.FACE_BEAUTY_SET_BEAUTY_OPTION, "setBeautyOption", "");
        return true;
    }

    @Override
    public boolean setBeautyFilter(RCRTCBeautyFilter filter) {
        ReportUtil.appTask(TAG.FACE_BEAUTY_SET_BEAUTY_FILTER, "filter", filter.name());
        currentFilter = filter;
        synchronized (initLock) {
            // The empty branch means only the failure case acts: it logs and returns true without
            // calling updateFilter.
            if (initFlag && beautyManager != null) {
            } else {
                ReportUtil.appError(TAG.FACE_BEAUTY_SET_BEAUTY_FILTER, "state_flag|beautyManager", initFlag, beautyManager);
                return true;
            }
            updateFilter();
        }
        ReportUtil.appRes(TAG.FACE_BEAUTY_SET_BEAUTY_FILTER, "setBeautyFilter", "");
        return true;
    }

    @Override
    public String getVersion() {
        return BuildVersion.SDK_VERSION;
    }

    @Override
    public RCRTCBeautyFilter getCurrentFilter() {
        return currentFilter;
    }

    /**
     * 获取本地滤镜的bitmap数据
     *
     * @param resId 对应的滤镜资源id
     * @return bitmap数据
     */
    private Bitmap getLookupBitmap(int resId) {
        // Returns null before init has set context; decodeResource can also return null when the
        // resource cannot be decoded.
        if (context == null || context.getResources() == null) return null;
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    @Override
    public void reset() {
        // Before init this does nothing; when it runs it changes only the stored values and does
        // not push them to the manager.
        if (initFlag) {
            currentBeautyOption.setRuddyLevel(RUDDY_LEVEL);
            currentBeautyOption.setBrightLevel(BRIGHT_LEVEL);
            currentBeautyOption.setSmoothLevel(SMOOTH_LEVEL);
            currentBeautyOption.setWhitenessLevel(WHITENESS_LEVEL);
            currentFilter = RCRTCBeautyFilter.NONE;
            enableBeauty.set(false);
        }
    }

    @Override
    public RCRTCBeautyOption getCurrentBeautyOption() {
        return currentBeautyOption;
    }

    private void updateFilter() {
        Bitmap bitmap = null;
        // Any filter without a case here leaves bitmap null, and that null is passed to setFilter
        // unchanged.
        switch (currentFilter) {
            case NONE:
                bitmap = getLookupBitmap(R.mipmap.filter_fennen);
                break;
            case ROMANTIC:
                bitmap = getLookupBitmap(R.mipmap.filter_weimei);
                break;
            case ESTHETIC:
                bitmap = getLookupBitmap(R.mipmap.filter_qingxin);
                break;
            case FRESH:
                bitmap = getLookupBitmap(R.mipmap.filter_langman);
                break;
        }
        // Needs beautyManager to be non-null; it is called from init after creation and from
        // setBeautyFilter only after checking initFlag and the manager.
        beautyManager.setFilter(bitmap);
    }

    private void updateBeautyOption() {
        // Only brightness is scaled, by 10; the smooth, whiteness and ruddy levels are passed as
        // they are.
        beautyManager.setBrightness(currentBeautyOption.getBrightLevel() * 10);
        beautyManager.setSkinSmooth(currentBeautyOption.getSmoothLevel());
        beautyManager.setSkinWhiting(currentBeautyOption.getWhitenessLevel());
        beautyManager.setSkinTenderness(currentBeautyOption.getRuddyLevel());
    }

}
