/*
 * Reads an HTTP entity's whole body into a byte array and reports start, progress and finish to an
 * optional listener. The entity's declared length sets both the initial size of the growable
 * buffer and the total passed to the listener. Reading goes in 4096-byte chunks until the end of
 * the stream, and the stream is closed whether or not reading fails. A null entity or null content
 * returns null without any listener calls.
 */
package com.cmcm.cloud.network.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;

import com.cmcm.cloud.common.utils.IoUtils;
import com.cmcm.cloud.network.progress.ProgressListener;

public class HttpEntityUtils {
    public static byte[] toByteArray(final HttpEntity httpEntity, ProgressListener listener) throws IOException {
        byte[] result = null;

        if (httpEntity != null) {
            final InputStream instream = httpEntity.getContent();

            if (instream != null) {
                final long contentLength = httpEntity.getContentLength();

                // Lengths over Integer.MAX_VALUE cannot fit in one Java array, so they are
                // rejected before any allocation or listener call.
                if (contentLength > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
                }

                // An unknown length (-1) or a length of zero keeps the 4096 default, and that
                // default is also the total the listener receives; a declared length of 10000
                // gives a capacity and a total of 10000.
                int capacity = 4096;

                if (contentLength > 0) {
                    capacity = (int) contentLength;
                }
                
                int totalSize = capacity;
                
                if(listener != null){
                	listener.onStart(totalSize);
                }

                try {
                    final ByteArrayBuffer buffer = new ByteArrayBuffer(capacity);

                    try {
                        final byte[] tmp = new byte[4096];
                        int count;
                        int completedSize = 0;

                        while ((count = instream.read(tmp)) != -1) {
                            completedSize += count;
                            buffer.append(tmp, 0, count);
                            
                            if(listener != null){
                            	listener.onProgress(completedSize, totalSize);
                            }
                        }
                    } finally {
                        IoUtils.closeQuietly(instream);
                    }

                    result = buffer.toByteArray();
                } catch (OutOfMemoryError e) {
                    System.gc();
                    throw new IOException("Response content too large, buffer size is " + capacity);
                }
                
                if(listener != null){
                	listener.onFinish();
                }
            }
        }

        return result;
    }
}
