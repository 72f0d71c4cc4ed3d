/*
 * Stand-in for the renderer's 2D texture program (see README.md): it keeps its settings and hands
 * back the texture it is given.
 */
package com.tormeria.beautylibrary.program;

public class ProgramTexture2d {
    private int angle;
    private boolean mirror;
    private boolean mirror2;

    public ProgramTexture2d setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    public ProgramTexture2d setMirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public ProgramTexture2d setMirror2(boolean mirror2) {
        this.mirror2 = mirror2;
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
