/*
 * Hashes bytes with the MessageDigest algorithm the caller names.
 */
package com.tormeria.beautylibrary.c;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests.
 */
public class a {
    /**
     * An unknown algorithm name throws NoSuchAlgorithmException.
     */
    public static byte[] a(String algorithm, byte[] input) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(input);
    }
}
