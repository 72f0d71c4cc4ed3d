/*
 * Stand-in for the library's GPU renderer, which is not rebuilt here (see README.md). It keeps the
 * engine's own state (initialised or not) and writes each setting, pixel call and beauty pass
 * size as a log line (tag BeautyEngine); texture calls hand back the texture they are given and
 * pixel calls leave the bytes as they are.
 */
package com.tormeria.beautylibrary.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tormeria.beautylibrary.engine.gpuimage.GlUtils;

public class BeautyEngine {
    private static final String TAG = "BeautyEngine";
    private boolean initialized;

    public void init(Context context, boolean useCurrentEglContext) {
        initialized = true;
        Log.d(TAG, "init " + useCurrentEglContext);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void release() {
        initialized = false;
        Log.d(TAG, "release");
    }

    public void setMode(int mode) {
        Log.d(TAG, "setMode " + mode);
    }

    public void setCustomFilter(boolean customFilter) {
        Log.d(TAG, "setCustomFilter " + customFilter);
    }

    public void setSkinWhiting(int value) {
        Log.d(TAG, "setSkinWhiting " + value);
    }

    public void setSkinSmooth(int value) {
        Log.d(TAG, "setSkinSmooth " + value);
    }

    public void setSkinTenderness(int value) {
        Log.d(TAG, "setSkinTenderness " + value);
    }

    public void setBrightness(float value) {
        Log.d(TAG, "setBrightness " + value);
    }

    public void setFilter(Bitmap bitmap) {
        Log.d(TAG, "setFilter " + (bitmap == null ? null : Integer.toHexString(bitmap.getPixel(0, 0))));
    }

    public void setRotationMode(GlUtils.RotationMode mode) {
        Log.d(TAG, "setRotationMode " + mode);
    }

    public void setDirectMode(boolean directMode) {
        Log.d(TAG, "setDirectMode " + directMode);
    }

    public void beginFrame() {
    }

    public void endFrame() {
    }

    public int renderBeautyTexture(int texId, int width, int height, boolean fbo) {
        Log.d(TAG, "renderBeautyTexture " + width + "x" + height);
        return texId;
    }

    public int renderTexture(int texId, int width, int height, boolean fbo) {
        return texId;
    }

    public void processNV21(byte[] data, int width, int height) {
        Log.d(TAG, "processNV21 " + width + "x" + height);
    }

    public void processI420(byte[] data, int width, int height) {
        Log.d(TAG, "processI420 " + width + "x" + height);
    }

    public void processRGBA(byte[] data, int width, int height) {
        Log.d(TAG, "processRGBA " + width + "x" + height);
    }
}
