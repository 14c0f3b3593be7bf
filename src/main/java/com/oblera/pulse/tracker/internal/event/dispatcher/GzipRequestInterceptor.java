/*
 * Compresses outgoing OkHttp request bodies with gzip before they are sent. intercept passes a
 * request through unchanged when it already has a Content-Encoding header, has no body, or
 * declares a length under 800 bytes. Otherwise it wraps the body in a gzip stream and writes that
 * compressed output fully into memory, so the new body can report an exact length. It then
 * rebuilds the request with the same method, the compressed body and Content-Encoding: gzip.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

class GzipRequestInterceptor implements Interceptor {
    private static final String CONTENT_ENCODING = "Content-Encoding";
    private static final String GZIP = "gzip";
    private static final long MIN_CONTENT_LENGTH_TO_COMPRESS = 800;

    /**
     * The wrapped body is written once, here, into memory. The returned body reports that byte
     * count as its length, and each writeTo replays the same bytes from a snapshot.
     */
    private RequestBody forceContentLength(final RequestBody requestBody) throws IOException {
        final Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(buffer.snapshot());
            }
        };
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Closing the gzip sink finishes the deflate stream and writes the gzip trailer;
                // without the close the written data would be incomplete.
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }

            @Override
            public long contentLength() {
                // Compression is applied lazily in writeTo, so the size is unknown here.
                return -1; // We don't know prior to compression
            }
        };
    }

    private boolean isAlreadyCompressed(Request originalRequest) {
        return originalRequest.header(CONTENT_ENCODING) != null;
    }

    private boolean isLongEnoughToBeCompressed(RequestBody body) throws IOException {
        long contentLength = body.contentLength();
        // A negative length means the size is unknown, and such bodies are compressed. For
        // example, a 799-byte body is sent as is and an 800-byte body is gzipped.
        return contentLength < 0 || contentLength >= MIN_CONTENT_LENGTH_TO_COMPRESS;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        RequestBody originalBody = originalRequest.body();
        if (isAlreadyCompressed(originalRequest)
                || originalBody == null
                || !isLongEnoughToBeCompressed(originalBody)) {
            return chain.proceed(originalRequest);
        }

        RequestBody gzipBody = gzip(originalBody);
        // Buffering the compressed output lets the request carry a fixed Content-Length instead of
        // streaming with an unknown length.
        RequestBody contentLengthBody = forceContentLength(gzipBody);
        Request.Builder builder = originalRequest.newBuilder();
        builder.header(CONTENT_ENCODING, GZIP);
        builder.method(originalRequest.method(), contentLengthBody);
        return chain.proceed(builder.build());
    }
}
