/*
 * Part of the HTTP client replacement (see Kalle): requests are never cached.
 */
package com.tormeria.kalle.simple.cache;

public enum CacheMode {
    NETWORK
}
