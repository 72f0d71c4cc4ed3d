package com.tormeria.beautylibrary.utils;

import com.tormeria.beautylibrary.c.a;
import com.tormeria.beautylibrary.c.b;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

public class SignUtils {
    /**
     * The request sign: the MD5 digest of the signed string, as lower-case hex.
     */
    public static String sign(String text) {
        try {
            return b.b(a.a("MD5", text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
