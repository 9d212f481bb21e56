// Stand-in: a thin wrapper of the SDK's relocated HTTP client that hands on to
// com.squareup.okhttp3:okhttp 3.14.9.
package com.milero.sdk.net.okhttp3.client;

import java.io.IOException;

public interface Callback {

    void onFailure(Call call, IOException e);

    /**
     * Unlike okhttp3.Callback, this declares no checked exception.
     */
    void onResponse(Call call, Response response);
}
