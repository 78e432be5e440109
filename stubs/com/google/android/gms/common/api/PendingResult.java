// Stand-in for Google Play services' PendingResult (not served here): a call made through a GoogleApiClient.
package com.google.android.gms.common.api;

import java.util.function.Supplier;

/**
 * The call is done when its result is asked for: by await() on the asking thread, or for
 * setResultCallback on the main thread once the client is connected.
 */
public class PendingResult<R> {
    private final GoogleApiClient client;
    private final Supplier<R> call;

    /** Throws IllegalStateException unless client is connected or connecting. */
    public PendingResult(GoogleApiClient client, Supplier<R> call) {
        client.check();
        this.client = client;
        this.call = call;
    }

    /** Finishes a pending connection first; throws IllegalStateException if it fails. */
    public R await() {
        if (!client.finishConnect()) {
            throw new IllegalStateException("GoogleApiClient is not connected.");
        }
        return call.get();
    }

    /** Nothing is delivered if the client disconnects before then. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        client.enqueue(() -> callback.onResult(call.get()));
    }
}
