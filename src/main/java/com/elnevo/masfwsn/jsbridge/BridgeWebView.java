package com.elnevo.masfwsn.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 支持JS桥的WebView
 * <p>
 * A message is a JSON object: {handlerName, data, callbackId} for a call, {responseId, responseData}
 * for an answer. The page posts its messages to {@link #postMessage(String)}, native hands its own
 * to the page script's WebViewJavascriptBridge._handleMessageFromNative.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    /**
     * 页面中访问原生对象的名称
     */
    public static final String JS_INTERFACE_NAME = "WebViewJavascriptBridgeNative";

    private Map<String, BridgeHandler> mMessageHandlers = new HashMap<>();
    private Map<String, CallBackFunction> mResponseCallbacks = new HashMap<>();
    private BridgeHandler mDefaultHandler = new DefaultHandler();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private long mUniqueId = 0;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, JS_INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mMessageHandlers.put(handlerName, handler);
    }

    /**
     * 调用页面注册的方法
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handlerName);
        message.addProperty("data", data);
        if (responseCallback != null) {
            String callbackId = "java_cb_" + (++mUniqueId);
            mResponseCallbacks.put(callbackId, responseCallback);
            message.addProperty("callbackId", callbackId);
        }
        dispatchMessage(message);
    }

    private void dispatchMessage(JsonObject message) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
    }

    /**
     * 页面消息入口; the page calls it off the UI thread, so the message is handled on it.
     */
    @JavascriptInterface
    public void postMessage(final String json) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(new JsonParser().parse(json).getAsJsonObject());
            }
        });
    }

    private void handleMessage(JsonObject message) {
        String responseId = getString(message, "responseId");
        if (responseId != null) {
            CallBackFunction function = mResponseCallbacks.remove(responseId);
            if (function != null) {
                function.onCallBack(getString(message, "responseData"));
            }
            return;
        }
        final String callbackId = getString(message, "callbackId");
        CallBackFunction responseFunction = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JsonObject response = new JsonObject();
                response.addProperty("responseId", callbackId);
                response.addProperty("responseData", data);
                dispatchMessage(response);
            }
        };
        String handlerName = getString(message, "handlerName");
        BridgeHandler handler = handlerName == null ? mDefaultHandler : mMessageHandlers.get(handlerName);
        if (handler != null) {
            handler.handler(getString(message, "data"), responseFunction);
        }
    }

    private static String getString(JsonObject message, String name) {
        JsonElement element = message.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
