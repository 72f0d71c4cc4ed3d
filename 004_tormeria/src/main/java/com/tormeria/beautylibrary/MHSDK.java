/*
 * Public entry point of the beauty SDK: integer constants for sticker types, filters, watermark
 * corners, special effects, distorting-mirror effects and video frame formats, plus static calls
 * that hand work to SdkCore, MHBeautyManager, VerifyManager and LogManager. init stores the
 * context and app key in SdkCore, and every later call reads its state from that singleton. The
 * two list calls check the app key, send a POST, cache each returned sticker through
 * MHBeautyManager.cacheTieZhi keyed by its uptime, and then call the caller's callback.
 * isTieZhiDownloaded and downloadSticker take that same uptime string as their key.
 */
package com.tormeria.beautylibrary;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.tormeria.beautylibrary.manager.LogManager;
import com.tormeria.beautylibrary.manager.MHBeautyManager;
import com.tormeria.beautylibrary.manager.SharedPreferencesManager;
import com.tormeria.beautylibrary.manager.SdkCore;
import com.tormeria.beautylibrary.manager.VerifyManager;
import com.tormeria.beautylibrary.manager.RequestParamsBuilder;
import com.tormeria.beautylibrary.utils.SignUtils;
import com.tormeria.kalle.Kalle;
import com.tormeria.kalle.simple.SimpleCallback;
import com.tormeria.kalle.simple.SimpleResponse;
import com.tormeria.kalle.simple.cache.CacheMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class MHSDK {
    /**
     * 贴纸类型--基础贴纸
     */
    @Keep
    final static public int TIEZHI_BASIC_STICKER = 0;
    /**
     * 贴纸类型--高级贴纸
     */
    @Keep
    final static public int TIEZHI_PRO_STICKER = 1;
    /**
     * 贴纸类型--基础表情
     */
    @Keep
    final static public int TIEZHI_BASIC_MASK = 2;
    /**
     * 贴纸类型--高级表情
     */
    @Keep
    final static public int TIEZHI_PRO_MASK = 3;
    /**
     * 贴纸类型--礼物播放
     */
    @Keep
    final static public int TIEZHI_GIFT = 4;



    /**
     * 基础非滤镜，高级非滤镜，基础调色滤镜，高级调色滤镜
     */
    @Keep
    final static public int FILTER_NONE = 1000;

    /**
     * 基础滤镜-朗漫
     */
    @Keep
    final static public int FILTER_LANG_MAN = 1001;
    /**
     * 基础滤镜-清新
     */
    @Keep
    final static public int FILTER_QING_XIN = 1002;
    /**
     * 基础滤镜-唯美
     */
    @Keep
    final static public int FILTER_WEI_MEI = 1003;
    /**
     * 基础滤镜-粉嫩
     */
    @Keep
    final static public int FILTER_FEN_NEN = 1004;
    /**
     * 基础滤镜-怀旧
     */
    @Keep
    final static public int FILTER_HUAI_JIU = 1005;
    /**
     * 基础滤镜-清凉
     */
    @Keep
    final static public int FILTER_QING_LIANG = 1006;
    /**
     * 基础滤镜-蓝调
     */
    @Keep
    final static public int FILTER_LAN_DIAO = 1007;
    /**
     * 基础滤镜-日系
     */
    @Keep
    final static public int FILTER_RI_XI = 1008;
    /**
     * 基础滤镜-城市
     */
    @Keep
    final static public int FILTER_CHENG_SHI = 1009;
    /**
     * 基础滤镜-初恋
     */
    @Keep
    final static public int FILTER_CHU_LIAN = 1010;
    /**
     * 基础滤镜-初心
     */
    @Keep
    final static public int FILTER_CHU_XIN = 1011;
    /**
     * 基础滤镜-淡色
     */
    @Keep
    final static public int FILTER_DAN_SE = 1012;
    /**
     * 基础滤镜-法茶色
     */
    @Keep
    final static public int FILTER_FA_CHA_SE = 1013;
    /**
     * 基础滤镜-琥珀
     */
    @Keep
    final static public int FILTER_HU_PO = 1014;
    /**
     * 基础滤镜-美味
     */
    @Keep
    final static public int FILTER_MEI_WEI = 1015;
    /**
     * 基础滤镜-蜜桃粉
     */
    @Keep
    final static public int FILTER_MI_TAO_FEN = 1016;
    /**
     * 基础滤镜-奶茶
     */
    @Keep
    final static public int FILTER_NAI_CHA = 1017;
    /**
     * 基础滤镜-派丽德
     */
    @Keep
    final static public int FILTER_PAI_LI_DE = 1018;
    /**
     * 基础滤镜-乌托邦
     */
    @Keep
    final static public int FILTER_WU_TUO_BANG = 1019;
    /**
     * 基础滤镜-西柚
     */
    @Keep
    final static public int FILTER_XI_YOU = 1020;
    /**
     * 基础滤镜-日杂
     */
    @Keep
    final static public int FILTER_RI_ZA = 1021;

    /**
     * 高级滤镜-Pro
     */
    @Keep
    final static public int FILTER_PRO = 1100;
    /**
     * 高级滤镜-黑猫
     */
    @Keep
    final static public int FILTER_HEI_MAO = 1101;
    /**
     * 高级滤镜-黑白
     */
    @Keep
    final static public int FILTER_HEI_BAI = 1102;
    /**
     * 高级滤镜-布鲁克林
     */
    @Keep
    final static public int FILTER_BU_LU_KE_LIN = 1103;
    /**
     * 高级滤镜-平静
     */
    @Keep
    final static public int FILTER_PING_JING = 1104;
    /**
     * 高级滤镜-冷酷
     */
    @Keep
    final static public int FILTER_LENG_KU = 1105;
    /**
     * 高级滤镜-开文
     */
    @Keep
    final static public int FILTER_KAI_WEN = 1106;
    /**
     * 高级滤镜-恋爱
     */
    @Keep
    final static public int FILTER_LIAN_AI = 1107;
    /**
     * 高级滤镜-简报
     */
    @Keep
    final static public int FILTER_JIAN_BAO = 1108;



    //Logo水印

    /**
     * 无水印
     */
    @Keep
    final static public int WATER_NONE = 2000;
    /**
     * 左上角
     */
    @Keep
    final static public int WATER_TOP_LEFT = 2001;
    /**
     * 右上角
     */
    @Keep
    final static public int WATER_TOP_RIGHT = 2002;
    /**
     * 左下角
     */
    @Keep
    final static public int WATER_BOTTOM_LEFT= 2003;
    /**
     * 右下角
     */
    @Keep
    final static public int WATER_BOTTOM_RIGHT = 2004;



    /**
     * 特效类
     * 无特效
     */
    @Keep
    final static public int SPECIAL_NONE = 0;
    /**
     * 灵魂出窍
     */
    @Keep
    final static public int SPECIAL_LING_HUN = 1;
    /**
     * 抖动
     */
    @Keep
    final static public int SPECIAL_DOU_DONG = 2;
    /**
     * 闪白
     */
    @Keep
    final static public int SPECIAL_SHAN_BAI = 3;
    /**
     * 迈锡
     */
    @Keep
    final static public int SPECIAL_MAI_CI = 4;
    /**
     * 幻觉
     */
    @Keep
    final static public int SPECIAL_HUAN_JUE = 5;

    /**
     * Value 6 follows SPECIAL_HUAN_JUE in the special-effect numbering; values 0 to 9 are shared
     * with the HAHA_ group, so a number only has meaning for the call it is passed to.
     */
    @Keep
    final static public int SPECIAL_MSK = 6;

    /**
     * Values 7, 8 and 9 continue the special-effect numbering after SPECIAL_MSK.
     */
    @Keep
    final static public int SPECIAL_MSK_0 = 7;
    @Keep
    final static public int SPECIAL_MSK_3 = 8;
    @Keep
    final static public int SPECIAL_MSK_6 = 9;

    /**
     * 哈哈镜 无哈哈镜
     */
    @Keep
    final static public int HAHA_NONE = 0;
    /**
     * 哈哈镜 眉骨微凸
     */
    @Keep
    final static public int HAHA_WAIXING = 1;
    /**
     * 哈哈镜 锐利眉眼
     */
    @Keep
    final static public int HAHA_LI = 2;
    /***
     * 哈哈镜
     */
    @Keep
    final static public int HAHA_SHOU = 3;
    /**
     * 哈哈镜 镜像脸
     */
    @Keep
    final static public int HAHA_JING_XIANG = 4;
    /**
     * 哈哈镜 偏断脸
     */
    @Keep
    final static public int HAHA_PIAN_DUAN = 5;
    /**
     * 哈哈镜 倒影脸
     */
    @Keep
    final static public int HAHA_DAO_YING= 6;
    /**
     * 哈哈镜 螺旋
     */
    @Keep
    final static public int HAHA_LUO_XUAN = 7;
    /**
     * 哈哈镜 鹰眼鹰鼻
     */
    @Keep
    final static public int HAHA_YU_YAN = 8;
    /**
     * 哈哈镜 左右脸
     */
    @Keep
    final static public int HAHA_ZUO_YOU = 9;

    //视频格式类型
    /**
     * 视频格式，未知类型
     */
    @Keep
    final static public int VIDEO_PIXEL_FORMAT_UNKNOWN = 0;
    /**
     * 视频格式，纹理，跟 EGL_TEXTURE_EXTERNAL_OES相关
     */
    @Keep
    final static public int VIDEO_PIXEL_FORMAT_TEXTURE_EXTERNAL_OES = 1;
    /**
     * 视频格式，纹理，跟GL_TEXTURE_2D 相关
     */
    @Keep
    final static public int VIDEO_PIXEL_FORMAT_TEXTURE_2D = 2;
    /**
     * 视频格式，YUV420sp，NV21格式
     */
    @Keep
    final static public int VIDEO_PIXEL_FORMAT_NV21 = 3;
    /**
     * 视频格式，YUV420sp
     */
    @Keep
    final static public int VIDEO_PIXEL_FORMAT_I420 = 4;
    /**
     * 视频格式，RGBA
     */
    @Keep
    final static public int VIDEO_PIXEL_FORMAT_RGBA = 5;

    //Frame 输入数据类型
    @Keep
    final static public int VIDEO_BUFFER_INPUT_TYPE_UNKNOWN = 0;
    /**
     * Input buffer kinds run from 0 (unknown) to 3, and each value is separate from the
     * pixel-format values above.
     */
    @Keep
    final static public int VIDEO_BUFFER_INPUT_TYPE_TEXTURE = 1;
    @Keep
    final static public int VIDEO_BUFFER_INPUT_TYPE_BYTE_ARRAY = 2;
    @Keep
    final static public int VIDEO_BUFFER_INTPUT_TYPE_BYTE_BUFFER = 3;

    //Frame输出数据类型
    @Keep
    final static public int VIDEO_BUFFER_OUTPUT_TYPE_UNKNOWN = 0;
    /**
     * Output buffer kinds use the same numbering as the input kinds: texture 1, byte array 2, byte
     * buffer 3.
     */
    @Keep
    final static public int VIDEO_BUFFER_OUTPUT_TYPE_TEXTURE = 1;
    @Keep
    final static public int VIDEO_BUFFER_OUTPUT_TYPE_BYTE_ARRAY = 2;
    @Keep
    final static public int VIDEO_BUFFER_OUTPUT_TYPE_BYTE_BUFFER= 3;



    /**
     * Passes straight to SdkCore and keeps no state in this class.
     */
    public static void clearVerNote(){
        SdkCore.getInstance().clearVerNote();
    }


    /**
     * Creates the log file before writing the first entry, so the package name and app key are
     * logged before SdkCore receives the context and key that the other static calls read later.
     */
    public static void init(Context context, String appKey) {
        LogManager.getInstance().createFile();
        LogManager.getInstance().writeData("MHSDK_init()_packageName= "+context.getPackageName()+"_appKey="+appKey);
        SdkCore.getInstance().init(context, appKey);
    }

    /**
     * Returns the build's version name string, not the integer VERSION_CODE.
     */
    public static String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The SDK type string "1" means pro and "2" means simple; a null or any other value makes both
     * isPro and isSimple false.
     */
    public static boolean isPro() {
        return "1".equals(SdkCore.getInstance().getSdkType());
    }

    public static boolean isSimple() {
        return "2".equals(SdkCore.getInstance().getSdkType());
    }

    /**
     * Pro builds get all four sticker and mask type ids in the order 0, 1, 2, 3; other builds get
     * only the basic ones, 0 and 2. TIEZHI_GIFT is never included, because gift stickers come from
     * getStickerGiftList.
     */
    public static int[] getTieZhiIds(){
        int ids[];
        if(isPro()){
            ids = new int[4];
            ids[0] = TIEZHI_BASIC_STICKER;
            ids[1] = TIEZHI_PRO_STICKER;
            ids[2] = TIEZHI_BASIC_MASK;
            ids[3] = TIEZHI_PRO_MASK;
        }else {
            ids = new int[2];
            ids[0] = TIEZHI_BASIC_STICKER;
            ids[1] = TIEZHI_BASIC_MASK;
        }
        return ids;
    }
    /**
     * The key is the uptime string that the list calls pass to cacheTieZhi for each sticker.
     */
    public static boolean isTieZhiDownloaded(String tieZhiUpTime){
        return MHBeautyManager.isTieZhiDownloaded(tieZhiUpTime);
    }
    /**
     * The callback receives the same uptime back along with a success flag, so one callback can
     * serve several downloads.
     */
    public static void downloadSticker(String tieZhiUpTime, TieZhiDownloadCallback callback){
        MHBeautyManager.downloadSticker(tieZhiUpTime,callback);
    }

    /**
     * 获取贴纸API(含表情)
     * @param type  类型
     * @param tieZhiListCallback
     */
    public static void getTieZhiList(final int type,final TieZhiListCallback tieZhiListCallback){
        // With no app key in SdkCore the call returns at once and never calls the callback, so
        // callers must not wait on it before init.
        if(TextUtils.isEmpty(SdkCore.getInstance().getAppKey())){
            return;
        }
        // Pro sticker or mask types on a non-pro build also return without calling the callback,
        // unlike a server error, which calls it with null.
        if ((type == MHSDK.TIEZHI_PRO_MASK || type == MHSDK.TIEZHI_PRO_STICKER) && !MHSDK.isPro()) {

            return;
        }
        String url = "";
        switch (type){
            case TIEZHI_BASIC_STICKER:
                url = "https://data.sdk-service.example/appapi/Sticker/index";
                break;
            case TIEZHI_PRO_STICKER:
                url = "https://data.sdk-service.example/appapi/Sticker/high";
                break;
            case TIEZHI_BASIC_MASK:
                url = "https://data.sdk-service.example/appapi/mask/index";
                break;
            case TIEZHI_PRO_MASK:
                url = "https://data.sdk-service.example/appapi/mask/high";
                break;
            default:
                break;
        }
        // Request parameters come from RequestParamsBuilder using SdkCore's context and app key,
        // so init must run before this call.
        Kalle.post(url)
                .tag("getTieZhiList")
                .cacheMode(CacheMode.NETWORK)
                .setParams(new RequestParamsBuilder().build(SdkCore.getInstance().getContext(),SdkCore.getInstance().getAppKey()))
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.succeed());
                            // A non-zero code hands the callback null and caches nothing.
                            if(jsonObject.getInt("code") != 0){
                                if(tieZhiListCallback!=null){
                                    tieZhiListCallback.getTieZhiList(null);
                                }
                                return;
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            // Every list entry must have name, resource and uptime; a missing
                            // field throws and lands in the catch below, after earlier entries
                            // have already been cached.
                            for(int i = 0;i<jsonArray.length();i++){
                                JSONObject info = jsonArray.getJSONObject(i);
                                MHBeautyManager.cacheTieZhi(info.getString("name"),info.getString("resource"),info.getString("uptime"),type);
                            }
                            if(tieZhiListCallback!=null){
                                // The callback gets the whole raw response body, not only the list
                                // array, whereas getStickerGiftList passes just its array.
                                tieZhiListCallback.getTieZhiList(response.succeed());
                            }
                        }catch (Exception e){
                            // Any parse or field error is reported the same way as a non-zero
                            // code: the callback is called with null.
                            if(tieZhiListCallback!=null){
                                tieZhiListCallback.getTieZhiList(null);
                            }
                        }
                    }
                });

    }

    /**
     * 获取礼物贴纸列表，返回list字符串
     */
    public static void getStickerGiftList(final TieZhiListCallback tieZhiListCallback) {
        if (TextUtils.isEmpty(SdkCore.getInstance().getAppKey())) {
            return;
        }
        // The sign input is "package_name=" + package + "&source=android&" + app key; with package
        // p and key k this gives "package_name=p&source=android&k". The key is appended without a
        // name and is not sent as its own parameter.
        String packageName = SdkCore.getInstance().getPackageName();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("package_name=");
        stringBuffer.append(packageName);
        stringBuffer.append("&");
        stringBuffer.append("source=android");
        stringBuffer.append("&");
        stringBuffer.append(SdkCore.getInstance().getAppKey());
        String sign = SignUtils.sign(stringBuffer.toString());
        String url = "https://data.sdk-service.example/appapi/gift/index";
        // Only package_name, source and sign are posted, so the server can check the sign without
        // the app key appearing in the request.
        Kalle.post(url).tag("getGiftList")
                .cacheMode(CacheMode.NETWORK)
                .param("package_name", packageName)
                .param("source", "android")
                .param("sign", sign)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.succeed());
                            // A non-zero code returns silently; unlike getTieZhiList, the callback
                            // is not called with null here.
                            if (jsonObject.getInt("code") != 0) {
                                return;
                            }
                            // Gift entries are read from the "info" array and cached under
                            // TIEZHI_GIFT, so their uptimes work with isTieZhiDownloaded and
                            // downloadSticker.
                            JSONArray jsonArray = jsonObject.getJSONArray("info");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject info = jsonArray.getJSONObject(i);
                                MHBeautyManager.cacheTieZhi(info.getString("name"), info.getString("resource"), info.getString("uptime"), MHSDK.TIEZHI_GIFT);
                            }
                            if (tieZhiListCallback != null) {
                                // The callback gets only the array serialized back to JSON text,
                                // not the full response.
                                tieZhiListCallback.getTieZhiList(jsonArray.toString());
                            }
                        } catch (Exception e) {
                            // Exceptions are only printed, so on bad input the callback never
                            // fires and any entries cached before the failure stay cached.
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * This and the following calls are instance methods, yet they only forward to singletons, so
     * any MHSDK instance gives the same results.
     */
    public SharedPreferencesManager getSharedPreferencesManager() {
        return SdkCore.getInstance().getSharedPreferencesManager();
    }

    public boolean isVerEnd(){
        return VerifyManager.getInstance().isVerEnd();
    }

    /**
     * setVerifyInfo must come before verify, since it supplies the SdkCore context and the version
     * number that verification uses.
     */
    public void verify(String versionNumber){
        VerifyManager.getInstance().setVerifyInfo(SdkCore.getInstance().getContext(),versionNumber);
        VerifyManager.getInstance().verify();
    }

    public boolean isVerifyAccess(){
        return VerifyManager.getInstance().isVerifyAccess();
    }


    /**
     * Sets a static flag in LogManager, so it affects all logging, and returns this so the call
     * can be chained.
     */
    public MHSDK setPrintLog(boolean printLog) {
        LogManager.setIsPrint(printLog);
        return this;
    }

    /**
     * 贴纸下载完成回调
     */
    @Keep
    public interface TieZhiDownloadCallback{
        /**
         * success reports whether the download for that uptime finished.
         */
        void tieZhiDownload(String tieZhiUpTime,boolean success);
    }

    /**
     * 贴纸列表 json数组
     */
    @Keep
    public interface TieZhiListCallback{
        /**
         * Receives JSON text, or null where a failure is reported; what the text contains depends
         * on the call that produced it.
         */
        void getTieZhiList(String tieZhiArrayJson);
    }
}
