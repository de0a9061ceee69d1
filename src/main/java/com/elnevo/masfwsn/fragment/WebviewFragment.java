/*
 * Hosts a bridge-enabled WebView page and wires it to NativeMethod, which registers the page's
 * native handlers. The host sets url and options before the view is created, and onCreateView
 * hands the options over and then loads url. Results of camera, gallery, QR scan and navigation
 * screens come back through onActivityResult and are passed back into NativeMethod. Back-key
 * blocking works only if the host forwards key presses to onKeyDown.
 */
package com.elnevo.masfwsn.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.elnevo.masfwsn.R;
import com.elnevo.masfwsn.activity.home.HomeActivity;
import com.elnevo.masfwsn.activity.webview.EditWebViewActivity;
import com.elnevo.masfwsn.jsbridge.BridgeWebView;
import com.elnevo.masfwsn.jsnative.NativeMethod;

import top.zibin.luban.Luban;

public class WebviewFragment extends Fragment {
    protected BridgeWebView mWebView;
    protected NativeMethod mNativeMethod;
    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    public String url;
    public String tag;
    /**
     * 打开页面时传入的参数，页面通过navigation.get读取
     */
    public String options;
    /**
     * The cast requires the fragment to be attached to a HomeActivity.
     */
    NativeMethod.OnAreaSwitchingListener listener = new NativeMethod.OnAreaSwitchingListener() {
        @Override
        public void switching(String url) {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.areaSwitching(url);
        }
    };

    public WebviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_webview, container, false);
        mWebView = rootView.findViewById(R.id.web_view);
        mNativeMethod = new NativeMethod(getActivity(), mWebView);
        // Handlers are registered before any page loads, so the page's first calls find them.
        mNativeMethod.registerHandler();
        mNativeMethod.setOnAreaSwitchingListener(listener);
        if (options != null) {
            mNativeMethod.navigationGet(options);
        }
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // camera photo
        if (requestCode == NativeMethod.TAKE_PHOTO) {
            // The photo path comes from mNativeMethod.filePath, not from the returned intent, so a
            // null data is fine here.
            String filename = mNativeMethod.filePath;
            mNativeMethod.imageCompress(Luban.with(getActivity())
                    .load(filename), NativeMethod.TAKE_PHOTO);
            return;
        }
        // picture chosen from the gallery
        if (requestCode == NativeMethod.GALLERY_PICK) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            // The content URI is turned into a file path because Luban loads the path string.
            String filename = mNativeMethod.imageRealPath(uri);
            mNativeMethod.imageCompress(Luban.with(getActivity())
                    .load(filename), NativeMethod.GALLERY_PICK);
            return;
        }
        // QR scan
        if (requestCode == NativeMethod.CAMERA_SCAN) {
            if (data == null) {
                return;
            }
            String scanResult = data.getStringExtra("scanResult");
            checkScanResult(scanResult);
            return;
        }
        // navigation
        if (requestCode == NativeMethod.NAVIGATION) {
            if (data == null) {
                return;
            }
            String response = data.getStringExtra("options");
            mNativeMethod.navigationResult(response);
            return;
        }
    }

    /**
     * 检查扫描结果
     */
    private void checkScanResult(String result) {
        mNativeMethod.scanSuccess(result);
        if (mNativeMethod.isRedirect && (result.contains("http://") || result.contains("https://"))) {
            Intent intent = new Intent();
            intent.putExtra("url", result);
            intent.putExtra("options", "{}");
            intent.setClass(getActivity(), EditWebViewActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            // The view is detached from its parent before stopLoading and destroy run.
            ViewParent viewParent = mWebView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * This is not a framework override, so the host must call it. It returns true only while the
     * page blocks back. The flag is reset first, so each block consumes one back press.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mNativeMethod.keyBack == NativeMethod.KeyBackEnum.BLOCK_KEY_BACK) {
            mNativeMethod.keyBack = NativeMethod.KeyBackEnum.NO_BLOCK_KEY_BACK;
            mNativeMethod.keyBack();
            return true;
        }
        return false;
    }
}
