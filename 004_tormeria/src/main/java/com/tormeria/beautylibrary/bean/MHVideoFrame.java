package com.tormeria.beautylibrary.bean;

import java.nio.ByteBuffer;

/**
 * A processed frame: the output texture, or the output pixels as a byte array or a direct buffer.
 */
public class MHVideoFrame {
    public int textureId;
    public byte[] data;
    public ByteBuffer buffer;
}
