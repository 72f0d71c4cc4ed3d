/*
 * Stand-in for the renderer's vertical flip filter (see README.md): it hands back the texture it is
 * given.
 */
package com.tormeria.beautylibrary.render.filter.ksyFilter;

import android.content.Context;

import java.nio.FloatBuffer;

public class GLImageVertFlipFilter {
    public GLImageVertFlipFilter(Context context) {
    }

    public void onInputSizeChanged(int width, int height) {
    }

    public void onDisplaySizeChanged(int width, int height) {
    }

    public void initFrameBuffer(int width, int height) {
    }

    public int drawFrameBuffer(int texId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return texId;
    }
}
