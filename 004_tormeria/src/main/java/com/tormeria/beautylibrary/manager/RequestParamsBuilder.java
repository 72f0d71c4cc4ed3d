package com.tormeria.beautylibrary.manager;

import android.content.Context;

import com.tormeria.beautylibrary.utils.SignUtils;
import com.tormeria.kalle.Params;

/**
 * The signed parameters of a request, as MHSDK.getStickerGiftList builds its own: the app key is
 * only signed, never sent.
 */
public class RequestParamsBuilder {
    public Params build(Context context, String appKey) {
        String packageName = context.getPackageName();
        String sign = SignUtils.sign("package_name=" + packageName + "&source=android&" + appKey);
        return new Params().add("package_name", packageName).add("source", "android").add("sign", sign);
    }
}
