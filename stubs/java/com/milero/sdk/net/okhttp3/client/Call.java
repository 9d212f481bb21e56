// Stand-in: a thin wrapper of the SDK's relocated HTTP client that hands on to
// com.squareup.okhttp3:okhttp 3.14.9.
package com.milero.sdk.net.okhttp3.client;

import java.io.IOException;

public final class Call {

    final okhttp3.Call delegate;

    Call(okhttp3.Call delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns a new wrapper on each call, unlike okhttp3, which returns the same Request instance.
     */
    public Request request() {
        return new Request(delegate.request());
    }

    /**
     * Both callbacks run on the OkHttp worker thread and receive this Call.
     */
    public void enqueue(final Callback callback) {
        delegate.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                callback.onResponse(Call.this, new Response(response));
            }
        });
    }
}
