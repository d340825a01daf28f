/*
 * Form-encoded request body that writes its bytes in 1024-byte chunks and tells a progress
 * listener how many bytes each chunk carried.
 */
package com.cmcm.cloud.network.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import com.cmcm.cloud.network.progress.ProgressListener;

public class ProgressUrlEncodedEntity extends UrlEncodedFormEntity {
    private int chunkLength;
    private int chunkSize = 1024;
    private ProgressListener listener;
    private int totalLength;
    private int writtenOffset;

    public ProgressUrlEncodedEntity(List<? extends NameValuePair> parameters, String charset,
                                    ProgressListener listener) throws UnsupportedEncodingException {
        super(parameters, charset);
        this.listener = listener;
        initLength();
    }

    private void initLength() {
        // content is the encoded form held by the parent entity and already filled by the super
        // constructor, so its length is the full body size.
        this.totalLength = this.content.length;
    }

    // Writes the body in chunks and reports each chunk to the listener.
    public void writeTo(OutputStream outputStream) throws IOException {
        // Each write, a retry too, sends the whole body from its start.
        this.writtenOffset = 0;
        while (true) {
            // A 2500-byte body goes out as 1024, 1024 and 452 bytes, each followed by one
            // onProgress call; an empty body writes nothing and reports nothing.
            this.chunkLength = this.totalLength - this.writtenOffset;
            if (this.chunkLength > 0) {
                if (this.chunkLength >= this.chunkSize) {
                    this.chunkLength = this.chunkSize;
                }
                outputStream.write(this.content, this.writtenOffset, this.chunkLength);
                this.writtenOffset += this.chunkLength;
                if (this.listener != null) {
                    // The listener gets the size of this chunk, not the running total.
                    this.listener.onProgress(this.chunkLength, 0);
                }
            } else {
                return;
            }
        }
    }
}
