/*
 * Sending side of the bridge, with an optional callback for the reply.
 */
package com.elnevo.masfwsn.jsbridge;

public interface WebViewJavascriptBridge {

    void send(String data);

    void send(String data, CallBackFunction responseCallback);
}
