/*
 * Stand-in for the library's hidden shader cipher (see README.md). Its strings are not decoded
 * here, so no working cipher exists: manager.a refuses before one of these is ever handed out.
 */
package com.tormeria.beautylibrary.c;

import java.security.GeneralSecurityException;

public interface c {
    String decrypt(String text) throws GeneralSecurityException;

    String a(String text) throws GeneralSecurityException;

    String b(String text) throws GeneralSecurityException;
}
