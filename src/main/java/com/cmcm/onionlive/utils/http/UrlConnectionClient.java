/*
 * request builds one HttpURLConnection, applies the headers, lets the handler write a body, then
 * routes the answer by status. writeMultipart is the body writer a handler calls from
 * prepareConnection.
 */
package com.cmcm.onionlive.utils.http;

import java.io.BufferedOutputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plain HttpURLConnection requests, with a multipart body writer.
 */
public class UrlConnectionClient {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Sends one request with the given headers (may be null) and hands the answer to handler.
     */
    public static void request(String url, String method, Map<String, String> headers,
            HttpResponseHandler handler) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Headers come first because request properties can no longer be set once the handler
            // opens the output stream.
            handler.prepareConnection(connection);
            // Sends the request and reads the status line: 204 goes to onSuccess, while 304 or 404
            // go to onFailure.
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                // The content length is -1 when unknown. The stream is valid only until the
                // finally disconnects, so the handler must read it before returning.
                handler.onSuccess(code, connection.getContentEncoding(), connection.getContentType(),
                        connection.getContentLengthLong(), connection.getInputStream());
            } else {
                handler.onFailure(code, connection.getResponseMessage(), connection.getErrorStream());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes parts as a multipart/&lt;subtype&gt; body, checking cancelCheck before each part.
     */
    public static void writeMultipart(HttpURLConnection connection, String subtype,
            HttpCancelCheck cancelCheck, List<HttpPart> parts) throws Exception {
        // 32 hex characters from a random UUID, unlikely to occur inside any part.
        String boundary = UUID.randomUUID().toString().replace("-", "");
        connection.setDoOutput(true);
        // Set before getOutputStream, after which the properties are fixed.
        connection.setRequestProperty("Content-Type", "multipart/" + subtype + "; boundary=" + boundary);
        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
        try {
            for (HttpPart part : parts) {
                // Checked only between parts, so a long stream part runs to its end once started.
                if (cancelCheck != null && cancelCheck.isCancelled()) {
                    throw new InterruptedIOException("cancelled");
                }
                // Each part is written as --boundary CRLF, its header lines, a blank line, the
                // content and CRLF; the body ends with --boundary--.
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
                for (int i = 0; i + 1 < part.headers.length; i += 2) {
                    head.append(part.headers[i]).append(": ").append(part.headers[i + 1]).append("\r\n");
                }
                out.write(head.append("\r\n").toString().getBytes(UTF8));
                part.writeContent(out);
                out.write("\r\n".getBytes(UTF8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
        } finally {
            out.close();
        }
    }
}
