/*
 * A single shared engine that applies beauty effects and colour filters to video frames through an
 * MHBeautyManager. init creates the manager and raises initFlag. setBeautyOption and
 * setBeautyFilter pass settings to the manager only while that flag is set. processFrame records
 * whether the latest frame type is supported, and when beauty is enabled it swaps in the rendered
 * texture. The setters also refuse to act while that recorded type is unsupported. unInit destroys
 * the manager and restores the defaults.
 */
package cn.rongcloud.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.plugin.FaceBeautifierPlugin;
import cn.rongcloud.rtc.utils.ReportUtil;

import com.tormeria.beautylibrary.MHSDK;
import com.tormeria.beautylibrary.manager.MHBeautyManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class RCRTCBeautyEngineImpl extends RCRTCBeautyEngine implements FaceBeautifierPlugin {

  /**
   * The holder defers building the single instance until create() first reads it. JVM class
   * initialisation builds it exactly once.
   */
  static class InstanceHolder {
    static RCRTCBeautyEngine engine = new RCRTCBeautyEngineImpl();
  }

  /**
   * Every call returns the same object, so init and unInit state is shared by all callers.
   */
  public static RCRTCBeautyEngine create() {
    return InstanceHolder.engine;
  }

  /**
   * Written by init and unInit and read by the setters and reset. volatile makes a write visible
   * to reads on other threads.
   */
  private volatile boolean initFlag = false;

  private MHBeautyManager beautyManager = null;
  private Context context;

  // default beauty options
  private RCRTCBeautyOption currentBeautyOption =
      new RCRTCBeautyOption(WHITENESS_LEVEL, SMOOTH_LEVEL, RUDDY_LEVEL, BRIGHT_LEVEL);

  // default filter
  private RCRTCBeautyFilter currentFilter = RCRTCBeautyFilter.NONE;

  private AtomicBoolean enableBeauty = new AtomicBoolean(false);
  /**
   * Starts true so the setters work before the first frame arrives. After that it mirrors the type
   * of the most recent frame.
   */
  private AtomicBoolean supportType = new AtomicBoolean(true);
  private static final String TAG = "RCRTCBeautyEngineImpl";

  public void init(Context context) {

    ReportUtil.appTask(
        ReportUtil.TAG.FACE_BEAUTY_INIT,
        " sdk version|beauty_sdk",
        new Object[] {BuildVersion.SDK_VERSION, MHSDK.getSDKVersion()});

    // Defaults are restored on each init, so a re-init starts from whitening 0, smoothing 0, ruddy
    // 0 and brightness 5.
    currentBeautyOption = new RCRTCBeautyOption(WHITENESS_LEVEL, SMOOTH_LEVEL, RUDDY_LEVEL, BRIGHT_LEVEL);
    currentFilter = RCRTCBeautyFilter.NONE;
    this.context = context;
    beautyManager = new MHBeautyManager(context, true);
    initFlag = true;

    ReportUtil.appRes(ReportUtil.TAG.FACE_BEAUTY_INIT, "", new Object[] {""});
  }

  public void start() {
    // reserve
  }

  public void processFrame(
      RCRTCVideoFrame frame, FaceBeautifierPlugin.FrameType type, int cameraId) {
    boolean mySupportType = isSupportType(type);
    // Only a change in support is reported, so a run of frames of the same type logs once.
    if (supportType.get() != mySupportType) {
      supportType.set(mySupportType);
      ReportUtil.libStatus(
          ReportUtil.TAG.FACE_BEAUTY_SUPPORT,
          "beauty support| for type",
          new Object[] {supportType.get(), type.name()});
    }
    // Frames of an unsupported type pass through unchanged.
    if (!supportType.get()) {
      return;
    }
    if (enableBeauty.get()) {
      // The texture id returned by the manager replaces the frame's own id.
      int textId = beautyManager.render17(frame.getTextureId(), frame.getWidth(), frame.getHeight());
      // 将渲染后的纹理id设置进frame
      frame.setTextureId(textId);
    }
  }

  /**
   * Only RGB returns true. Every other listed type, and any unlisted one, returns false.
   */
  private boolean isSupportType(FrameType type) {
    switch (type) {
      case RGB:
        return true;
      case TEXTURE_2D:
      case OES:
      case I420:
      case NV21:
      default:
        return false;
    }
  }

  public void stop() {
    // reserve
  }

  public void unInit() {
    ReportUtil.appTask(ReportUtil.TAG.FACE_BEAUTY_UNINIT, "unInit", new Object[] {});

    // The null check lets a repeated unInit skip destroy.
    if (beautyManager != null) {
      beautyManager.destroy();
      beautyManager = null;
    }

    // reset runs before initFlag is cleared because reset acts only while the flag is true.
    reset();
    initFlag = false;
    ReportUtil.appRes(ReportUtil.TAG.FACE_BEAUTY_UNINIT, "unInit");
  }

  @Override
  public boolean setBeautyOption(boolean enable, RCRTCBeautyOption option) {
    ReportUtil.appTask(ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_OPTION, "", new Object[] {""});

    if (initFlag && beautyManager != null) {

      // Refused while the latest frame type is unsupported, which leaves the enable flag and the
      // stored option unchanged.
      if (!supportType.get()) {
        return false;
      }
      enableBeauty.set(enable);

      // Stores the caller's object itself, so reset later mutates that same object.
      currentBeautyOption = option;

      // set BeautyManager parameter
      beautyManager.setBrightness(currentBeautyOption.getBrightLevel() * 10);
      // Only brightness is scaled: the default level 5 is sent as 50. The other three levels are
      // passed through unchanged.
      beautyManager.setSkinSmooth(currentBeautyOption.getSmoothLevel());
      beautyManager.setSkinWhiting(currentBeautyOption.getWhitenessLevel());
      beautyManager.setSkinTenderness(currentBeautyOption.getRuddyLevel());

      ReportUtil.appRes(
          ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_OPTION, "setBeautyOption", new Object[] {""});
      return true;
    } else {
      ReportUtil.appError(
          ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_OPTION,
          "state_flag|beautyManager",
          new Object[] {initFlag, beautyManager});
    }
    return false;
  }

  @Override
  public boolean setBeautyFilter(RCRTCBeautyFilter filter) {

    ReportUtil.appTask(ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_FILTER, "", new Object[] {""});

    if (initFlag && beautyManager != null) {

      if (!supportType.get()) {
        return false;
      }

      currentFilter = filter;

      // Each listed filter loads a lookup image. A filter not listed leaves bitmap null, and null
      // is then passed to setFilter.
      Bitmap bitmap = null;
      switch (filter) {
        case ESTHETIC:
          bitmap = getLookupBitmap( R.mipmap.filter_qingxin);
          break;
        case FRESH:
          bitmap = getLookupBitmap(R.mipmap.filter_langman);
          break;
        case ROMANTIC:
          bitmap = getLookupBitmap(R.mipmap.filter_weimei);
          break;
        case NONE:
          bitmap = getLookupBitmap(R.mipmap.filter_fennen);
          break;
        default:
          break;
      }
      beautyManager.setFilter(bitmap);

      ReportUtil.appRes(
          ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_FILTER, "setBeautyFilter", new Object[] {""});
      return true;
    } else {
      ReportUtil.appError(
          ReportUtil.TAG.FACE_BEAUTY_SET_BEAUTY_FILTER,
          "state_flag|beautyManager",
          new Object[] {initFlag, beautyManager});
    }
    return false;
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
   * Returns null when the context is unset or has no resources, or when the resource cannot be
   * decoded.
   */
  private Bitmap getLookupBitmap(int filterResId) {
    Bitmap lookup = null;
    if (context != null && context.getResources() != null) {
      lookup = BitmapFactory.decodeResource(context.getResources(), filterResId);
    }
    return lookup;
  }

  /**
   * These defaults are used by the field initialiser, init and reset.
   */
  private static final int WHITENESS_LEVEL = 0;
  private static final int SMOOTH_LEVEL = 0;
  private static final int RUDDY_LEVEL = 0;
  private static final int BRIGHT_LEVEL = 5;

  @Override
  public void reset() {
    // Does nothing before init. It changes the stored option in place and does not send the new
    // values to the manager.
    if(initFlag) {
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
    // Returns the live stored object, not a copy.
    return currentBeautyOption;
  }
}
