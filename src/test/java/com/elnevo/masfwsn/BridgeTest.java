package com.elnevo.masfwsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.elnevo.masfwsn.activity.home.HomeActivity;
import com.elnevo.masfwsn.activity.webview.EditWebViewActivity;
import com.elnevo.masfwsn.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class BridgeTest extends AppTestBase {

    @Test
    public void handlersAnswerPageAndReachIt() {
        BridgeWebView webView = webView(home(0));
        webView.registerHandler("test.echo", (data, function) -> function.onCallBack(data + "!"));
        pageCalls(webView, "test.echo", "hi", "cb_1");
        assertTrue(pageGot(webView).contains("{\"responseId\":\"cb_1\",\"responseData\":\"hi!\"}"));
        pageCalls(webView, null, "to default", "cb_2");
        assertTrue(pageGot(webView).contains("\"responseId\":\"cb_2\",\"responseData\":\"DefaultHandler response data\""));

        List<String> answers = new ArrayList<>();
        webView.callHandler("page.handler", "x", answers::add);
        assertTrue(pageGot(webView).contains("{\"handlerName\":\"page.handler\",\"data\":\"x\",\"callbackId\":\"java_cb_"));
        String callbackId = pageGot(webView).replaceAll(".*\"callbackId\":\"([^\"]+)\".*", "$1");
        JsonObject answer = new JsonObject();
        answer.addProperty("responseId", callbackId);
        answer.addProperty("responseData", "done");
        page(webView, answer);
        assertEquals(List.of("done"), answers);
    }

    @Test
    public void subPageGetsOptionsAndHandsThemBack() {
        HomeActivity home = home(0);
        pageCalls(webView(home), "navigation.open", "{\"url\":\"http://localhost/sub.html\",\"options\":{\"id\":7}}", null);
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(4, open.requestCode);
        EditWebViewActivity sub = Robolectric.buildActivity(EditWebViewActivity.class, open.intent).setup().get();
        assertEquals(View.GONE, sub.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals("http://localhost/sub.html", shadowOf(webView(sub)).getLastLoadedUrl());
        pageCalls(webView(sub), "navigation.get", "", "cb_1");
        assertTrue(pageGot(webView(sub)).contains("\"responseData\":\"{\\\"id\\\":7}\""));

        pageCalls(webView(sub), "navigation.close", "{\"options\":{\"ok\":true}}", null);
        assertTrue(sub.isFinishing());
        shadowOf(home).receiveResult(open.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        assertTrue(pageGot(webView(home)).contains("\"handlerName\":\"navigation.result\",\"data\":\"{\\\"ok\\\":true}\""));

        pageCalls(webView(home), "navigation.bar", "http://localhost/bar.html", null);
        EditWebViewActivity bar = Robolectric.buildActivity(EditWebViewActivity.class, nextStarted()).setup().get();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.navigation_bar).getVisibility());
        assertEquals("http://localhost/bar.html", shadowOf(webView(bar)).getLastLoadedUrl());
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pageBlocksOneBackPress() {
        HomeActivity home = home(0);
        pageCalls(webView(home), "device.back", "", null);
        pressBack(home);
        assertTrue(pageGot(webView(home)).contains("\"handlerName\":\"keyBackSuccess\""));
        assertFalse(home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void callSmsAndDownloadStartTheirIntents() {
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        BridgeWebView webView = webView(home(0));
        pageCalls(webView, "device.tel", "10086", null);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        pageCalls(webView, "device.sms", "10086", null);
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        pageCalls(webView, "file.download", "http://localhost/a.pdf", null);
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://localhost/a.pdf", download.getDataString());
    }
}
