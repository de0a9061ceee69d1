package com.elnevo.masfwsn.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 页面加载完成后注入JS桥脚本
 */
public class BridgeWebViewClient extends WebViewClient {

    public static final String BRIDGE_SCRIPT = "WebViewJavascriptBridge.js";

    private BridgeWebView mWebView;

    public BridgeWebViewClient(BridgeWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try (InputStream in = mWebView.getContext().getAssets().open(BRIDGE_SCRIPT)) {
            mWebView.evaluateJavascript(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), null);
        } catch (IOException e) {
            Logger.e("JS桥脚本读取出错" + e);
        }
    }
}
