// Stand-in: a thin wrapper of the SDK's relocated HTTP client that hands on to
// com.squareup.okhttp3:okhttp 3.14.9.
package com.milero.sdk.net.okhttp3.client;

public final class MultipartBody extends RequestBody {

    public static final MediaType FORM = new MediaType(okhttp3.MultipartBody.FORM);

    MultipartBody(okhttp3.MultipartBody delegate) {
        super(delegate);
    }

    public static final class Builder {

        final okhttp3.MultipartBody.Builder delegate = new okhttp3.MultipartBody.Builder();

        public Builder() {
        }

        public Builder setType(MediaType type) {
            delegate.setType(type.delegate);
            return this;
        }

        public Builder addFormDataPart(String name, String value) {
            delegate.addFormDataPart(name, value);
            return this;
        }

        public Builder addFormDataPart(String name, String filename, RequestBody body) {
            delegate.addFormDataPart(name, filename, body.delegate);
            return this;
        }

        public MultipartBody build() {
            return new MultipartBody(delegate.build());
        }
    }
}
