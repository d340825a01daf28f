/*
 * Presents a Request's body stream to Apache HttpClient as a non-chunked entity. The constructor
 * takes Content-Length and Content-Type from the request headers and builds a StreamHttpEntity
 * over the same stream, and writeTo hands the actual copy to it. When the stream supports mark and
 * reset, a repeated write rewinds it first, so a resend starts from the marked point instead of
 * where the last write stopped.
 */
package com.cmcm.cloud.network.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.BasicHttpEntity;

import com.cmcm.cloud.network.request.Request;

/**
 * Exposes a request body as an entity, delegating writes to a StreamHttpEntity.
 */
public class RequestHttpEntity extends BasicHttpEntity {
    private boolean firstWrite = true;
    private IOException writeException;
    private InputStream inputStream;
    private StreamHttpEntity streamEntity;

    public RequestHttpEntity(Request<?> request) {
        // Chunked encoding is turned off both here and through isChunked.
        setChunked(false);
        long contentLength;
        try {
            String lengthHeader = request.getHeaders().get("Content-Length");
            // A missing or unparseable Content-Length becomes -1, which StreamHttpEntity copies
            // until the end of the stream.
            contentLength = lengthHeader != null ? Long.parseLong(lengthHeader) : -1;
        } catch (NumberFormatException ignored) {
            contentLength = -1;
        }
        String contentType = request.getHeaders().get("Content-Type");
        // getInputStream is called twice, so both entities hold the same stream only if the
        // request returns one stream each time, as RequestWrapper does through its data.
        this.streamEntity = new StreamHttpEntity(request.getInputStream(), contentLength, request.getBufferSize());
        this.streamEntity.setContentType(contentType);
        this.inputStream = request.getInputStream();
        setContent(this.inputStream);
        setContentType(contentType);
        setContentLength(contentLength);
    }

    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        // Repeatable only when the stream supports mark, because StreamHttpEntity never is.
        return this.inputStream.markSupported() || this.streamEntity.isRepeatable();
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        try {
            // Rewind the stream before any repeated write.
            if (!(this.firstWrite || !isRepeatable())) {
                // reset goes back to the stream's mark, so a resend repeats the body from that
                // point instead of continuing where the failed write stopped.
                this.inputStream.reset();
            }
            // Cleared before the copy, so even a failed first write makes the next one rewind.
            this.firstWrite = false;
            this.streamEntity.writeTo(outputStream);
        } catch (IOException e) {
            if (this.writeException == null) {
                // The first failure is kept and rethrown on every later failure, so callers keep
                // seeing the original cause.
                this.writeException = e;
            }
            throw this.writeException;
        }
    }
}
