/*
 * Part of the HTTP client replacement (see Kalle): a request's result; succeed() is null when the
 * request failed.
 */
package com.tormeria.kalle.simple;

public class SimpleResponse<S, F> {
    private final S succeed;

    public SimpleResponse(S succeed) {
        this.succeed = succeed;
    }

    public S succeed() {
        return succeed;
    }
}
