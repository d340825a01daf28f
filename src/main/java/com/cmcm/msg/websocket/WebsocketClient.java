/*
 * Wraps an asynchronous HTTP client's websocket so that a single WebsocketListener receives open,
 * failure, message and close events. open stores the URL and starts the connect. Its callback
 * either reports a failure, or keeps the socket, fires onOpen and then attaches string and close
 * callbacks that forward to onMessage and onClose. send, close and isOpen all act on that stored
 * socket, so they do anything only after a successful connect. Each failure path also files a
 * StatusReport tagged with the URL.
 */
package com.cmcm.msg.websocket;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.stats.report.StatusReport;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public class WebsocketClient implements WebsocketConnection {

    /**
     * Obtained from getDefaultInstance rather than created for each WebsocketClient.
     */
    private AsyncHttpClient httpClient = AsyncHttpClient.getDefaultInstance();
    /**
     * Set by open and used only as the service id in status reports and in failure log text; it
     * stays null until open is called.
     */
    private String
        url;
    /**
     * Only one listener is held, so setListener replaces any earlier one; every event method
     * checks it for null before forwarding.
     */
    private WebsocketListener
        listener;
    
    /**
     * Null until a connect succeeds and never cleared by close, so isOpen must also ask the socket
     * itself.
     */
    WebSocket
        socket;

    /*
     * (non-Javadoc)
     * 
     * @see com.cmcm.msg.websocket.WebsocketConnection#setListener(com.cmcm.msg.websocket.WebsocketListener)
     */
    @Override
    public void setListener(WebsocketListener listener) {
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cmcm.msg.websocket.WebsocketConnection#removeListener(com.cmcm.msg.websocket.WebsocketListener)
     */
    @Override
    public void removeListener(WebsocketListener listener) {
        // Compares by identity, so passing a different listener leaves the current one in place.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cmcm.msg.websocket.WebsocketConnection#open(java.lang.String)
     */
    @Override
    public void open(final String url) {
        CmLog.logDebug(CmLogFeature.network, "socket open " + url);
        this.url = url;
        httpClient.websocket(url, "my-protocol", new AsyncHttpClient.WebSocketConnectCallback() {

            public void onCompleted(Exception e, WebSocket webSocket) {
                // An exception and a null socket are handled alike: report operation 1, then
                // notify the listener with WebsocketOpenFailException, leaving the socket field
                // unchanged.
                if (e != null) {
                    e.printStackTrace();
                    reportStatus(1, 2, url,
                            "open fail:" + CmLog.describeThrowable(e));
                    WebsocketClient.this.onFailure(new WebsocketOpenFailException());
                    return;
                } else if (webSocket == null) {
                    reportStatus(1, 2, url,
                            "open fail:webSocket is null");
                    WebsocketClient.this.onFailure(new WebsocketOpenFailException());
                    return;
                }
                // The socket is stored before onOpen, so a listener that calls send or isOpen from
                // onOpen sees the new socket.
                WebsocketClient.this.socket = webSocket;
                WebsocketClient.this.onOpen();

                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        // Exceptions thrown by the listener's onMessage are caught here and
                        // reported as operation 3 rather than propagating into the socket's
                        // callback.
                        try {
                            WebsocketClient.this.onMessage(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportStatus(3, 2,
                                    url, "receive fail:" + CmLog.describeThrowable(e));
                        }
                    }
                });
                webSocket.setClosedCallback(new CompletedCallback() {
                    public void onCompleted(Exception e) {
                        // A close that carries an error is reported as operation 4 first; onClose
                        // is called either way.
                        if (e != null) {
                            e.printStackTrace();
                            reportStatus(4, 2,
                                    url, "close fail:" + CmLog.describeThrowable(e));
                        }
                        WebsocketClient.this.onClose();
                    }
                });
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cmcm.msg.websocket.WebsocketConnection#close()
     */
    @Override
    public boolean close() {
        // Returns true when nothing was open, or when isOpen() no longer reports true right after
        // close(); otherwise false. onClose is not called directly here.
        if (isOpen()) {
            socket.close();
            if (!socket.isOpen()) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cmcm.msg.websocket.WebsocketConnection#send(java.lang.String)
     */
    @Override
    public boolean send(String msg) {
        CmLog.logDebug(CmLogFeature.alone, "socket send " + msg);
        // Covers both a socket that never connected and one that has closed; the report tells them
        // apart, e.g. "send fail:isOpen=false" versus "send fail:webSocket is null".
        if (!isOpen()) {
            final String statusList;
            if (socket != null) {
                statusList = "isOpen=" + socket.isOpen();
            } else {
                statusList = "webSocket is null";
            }
            reportStatus(2, 2, url, "send fail:"
                    + statusList);
            // Send failures reach the listener as a plain Exception, so only open failures arrive
            // as WebsocketOpenFailException.
            onFailure(new Exception("socket is not open"));
            return false;
        }
        socket.send(msg);
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cmcm.msg.websocket.WebsocketConnection#isOpen()
     */
    @Override
    public boolean isOpen() {
        return socket != null && socket.isOpen();
    }

    /**
     * Logs with the stored url appended, which reads "null" if open was never called.
     */
    private void onFailure(Exception ex) {
        if (ex != null) {
            CmLog.logWarn(CmLogFeature.network, "socket onFailure " + CmLog.describeThrowable(ex) + " " + url);
            ex.printStackTrace();
        }
        if (listener != null) {
            listener.onFailure(ex);
        }
    }

    final void onOpen() {
        CmLog.logDebug(CmLogFeature.network, "socket onOpen");
        if (listener != null) {
            listener.onOpen();
        }
    }

    final void onMessage(String msg) {
        CmLog.logDebug(CmLogFeature.network, "socket onReceivedMsg " + msg);
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    final void onClose() {
        CmLog.logDebug(CmLogFeature.network, "socket onClose");
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Builds a new StatusReport per call; every caller passes 2 as status and the url as service
     * id, varying only the operation: 1 open, 2 send, 3 receive, 4 close.
     */
    final void reportStatus(int operation, int status, String serviceID, String desc) {
        new StatusReport().setOperation(operation).setStatus(status).setDescription(desc).setServiceId(serviceID).report();
    }

}
