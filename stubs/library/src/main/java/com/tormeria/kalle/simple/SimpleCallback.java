/*
 * Part of the HTTP client replacement (see Kalle): called on the main thread with the result.
 */
package com.tormeria.kalle.simple;

public abstract class SimpleCallback<S> {
    public abstract void onResponse(SimpleResponse<S, String> response);
}
