/*
 * Native handler called with the page's data and a callback for the reply.
 */
package com.elnevo.masfwsn.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
