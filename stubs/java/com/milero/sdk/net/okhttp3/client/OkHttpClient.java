// Stand-in: a thin wrapper of the SDK's relocated HTTP client that hands on to
// com.squareup.okhttp3:okhttp 3.14.9.
package com.milero.sdk.net.okhttp3.client;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class OkHttpClient {

    final okhttp3.OkHttpClient delegate;

    public OkHttpClient() {
        this(new okhttp3.OkHttpClient());
    }

    OkHttpClient(okhttp3.OkHttpClient delegate) {
        this.delegate = delegate;
    }

    public Call newCall(Request request) {
        return new Call(delegate.newCall(request.delegate));
    }

    public static final class Builder {

        final okhttp3.OkHttpClient.Builder delegate = new okhttp3.OkHttpClient.Builder();

        public Builder() {
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            delegate.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            delegate.readTimeout(timeout, unit);
            return this;
        }

        public Builder retryOnConnectionFailure(boolean retryOnConnectionFailure) {
            delegate.retryOnConnectionFailure(retryOnConnectionFailure);
            return this;
        }

        /**
         * Adds an application interceptor, adapted to okhttp3's interface.
         */
        public Builder addInterceptor(final Interceptor interceptor) {
            delegate.addInterceptor(new okhttp3.Interceptor() {

                @Override
                public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
                    Response response = interceptor.intercept(new ChainAdapter(chain));
                    // a null is handed on so okhttp3 reports it as an interceptor error
                    return response == null ? null : response.delegate;
                }
            });
            return this;
        }

        public Builder connectionPool(ConnectionPool connectionPool) {
            delegate.connectionPool(connectionPool.delegate);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(delegate.build());
        }
    }

    static final class ChainAdapter implements Interceptor.Chain {

        final okhttp3.Interceptor.Chain delegate;
        /**
         * Holds the last response so that the next proceed can close it; unlike plain okhttp3,
         * which leaves closing to the interceptor, a Response from an earlier proceed is already
         * closed once proceed runs again.
         */
        okhttp3.Response previous;

        ChainAdapter(okhttp3.Interceptor.Chain delegate) {
            this.delegate = delegate;
        }

        @Override
        public Request request() {
            return new Request(delegate.request());
        }

        @Override
        public Response proceed(Request request) throws IOException {
            // okhttp3 3.14 refuses a new request while the previous response is still open, so a
            // retry closes the response it replaces first.
            if (previous != null) {
                previous.close();
                previous = null;
            }
            previous = delegate.proceed(request.delegate);
            return new Response(previous);
        }
    }
}
