// Stand-in: a thin wrapper of the SDK's relocated HTTP client that hands on to
// com.squareup.okhttp3:okhttp 3.14.9.
package com.milero.sdk.net.okhttp3.client;

import java.io.IOException;

public interface Interceptor {

    Response intercept(Chain chain) throws IOException;

    interface Chain {

        Request request();

        Response proceed(Request request) throws IOException;
    }
}
