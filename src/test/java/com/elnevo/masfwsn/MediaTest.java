/*
 * Robolectric tests of the web page's media calls on the home screen: taking a photo, picking a
 * gallery image (also one named by a downloads document uri) and scanning a QR code. Each image
 * test writes a large JPEG where the app will look for the picture and returns an activity result.
 * It then waits for the page to get a handler call naming a compressed copy. The scan helper feeds
 * ScanActivity a camera preview frame that holds an encoded QR code. It passes ScanActivity's
 * result back to the home screen and checks the page's scanSuccess call.
 */
package com.elnevo.masfwsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.SurfaceHolder;

import com.elnevo.masfwsn.activity.home.HomeActivity;
import com.elnevo.masfwsn.activity.scan.ScanActivity;
import com.elnevo.masfwsn.activity.webview.EditWebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class MediaTest extends AppTestBase {

    /** A noisy JPEG over Luban's 300 KB floor, as the camera or the gallery would leave it. */
    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Random colours at JPEG quality 100 barely compress, which keeps the file above the size
        // asserted below. The fixed seed 1 makes every run write the same image.
        int[] pixels = new int[1600 * 1200];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced to opaque, and nextInt(0xFFFFFF) gives an RGB value from 0 up to
            // 0xFFFFFE.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertTrue(file.length() > 300 * 1024);
    }

    /** Waits for the page's handler call and returns the file that it names. */
    private static File compressedFor(HomeActivity home, String handlerName) throws Exception {
        // String.valueOf keeps a null result from throwing while polling.
        waitFor(() -> String.valueOf(pageGot(webView(home))).contains(handlerName));
        // Keeps only the value of the "data" field of the JSON the page got, e.g.
        // {"handlerName":"pickSuccess","data":"/a/elnevo/c_image/1.jpg"} gives
        // /a/elnevo/c_image/1.jpg.
        File file = new File(pageGot(webView(home)).replaceAll(".*\"data\":\"([^\"]+)\".*", "$1"));
        assertTrue(file.getPath().contains("/elnevo/c_image/"));
        assertTrue(file.length() > 0);
        return file;
    }

    @Test
    public void photoIsCompressedForPage() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home(0);
        pageCalls(webView(home), "camera.takephoto", "", null);
        // The takephoto call is expected to start the camera for a result, with an output uri
        // under the app's file provider authority.
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.elnevo.masfwsn.fileProvider", output.getAuthority());
        // The uri path is "root" plus the absolute path, so stripping "/root" gives the file the
        // camera would write. The JPEG is written there before the result comes back.
        writeJpeg(new File(output.getPath().substring("/root".length())));
        // The result has no data intent, so the app has to read back the output file it named
        // itself.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        compressedFor(home, "takePhotoSuccess");
    }

    @Test
    public void pickedImageIsCompressedForPage() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home(0);
        pageCalls(webView(home), "gallery.pick", "", null);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(home.getExternalFilesDir(null), "picked.jpg");
        writeJpeg(picked);
        // The picked image comes back as a file uri in the result's data.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        compressedFor(home, "pickSuccess");

        // Newer downloads providers name the file itself in the document id.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        // The document id is "raw:" followed by the picked file's absolute path.
        Uri document = DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "raw:" + picked);
        pageCalls(webView(home), null, "", "cb_1");
        // The same pick request now answers with the document uri. The file has to be resolved
        // from the raw: id before it can be compressed again.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
        compressedFor(home, "pickSuccess");
    }

    /** Scans a frame holding a QR code of the text and hands the result to the opener. */
    private static void scan(HomeActivity home, boolean isRedirect, String text) throws Exception {
        pageCalls(webView(home), "camera.scan", "{\"isRedirect\":" + isRedirect + "}", null);
        ShadowActivity.IntentForResult start = shadowOf(home).getNextStartedActivityForResult();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, start.intent).setup().get();
        // Robolectric's SurfaceView never creates a surface, so each registered callback is told
        // it exists. mCamera is read after this step.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) scan.findViewById(R.id.scan_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The field is read by reflection to reach Robolectric's camera and its preview size.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // encode scales the code to the whole preview size, so each matrix cell maps to one frame
        // pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // The frame is sized as YUV 4:2:0: width*height luma bytes then half that again, e.g.
        // 640x480 gives 307200 + 153600 = 460800. Only the luma plane is filled, with dark cells 0
        // and light 255, and index i at x = i % width, y = i / width.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
        }
        // One delivered frame is expected to decode the code and finish ScanActivity with its
        // result.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        shadowOf(home).receiveResult(start.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertTrue(pageGot(webView(home)).contains("\"handlerName\":\"scanSuccess\",\"data\":\"" + text + "\""));
    }

    @Test
    public void scannedUrlReachesPageAndOpensWhenRedirecting() throws Exception {
        grant(Manifest.permission.CAMERA);
        HomeActivity home = home(0);
        // With isRedirect true, the URL is expected both in the page's scanSuccess call and as the
        // url extra of an opened EditWebViewActivity.
        scan(home, true, "https://localhost/scanned");
        Intent open = nextStarted();
        assertEquals(EditWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://localhost/scanned", open.getStringExtra("url"));

        // With isRedirect false, the next started activity is expected to be ScanActivity again
        // rather than an EditWebViewActivity.
        scan(home, false, "https://localhost/other");
        assertEquals(ScanActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
