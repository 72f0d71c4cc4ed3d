/*
 * Stand-in for the renderer's OES-to-2D program (see README.md): it keeps the transform matrix and
 * hands back the texture it is given.
 */
package com.tormeria.beautylibrary.program;

public class ProgramTextureOES {
    private float[] transformMatrix;

    public void setTransformMatrix(float[] transformMatrix) {
        this.transformMatrix = transformMatrix;
    }

    public int getTexId(int texId, int width, int height) {
        return texId;
    }
}
