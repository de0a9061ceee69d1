/*
 * Receives the string reply sent back across the bridge.
 */
package com.elnevo.masfwsn.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
