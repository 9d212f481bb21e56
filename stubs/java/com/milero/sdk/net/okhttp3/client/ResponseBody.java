// Stand-in: a thin wrapper of the SDK's relocated HTTP client that hands on to
// com.squareup.okhttp3:okhttp 3.14.9.
package com.milero.sdk.net.okhttp3.client;

import java.io.IOException;

public final class ResponseBody {

    final okhttp3.ResponseBody delegate;

    ResponseBody(okhttp3.ResponseBody delegate) {
        this.delegate = delegate;
    }

    /**
     * Reads the whole body and closes it. Unlike okhttp3, this declares no checked exception: it
     * returns null when reading fails.
     */
    public String string() {
        try {
            return delegate.string();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the whole body as bytes and closes it; null when reading fails.
     */
    public byte[] bytes() {
        // okhttp3 throws IOException here; this returns null instead, as string() does.
        try {
            return delegate.bytes();
        } catch (IOException e) {
            return null;
        }
    }
}
