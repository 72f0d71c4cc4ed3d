/*
 * Stand-in for the renderer's GL helpers (see README.md): only the rotation modes that the
 * library names.
 */
package com.tormeria.beautylibrary.engine.gpuimage;

public class GlUtils {
    public enum RotationMode {
        kMHGPUImageFlipHorizontal
    }
}
