/*
 * Robolectric tests of the launch screen's start-up path. It asks for storage permissions and
 * checks the version against a local MockWebServer. It then opens the home screen, offers an
 * update whose download opens the package installer, or closes. serveVersion has to queue its
 * answers before launch() creates the activity. The last test drives DownloadDialog's progress
 * text directly.
 */
package com.elnevo.masfwsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.elnevo.masfwsn.activity.home.HomeActivity;
import com.elnevo.masfwsn.activity.launch.LaunchActivity;
import com.elnevo.masfwsn.view.DownloadDialog;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

public class LaunchTest extends AppTestBase {

    /**
     * There is one server per test, and tearDown shuts it down so the fixed port 8686 is free when
     * the next test starts it again.
     */
    private MockWebServer mServer = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    private LaunchActivity launch() {
        // Grants both storage permissions before creating the activity, unlike the first test,
        // which lets the permission screen open.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /** The version check's server, at the address that version_url names. */
    private void serveVersion(int versionCode) throws Exception {
        mServer.start(InetAddress.getByName("localhost"), 8686);
        // The JSON gives versionCode and a download url on this same server, so a response queued
        // after this one answers the APK request.
        mServer.enqueue(new MockResponse().setBody("{\"versionCode\":" + versionCode
                + ",\"url\":\"" + mServer.url("/app.apk") + "\"}"));
    }

    private static AlertDialog updateDialog() throws InterruptedException {
        // The dialog only appears once the version answer has come back, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void launchAsksStorageThenOpensHomeWhenNoServerAnswers() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The storage request is expected as a started PermissionActivity, which is built here to
        // read the permissions it asked for.
        Activity permission = Robolectric.buildActivity(PermissionActivity.class, nextStarted()).setup().get();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked));
        // The user refuses: the version check runs all the same.
        permission.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With nothing listening on the version address, the check is expected to end with the
        // launch screen finishing and HomeActivity started.
        waitFor(activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newerVersionDownloadsAndOpensInstaller() throws Exception {
        // Serving one version above the build's makes an update due, and the response queued next
        // is the 40000-byte APK body.
        serveVersion(BuildConfig.VERSION_CODE + 1);
        mServer.enqueue(new MockResponse().setBody(new Buffer().write(new byte[40000])));
        LaunchActivity activity = launch();
        // right_btn accepts the update. The latest dialog after the click is the download dialog,
        // which is expected to close itself once the body is read.
        updateDialog().findViewById(R.id.right_btn).performClick();
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !download.isShowing());
        assertEquals("100.0%", text(download, R.id.percentage));

        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // FileProvider here builds the uri path as "root" plus the absolute path, so dropping
        // "/root" gives the file on disk. Its length must equal the 40000 bytes served.
        File apk = new File(install.getData().getPath().substring("/root".length()));
        assertEquals(40000, apk.length());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherUpdateButtonClosesLaunch() throws Exception {
        serveVersion(BuildConfig.VERSION_CODE + 1);
        LaunchActivity activity = launch();
        // left_btn declines the update, so the launch screen finishes and, unlike the no-server
        // path, starts nothing.
        updateDialog().findViewById(R.id.left_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(null, nextStarted());
    }

    @Test
    public void downloadProgressShowsRoundedShareAndStopsAtTotal() {
        DownloadDialog dialog = new DownloadDialog(Robolectric.setupActivity(Activity.class));
        dialog.show();
        // 1572864 of 3145728 bytes is half, shown as 50.0%. The sizes are MiB with one decimal:
        // 1572864 / 1048576 = 1.5M and 3145728 / 1048576 = 3.0M.
        dialog.updateProgress(1572864, 3145728);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("50.0%", text(shown, R.id.percentage));
        assertEquals("1.5M/3.0M", text(shown, R.id.ratio));
        // A count past the total (4000000 > 3145728) is held at the total, giving 100.0% and
        // 3.0M/3.0M.
        dialog.updateProgress(4000000, 3145728);
        assertEquals("100.0%", text(shown, R.id.percentage));
        assertEquals("3.0M/3.0M", text(shown, R.id.ratio));
    }
}
