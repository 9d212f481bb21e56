// Stand-in: a thin wrapper of the SDK's relocated HTTP client that hands on to
// com.squareup.okhttp3:okhttp 3.14.9.
package com.milero.sdk.net.okhttp3.client;

public final class MediaType {

    final okhttp3.MediaType delegate;

    MediaType(okhttp3.MediaType delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns null when the string is not a well-formed media type.
     */
    public static MediaType parse(String string) {
        okhttp3.MediaType type = okhttp3.MediaType.parse(string);
        return type == null ? null : new MediaType(type);
    }

    static okhttp3.MediaType unwrap(MediaType type) {
        return type == null ? null : type.delegate;
    }
}
