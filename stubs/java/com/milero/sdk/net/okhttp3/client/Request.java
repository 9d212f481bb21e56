// Stand-in: a thin wrapper of the SDK's relocated HTTP client that hands on to
// com.squareup.okhttp3:okhttp 3.14.9.
package com.milero.sdk.net.okhttp3.client;

public final class Request {

    final okhttp3.Request delegate;

    Request(okhttp3.Request delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the tag given to the builder, or null when none was set.
     */
    public Object tag() {
        return delegate.tag();
    }

    public static final class Builder {

        final okhttp3.Request.Builder delegate = new okhttp3.Request.Builder();

        public Builder() {
        }

        public Builder get() {
            delegate.get();
            return this;
        }

        public Builder post(RequestBody body) {
            delegate.post(body.delegate);
            return this;
        }

        public Builder url(String url) {
            delegate.url(url);
            return this;
        }

        public Builder tag(Object tag) {
            delegate.tag(tag);
            return this;
        }

        public Request build() {
            return new Request(delegate.build());
        }
    }
}
