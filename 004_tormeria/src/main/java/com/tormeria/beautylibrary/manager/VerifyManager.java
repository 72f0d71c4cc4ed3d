/*
 * Runs the licence check as one POST with the signed request parameters plus the SDK version. The
 * outcome is kept in volatile flags that other threads poll. setVerifyInfo must be called first,
 * since verify reads the context and version it stores; SdkCore must also be initialised, for the
 * app key. verify clears both flags before sending, so isVerEnd stays false until an answer
 * arrives, and isAccess needs both flags.
 */
package com.tormeria.beautylibrary.manager;

import android.content.Context;

import com.tormeria.kalle.Kalle;
import com.tormeria.kalle.simple.SimpleCallback;
import com.tormeria.kalle.simple.SimpleResponse;
import com.tormeria.kalle.simple.cache.CacheMode;

import org.json.JSONObject;

/**
 * The licence check. Only the licence server grants access: an answer with code 0, which also
 * names the SDK type. Until then, and after any other answer or a failed request, access is
 * refused.
 */
public class VerifyManager {
    /**
     * The preference key of the stored raw answer; SdkCore.clearVerNote removes it.
     */
    static final String VER_NOTE = "ver_note";
    private static final VerifyManager INSTANCE = new VerifyManager();
    private Context context;
    private String version;
    private volatile boolean verEnd;
    private volatile boolean verifyAccess;

    public static VerifyManager getInstance() {
        return INSTANCE;
    }

    public void setVerifyInfo(Context context, String version) {
        this.context = context;
        this.version = version;
    }

    /**
     * Asks the licence server; the answer is recorded on the main thread, and stored as the
     * verification note.
     */
    public void verify() {
        // Both flags drop first, so pollers wait for this request's answer instead of reading an
        // earlier result.
        verEnd = false;
        verifyAccess = false;
        final SdkCore core = SdkCore.getInstance();
        Kalle.post("https://data.sdk-service.example/appapi/auth/verify")
                .tag("verify")
                .cacheMode(CacheMode.NETWORK)
                .setParams(new RequestParamsBuilder().build(context, core.getAppKey()))
                .param("version", version)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        // Stays null unless the body parses as JSON with code 0, so any other
                        // answer refuses access.
                        String sdkType = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response.succeed());
                            if (jsonObject.getInt("code") == 0) {
                                sdkType = jsonObject.getString("sdk_type");
                            }
                        } catch (Exception e) {
                            // Any exception while reading the body is only logged, and sdkType
                            // stays null.
                            LogManager.getInstance().writeData("VerifyManager_verify failed: " + e);
                        }
                        // The raw body is stored even when it refused access, as long as SdkCore
                        // was initialised.
                        if (response.succeed() != null && core.getSharedPreferencesManager() != null) {
                            core.getSharedPreferencesManager().putString(VER_NOTE, response.succeed());
                        }
                        core.setSdkType(sdkType);
                        // verifyAccess is written before the volatile verEnd, so a reader that
                        // sees verEnd true also sees this answer's access value.
                        verifyAccess = sdkType != null;
                        verEnd = true;
                        LogManager.getInstance().writeData("VerifyManager_verify access=" + verifyAccess);
                    }
                });
    }

    public boolean isVerEnd() {
        return verEnd;
    }

    public boolean isVerifyAccess() {
        return verifyAccess;
    }

    /**
     * True only after an answer has arrived and that answer granted access.
     */
    public boolean isAccess() {
        return verEnd && verifyAccess;
    }
}
