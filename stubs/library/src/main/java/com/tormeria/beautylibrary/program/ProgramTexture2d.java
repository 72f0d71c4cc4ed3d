/*
 * Stand-in for the renderer's 2D texture program (see README.md): it takes its settings and hands
 * back the texture it is given.
 */
package com.tormeria.beautylibrary.program;

public class ProgramTexture2d {
    public ProgramTexture2d setAngle(int angle) {
        return this;
    }

    public ProgramTexture2d setMirror(boolean mirror) {
        return this;
    }

    public ProgramTexture2d setMirror2(boolean mirror2) {
        return this;
    }

    public ProgramTexture2d init() {
        return this;
    }

    public int getTexId(int texId, int width, int height) {
        return texId;
    }

    public void destroy() {
    }
}
