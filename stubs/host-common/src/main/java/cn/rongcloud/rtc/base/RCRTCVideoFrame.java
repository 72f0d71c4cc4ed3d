/*
 * Stand-in for the host video-call SDK, which loads the plug-in and cannot be had (see README.md):
 * a video frame with the members that the plug-in calls.
 */
package cn.rongcloud.rtc.base;

public class RCRTCVideoFrame {
    public enum Type {
        OES,
        RGB
    }

    private Type textureType;
    private int textureId;
    private float[] transformMatrix;
    private byte[] data;
    private final int width;
    private final int height;

    public RCRTCVideoFrame(Type textureType, int textureId, float[] transformMatrix, byte[] data, int width, int height) {
        this.textureType = textureType;
        this.textureId = textureId;
        this.transformMatrix = transformMatrix;
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public Type getTextureType() {
        return textureType;
    }

    public void setTextureType(Type textureType) {
        this.textureType = textureType;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public float[] getTransformMatrix() {
        return transformMatrix;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
