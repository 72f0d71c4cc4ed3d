/*
 * Stand-in for the renderer's OES-to-2D program (see README.md): it takes the transform matrix and
 * hands back the texture it is given.
 */
package com.tormeria.beautylibrary.program;

public class ProgramTextureOES {
    public void setTransformMatrix(float[] transformMatrix) {
    }

    public int getTexId(int texId, int width, int height) {
        return texId;
    }
}
