package com.tormeria.beautylibrary.network;

import com.tormeria.kalle.Kalle;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stops the HTTP client's requests with this tag; their callbacks are not called.
     */
    public void cancel(Object tag) {
        Kalle.cancel(tag);
    }
}
