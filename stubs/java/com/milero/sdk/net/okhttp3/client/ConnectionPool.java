// Stand-in: a thin wrapper of the SDK's relocated HTTP client that hands on to
// com.squareup.okhttp3:okhttp 3.14.9.
package com.milero.sdk.net.okhttp3.client;

public final class ConnectionPool {

    final okhttp3.ConnectionPool delegate;

    public ConnectionPool() {
        delegate = new okhttp3.ConnectionPool();
    }
}
