/*
 * Holds one multipart part, either UTF-8 text or a stream, for UrlConnectionClient.writeMultipart
 * to write.
 */
package com.cmcm.onionlive.utils.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * One part of a multipart body: its headers as name, value pairs and its content, a text or a
 * stream that is read (and closed) when the body is written.
 */
public class HttpPart {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Names and values alternate, e.g. "Content-Type", "text/plain". An odd last entry is never
     * written.
     */
    final String[] headers;
    private final byte[] text;
    private final InputStream stream;

    public HttpPart(String text, String... headers) {
        // Encoded here at construction, so a null text throws at this point.
        this.text = text.getBytes(UTF8);
        this.stream = null;
        this.headers = headers;
    }

    public HttpPart(InputStream stream, String... headers) {
        this.text = null;
        this.stream = stream;
        this.headers = headers;
    }

    void writeContent(OutputStream out) throws IOException {
        // A text part can be written any number of times, but a stream part only once, since the
        // stream is closed even when a write fails.
        if (stream == null) {
            out.write(text);
            return;
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
    }
}
