package com.tormeria.beautylibrary.utils;

public class TextureRotationUtils {
    /**
     * The full-screen quad as a triangle strip, in clip space.
     */
    public static final float[] CubeVertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * The texture coordinates of CubeVertices' corners.
     */
    public static final float[] TextureVertices = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
}
