/*
 * HTTP entity that streams a request body from a single input stream, copying it to the output in
 * buffer-sized reads. Because the stream can be read only once, the entity reports itself as not
 * repeatable, and isStreaming turns false after writeTo or consumeContent.
 */
package com.cmcm.cloud.network.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public class StreamHttpEntity extends AbstractHttpEntity {
    private int bufferSize = 2048;
    private boolean consumed = false;
    private final InputStream content;
    private final long contentLength;

    /**
     * A negative contentLength means the length is unknown.
     */
    public StreamHttpEntity(InputStream content, long contentLength, int bufferSize) {
        if (content == null) {
            throw new IllegalArgumentException("Source input stream may not be null");
        }
        this.bufferSize = bufferSize;
        this.content = content;
        this.contentLength = contentLength;
    }

    public boolean isRepeatable() {
        return false;
    }

    public long getContentLength() {
        return contentLength;
    }

    public InputStream getContent() throws IOException {
        return this.content;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        if (outputStream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream inputStream = this.content;
        byte[] buffer = new byte[this.bufferSize];
        if (this.contentLength < 0) {
            // Unknown length: copy until the end of the stream.
            while (true) {
                int read = inputStream.read(buffer);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                } else {
                    consumed = true;
                    return;
                }
            }
        } else {
            int read;
            long remaining = this.contentLength;
            while (remaining > 0) {
                // Each read takes at most bufferSize bytes and never goes past contentLength, so
                // length 5000 with a 2048-byte buffer reads 2048, 2048, then 904.
                read = inputStream.read(buffer, 0, (int) Math.min(this.bufferSize, remaining));
                if (read == -1) {
                    // A stream shorter than contentLength ends the copy early without an error.
                    break;
                }
                outputStream.write(buffer, 0, read);
                remaining -= read;
            }
            // The input stream is left open here; consumeContent closes it.
            consumed = true;
        }
    }

    public boolean isStreaming() {
        return !this.consumed;
    }

    public void consumeContent() throws IOException {
        this.consumed = true;
        this.content.close();
    }
}
