package com.elnevo.masfwsn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * 启动：runs the app as Android does, under Robolectric, from the manifest's launcher, and prints
 * what each screen shows. mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launchClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(launchClass, launcher).setup().get());

        // The user allows what the permission screen asks for.
        Intent ask = shadowOf(app).getNextStartedActivity();
        if (ask != null) {
            Activity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            System.out.println("allowed: " + Arrays.toString(request.requestedPermissions));
            permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }

        // The version check, then the 2 s timer.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
            // The permission screen's own request to the system isn't a screen of the app.
            if (next != null && next.getComponent() == null) {
                next = null;
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (next == null && dialog != null) {
            System.out.println("== update dialog");
            print(dialog.getWindow().getDecorView());
            return;
        }
        show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]" + (view.isSelected() ? " selected" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
