/*
 * Robolectric tests of three services the home page reaches. The first is file upload through
 * file.upload against a MockWebServer. The second is the ccb.govpay call, which opens the pay SDK
 * activity with a URL built from the page's fields. The third is the SHA256withRSA signing helper,
 * checked with the JDK's verifier. The upload server queues a success and then a 500, so
 * uploadSuccess and then uploadFailed with data -1 are expected in that order.
 */
package com.elnevo.masfwsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import com.elnevo.masfwsn.jsbridge.BridgeWebView;
import com.elnevo.masfwsn.utils.SHA256withRSA;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import ccbgovpay.ccb.llbt.ccbpaylibrary.SDKWebViewActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class ServiceTest extends AppTestBase {

    @Test
    public void uploadAnswersPageWithServerAnswerOrFailure() throws Exception {
        BridgeWebView webView = webView(home(0));
        File file = new File(Environment.getExternalStorageDirectory(), "form.txt");
        Files.write(file.toPath(), "form content".getBytes(StandardCharsets.UTF_8));
        // A copy inside the app's files folder is used for the call expected to fail. takeRequest
        // below finds the external file's body first, so that call must send no request.
        File appFile = new File(webView.getContext().getFilesDir(), "form.txt");
        Files.copy(file.toPath(), appFile.toPath());
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("stored form.txt"));
            server.enqueue(new MockResponse().setResponseCode(500));
            String data = "{\"url\":\"" + server.url("/upload") + "\",\"filePath\":\"" + file + "\"}";
            // The app's own files stay on the phone.
            pageCalls(webView, "file.upload", data.replace(file.getPath(), appFile.getPath()), null);
            // There is no wait here, because the refusal is expected to reach the page at once.
            assertTrue(pageGot(webView).contains("\"handlerName\":\"uploadFailed\""));
            pageCalls(webView, "file.upload", data, null);
            waitFor(() -> String.valueOf(pageGot(webView)).contains("\"handlerName\":\"uploadSuccess\",\"data\":\"stored form.txt\""));
            // The multipart body has to carry the file's name and its content.
            String body = server.takeRequest().getBody().readUtf8();
            assertTrue(body.contains("filename=\"form.txt\"") && body.contains("form content"));

            // The second queued answer is the 500, which reaches the page as uploadFailed with
            // data "-1".
            pageCalls(webView, "file.upload", data, null);
            waitFor(() -> pageGot(webView).contains("\"handlerName\":\"uploadFailed\",\"data\":\"-1\""));
        }
    }

    @Test
    public void govPayOpensPaySdkWithFieldsAndEscapedPlus() {
        // REMARK's + must reach the URL as %2B. The page's SIGN_INF value "old" is not passed on,
        // because the URL carries the app's own SIGN_INF in its place while keeping the fields'
        // order.
        pageCalls(webView(home(0)), "ccb.govpay", "{\"MERCHANTID\":\"105\",\"REMARK\":\"a+b\",\"SIGN_INF\":\"old\"}", null);
        Intent pay = nextStarted();
        assertEquals(SDKWebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("versionflag"));
        // The key in the code is a placeholder, so no signature comes out of it.
        assertEquals("https://gsqy.govpay.ccb.com/online/bmjf/MainPlat?MERCHANTID=105&REMARK=a%2Bb&SIGN_INF=null",
                pay.getStringExtra("url"));
    }

    @Test
    public void signatureVerifiesOnlyForSignedContent() throws Exception {
        // A fresh RSA key pair is made each run. The private key is passed in as Base64 of its
        // PKCS#8 encoding.
        KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String privateKey = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.DEFAULT);
        // The content has non-ASCII text, so sign and the verifier must both work on its UTF-8
        // bytes.
        String sign = SHA256withRSA.sign(privateKey, "A=1&B=庆阳");
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keyPair.getPublic());
        verifier.update("A=1&B=庆阳".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
        // verify resets the Signature to its initVerify state, so this update starts fresh. One
        // trailing space is then enough to make verification fail.
        verifier.update("A=1&B=庆阳 ".getBytes(StandardCharsets.UTF_8));
        assertFalse(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
    }
}
