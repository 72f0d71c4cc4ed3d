package com.tormeria.beautylibrary.manager;

import android.content.Context;

/**
 * The SDK's state: the app's context, key and package, and the SDK type that a granted licence
 * check names ("1" pro, "2" simple; null until then).
 */
public class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();
    private Context context;
    private String appKey;
    private String packageName;
    private volatile String sdkType;
    private SharedPreferencesManager sharedPreferencesManager;

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
        this.packageName = context.getPackageName();
        this.sharedPreferencesManager = new SharedPreferencesManager(context);
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSdkType() {
        return sdkType;
    }

    void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public SharedPreferencesManager getSharedPreferencesManager() {
        return sharedPreferencesManager;
    }

    /**
     * Forgets the stored answer of the last licence check.
     */
    public void clearVerNote() {
        if (sharedPreferencesManager != null) {
            sharedPreferencesManager.remove(VerifyManager.VER_NOTE);
        }
    }
}
