/*
 * Stand-in for the library's hidden shader cipher factory (see README.md). Its strings are not
 * decoded here, so no working cipher is written: every call refuses.
 */
package com.tormeria.beautylibrary.manager;

import com.tormeria.beautylibrary.c.c;

import java.security.GeneralSecurityException;

public class a {
    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public c c(String key) throws GeneralSecurityException {
        throw new GeneralSecurityException("shader cipher not available");
    }

    public c a(String key, String iv, int keySize) throws GeneralSecurityException {
        throw new GeneralSecurityException("shader cipher not available");
    }
}
