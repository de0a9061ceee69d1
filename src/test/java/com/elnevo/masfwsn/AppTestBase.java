package com.elnevo.masfwsn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elnevo.masfwsn.activity.home.HomeActivity;
import com.elnevo.masfwsn.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * 测试公用方法：pages call native the way the bridge script does, and read back what native ran.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static HomeActivity home(int menuIndex) {
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("menuIndex", menuIndex)).setup().get();
    }

    /** The web view of the shown tab or sub-page. */
    protected static BridgeWebView webView(Activity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return (BridgeWebView) fragment.getView();
            }
        }
        return null;
    }

    /** The page calls a native handler, with a callback when callbackId isn't null. */
    protected static void pageCalls(WebView webView, String handlerName, String data, String callbackId) {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handlerName);
        message.addProperty("data", data);
        message.addProperty("callbackId", callbackId);
        page(webView, message);
    }

    protected static void page(WebView webView, JsonObject message) {
        BridgeWebView bridge = (BridgeWebView) shadowOf(webView).getJavascriptInterface(BridgeWebView.JS_INTERFACE_NAME);
        bridge.postMessage(message.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What native last asked the page's script to run. */
    protected static String pageGot(WebView webView) {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
