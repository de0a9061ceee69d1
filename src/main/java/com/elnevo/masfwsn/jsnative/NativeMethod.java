/*
 * Connects a BridgeWebView page to native Android features. The constructor configures the
 * WebView, and registerHandler wires named JavaScript calls to private methods, which parse the
 * page's JSON or plain-string payload and then start intents, permission requests or HTTP uploads.
 * Results travel the other way through the public methods, which call named JavaScript handlers on
 * the page with photo, pick, scan, upload and navigation outcomes. Several paths cast the context
 * to Activity to start activities for results, set results or post to the UI thread. The public
 * fields filePath, isRedirect and keyBack hold state set by page calls so code outside this class
 * can read it.
 */
package com.elnevo.masfwsn.jsnative;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.WebSettings;

import ccbgovpay.ccb.llbt.ccbpaylibrary.SDKWebViewActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;
import com.elnevo.masfwsn.activity.scan.ScanActivity;
import com.elnevo.masfwsn.activity.webview.EditWebViewActivity;
import com.elnevo.masfwsn.jsbridge.BridgeHandler;
import com.elnevo.masfwsn.jsbridge.BridgeWebView;
import com.elnevo.masfwsn.jsbridge.BridgeWebViewClient;
import com.elnevo.masfwsn.jsbridge.CallBackFunction;
import com.elnevo.masfwsn.utils.HttpClient;
import com.elnevo.masfwsn.utils.NetworkUtil;
import com.elnevo.masfwsn.utils.SHA256withRSA;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 网页与原生交互方法
 */
public class NativeMethod {

    /**
     * Every handler is registered on this WebView and every callHandler goes to it; it is fixed at
     * construction.
     */
    private BridgeWebView mWebView;
    /**
     * Cast to Activity wherever a result, finish or UI-thread post is needed, so those calls
     * require an Activity here.
     */
    private Context mContext;
    /**
     * 是否重定向
     */
    public boolean isRedirect = true;

    /**
     * 返回键控制
     */
    public enum KeyBackEnum{
        BLOCK_KEY_BACK,
        NO_BLOCK_KEY_BACK
    }
    /**
     * Starts as NO_BLOCK_KEY_BACK; the device.back handler switches it to BLOCK_KEY_BACK, and
     * nothing in this class sets it back.
     */
    public KeyBackEnum keyBack = KeyBackEnum.NO_BLOCK_KEY_BACK;

    /**
     * These are request codes for startActivityForResult; TAKE_PHOTO and GALLERY_PICK also decide
     * which page handler imageCompress notifies.
     */
    public final static int TAKE_PHOTO = 1;
    public final static int GALLERY_PICK = 2;
    public final static int CAMERA_SCAN = 3;
    /**
     * Used by navigationOpen; the page opened that way ends through navigationClose, which returns
     * result code 1.
     */
    public final static int NAVIGATION = 4;

    /**
     * Settings are applied immediately, but no JavaScript handler exists until registerHandler is
     * called.
     */
    public NativeMethod(Context context,BridgeWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
        settings(mContext,webView);
    }

    private void settings(Context context,BridgeWebView webView) {
        webView.setWebViewClient(new BridgeWebViewClient(webView));
        WebSettings webSettings = webView.getSettings();
        //可以获取HTMLStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // datebase
        webSettings.setDatabaseEnabled(true);
        //支持viewport
        webSettings.setUseWideViewPort(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //使用内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        //隐藏缩放控制条
        webSettings.setDisplayZoomControls(false);
        //设置内容默认缩放百分比
        webSettings.setTextZoom(100);
        //设置初始的缩放倍数
        webView.setInitialScale(25);
        // The cache mode is chosen once, from connectivity at construction time. If the view is
        // built offline, it keeps loading only from cache even after the network returns.
        if(NetworkUtil.isNetworkConnected(context)){
            // 有网络时不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }else{
            // 无网络时只使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
    }

    /**
     * Call this before the page invokes any bridge name; navigation.get is registered separately
     * by navigationGet.
     */
    public void registerHandler(){
        handler();

    }

    /**
     * Only the device.back handler changes state directly; none of these handlers answers through
     * function, and outcomes reach the page later through callHandler names such as
     * takePhotoSuccess.
     */
    private void handler(){
        //打开页面
        mWebView.registerHandler("navigation.open", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                navigationOpen(data);
            }
        });
        //关闭页面
        mWebView.registerHandler("navigation.close", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                navigationClose(data);
            }
        });
        //显示导航栏打开页面
        mWebView.registerHandler("navigation.bar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                navigationBar(data);
            }
        });
        //拨打电话
        mWebView.registerHandler("device.tel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                tel(data);
            }
        });
        //系统发送短信
        mWebView.registerHandler("device.sms", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                sms(data);
            }
        });
        //物理返回键
        mWebView.registerHandler("device.back", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // This only records the request in keyBack; the payload is ignored.
                keyBack = KeyBackEnum.BLOCK_KEY_BACK;
            }
        });
        //调用手机相机
        mWebView.registerHandler("camera.takephoto", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The payload is ignored; the photo is taken without options from the page.
                cameraTakephoto();
            }
        });
        //二维码扫描
        mWebView.registerHandler("camera.scan", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                cameraScan(data);
            }
        });
        //手机相册选择
        mWebView.registerHandler("gallery.pick", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                galleryPick();
            }
        });

        //区域切换
        mWebView.registerHandler("area.switching", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                areaSwitching(data);
            }
        });
        //文件上传
        mWebView.registerHandler("file.upload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                fileUpload(data);
            }
        });
        //文件下载
        mWebView.registerHandler("file.download", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                fileDownload(data);
            }
        });
        //建行政务支付
        mWebView.registerHandler("ccb.govpay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                govPay(data);
            }
        });
    }

    /**
     * 打开页面
     * @param data
     */
    protected void navigationOpen(String data) {
        //{"url":"https://mp.weixin.qq.com/cgi-bin/appmsg?t=media/appmsg_edit","options":null}
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        // The payload must contain both url and options keys. Options are forwarded as JSON text,
        // so {"options":{"a":1}} becomes the string {"a":1} and a JSON null becomes the string
        // null.
        Intent intent = new Intent();
        intent.putExtra("url" , jsonObject.get("url").getAsString());
        intent.putExtra("options",jsonObject.get("options").toString());
        intent.setClass(mContext,EditWebViewActivity.class);
        ((Activity)mContext).startActivityForResult(intent,NAVIGATION);
    }

    /**
     * 关闭页面
     * @param data
     */
    protected void navigationClose(String data) {
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        Intent intent = new Intent();
        // setResult is called before finish so the opener receives result code 1 and the options
        // text.
        intent.putExtra("options",jsonObject.get("options").toString());
        ((Activity)mContext).setResult(1,intent);
        ((Activity)mContext).finish();
    }

    /**
     * 显示导航栏打开页面
     * @param data
     */
    protected void navigationBar(String data) {
        // Here data is the URL string itself, not JSON; the page is opened without a result, so no
        // navigation result comes back.
        Intent intent = new Intent();
        intent.putExtra("isNavgationBarHidden",false);
        intent.putExtra("url",data);
        intent.setClass(mContext,EditWebViewActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 拨打电话
     * @param phoneNum
     */
    protected void tel(final String phoneNum) {
        // On Android 6 and later the dialer opens only after CALL_PHONE is granted; a denial does
        // nothing, and older versions dial at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(mContext)
                    .permission(Manifest.permission.CALL_PHONE)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // The dialer shows the number, and the user places the call.
                            Uri uri = Uri.parse("tel:" + phoneNum);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            // A SecurityException from starting the dialer is logged rather than
                            // allowed to end the bridge call.
                            try{
                                mContext.startActivity(intent);
                            }catch (SecurityException e){
                                Logger.e(e.getMessage());
                            }
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {

                        }
                    })
                    .start();
        } else {
            Uri uri = Uri.parse("tel:" + phoneNum);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            try{
                mContext.startActivity(intent);
            }catch (SecurityException e){
                Logger.e(e.getMessage());
            }

        }
    }

    /**
     * 系统发送短信
     * @param phoneNum
     */
    protected void sms(final String phoneNum) {
        // This follows the same permission gate as tel with SEND_SMS; smsto opens the messaging
        // app addressed to the number without sending anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(mContext)
                    .permission(Manifest.permission.SEND_SMS)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Uri uri = Uri.parse("smsto:" + phoneNum);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mContext.startActivity(intent);
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {

                        }
                    })
                    .start();
        } else {
            Uri uri = Uri.parse("smsto:" + phoneNum);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }
    }

    /**
     * 保存拍照文件路径
     */
    public String filePath;
    /**
     * 调用手机相机
     */
    private void cameraTakephoto(){
        // Camera and storage permissions are requested together because the photo is written to
        // external storage; if any is denied, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            AndPermission.with(mContext)
                    .permission(permissions)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            photoMedia();
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {

                        }
                    })
                    .start();
        } else {
            photoMedia();
        }

    }

    /**
     * 拍照
     */
    private void photoMedia(){
        //创建文件路径
        String bpath = Environment.getExternalStorageDirectory()+"/elnevo/h_image/";
        // The folder is created on first use so the camera app has somewhere to write.
        File dir = new File(bpath);
        if (!dir.exists()){
            dir.mkdirs();
        }
        // The name has second precision (14 digits), so two photos taken within the same second
        // share a name and the later one replaces the earlier.
        filePath = bpath+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg";
        File file = new File(filePath);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(mContext, "com.elnevo.masfwsn.fileProvider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        ((Activity)mContext).startActivityForResult(intent,TAKE_PHOTO);
    }

    /**
     * 打开相册
     */
    private void galleryPick(){
        // The storage permissions gate the picker in the same way as in cameraTakephoto; a denial
        // is silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            AndPermission.with(mContext)
                    .permission(permissions)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // The picker returns a content URI under GALLERY_PICK, which
                            // imageRealPath can turn into a file path.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            ((Activity)mContext).startActivityForResult(intent, GALLERY_PICK);
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {

                        }
                    })
                    .start();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity)mContext).startActivityForResult(intent, GALLERY_PICK);
        }


    }

    /**
     * 二维码扫描
     * @param data
     */
    private void cameraScan(String data){
        // The payload must be a JSON object.
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        // Without isRedirect the scan is skipped entirely; when present, it is stored before the
        // permission prompt, so it changes even if the camera permission is then denied.
        if (jsonObject.get("isRedirect")==null){
            return;
        }
        isRedirect = jsonObject.get("isRedirect").getAsBoolean();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(mContext)
                    .permission(Manifest.permission.CAMERA)
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ScanActivity.class);
                            ((Activity)mContext).startActivityForResult(intent, CAMERA_SCAN);
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {

                        }
                    })
                    .start();
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, ScanActivity.class);
            ((Activity)mContext).startActivityForResult(intent, CAMERA_SCAN);
        }

    }

    /**
     * 获取图片真实路径
     * @param uri
     * @return
     */
    public String imageRealPath(Uri uri){
        // This returns a filesystem path for a picked image URI, or null for an authority or
        // scheme it does not handle or when the lookup finds nothing.
        String path = null;
        if (DocumentsContract.isDocumentUri(mContext, uri)) {//判断是否为document类型
            String docId = DocumentsContract.getDocumentId(uri);
            // Media document IDs have the form type:number, for example image:1234, so the part
            // after the colon is the row ID.
            if (TextUtils.equals(uri.getAuthority(), "com.android.providers.media.documents")) {//判断是否为MediaDocument类型
                //解析出数字格式的id
                String id = docId.split(":")[1];
                // For image:1234 this selection is _id=1234 against the external images table.
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = getDeviceImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if (TextUtils.equals(uri.getAuthority(), "com.android.providers.downloads.documents")) {
                // A document ID of raw:/storage/emulated/0/Download/a.jpg yields
                // /storage/emulated/0/Download/a.jpg; any other non-numeric ID leaves path null.
                if (docId.startsWith("raw:")) {
                    // Newer downloads providers give the file's path itself
                    path = docId.substring("raw:".length());
                } else if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    path = getDeviceImagePath(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content URI that is not a document is queried directly for its data column.
            path = getDeviceImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already carries the path.
            path = uri.getPath();
        }
        return path;
    }


    /**
     * 图片压缩
     * @param builder
     * @param code
     */
    public void imageCompress(Luban.Builder builder, final int code ){
        // Luban leaves files under 300 KB uncompressed. The builder must already have its source
        // loaded, and onSuccess runs once for each result file.
        builder
                .ignoreBy(300)
                .setTargetDir(getTargetPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIFs are excluded from compression, since recompressing
                        // a GIF would lose its animation.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Logger.i("开始压缩");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Only TAKE_PHOTO and GALLERY_PICK notify the page, each with the
                        // compressed file's path; any other code compresses without a callback.
                        if (code == TAKE_PHOTO){
                            mWebView.callHandler("takePhotoSuccess",file.getPath(),new CallBackFunction(){
                                @Override
                                public void onCallBack(String data) {

                                }
                            });
                        }
                        if (code == GALLERY_PICK){
                            mWebView.callHandler("pickSuccess",file.getPath(),new CallBackFunction(){
                                @Override
                                public void onCallBack(String data) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e("图片压缩出错" + e.getMessage());
                    }
                }).launch();
    }


    /**
     * This returns the compressed-image folder. mkdirs creates it when missing and returns false
     * when it already exists, so its result is not used.
     */
    private String getTargetPath(){
        String bpath = Environment.getExternalStorageDirectory()+"/elnevo/c_image/";
        File dir = new File(bpath);
        if (!dir.mkdirs()){

        }
        return bpath;
    }

    /**
     * 获取文件真实路径
     * @param uri
     * @param selection
     * @return
     */
    private String getDeviceImagePath(Uri uri, String selection) {
        // The value comes from the data column of the first row; the result is null when the query
        // returns no cursor, no rows or no such column, and the cursor is closed in every case
        // where it exists.
        String path = null;
        Cursor cursor = mContext.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && index >= 0) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * This passes the scan result text to the page's scanSuccess handler.
     */
    public void scanSuccess(String result){
        mWebView.callHandler("scanSuccess",result,new CallBackFunction(){

            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * This registers navigation.get to answer every page request with the fixed options string
     * passed in here, so the page can read them only after this call.
     */
    public void navigationGet(final String options) {

        mWebView.registerHandler("navigation.get", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(options);
            }
        });
    }

    /**
     * This sends a result string to the page's navigation.result handler, for instance the options
     * returned by a page closed with navigationClose.
     */
    public void navigationResult(String result) {
        mWebView.callHandler("navigation.result",result,new CallBackFunction(){

            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * An area.switching call is handed to whoever listens, with the raw payload.
     */
    public interface OnAreaSwitchingListener{
        void switching(String data);
    }

    private OnAreaSwitchingListener mOnAreaSwitchingListener;

    /**
     * Without a listener set, the page's request is dropped.
     */
    protected void areaSwitching(String data) {

        if(mOnAreaSwitchingListener!= null){
            mOnAreaSwitchingListener.switching(data);
        }
    }

    public void setOnAreaSwitchingListener(OnAreaSwitchingListener listener){
        this.mOnAreaSwitchingListener = listener;
    }


    /**
     * 文件上传
     * @param data
     */
    private void fileUpload(String data) {
        //url,filePath
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        // The payload must hold url and filePath as strings.
        String url = jsonObject.get("url").getAsString();

        // Path.startsWith compares whole name elements after normalize removes dot segments. With
        // external storage at /storage/emulated/0, the path /storage/emulated/0/a/../../x becomes
        // /storage/emulated/x and is refused, and /storage/emulated/0x/a is refused too.
        String filePath = jsonObject.get("filePath").getAsString();
        // Only files on external storage, where photos and picked images are, may leave the phone.
        if (!new File(filePath).getAbsoluteFile().toPath().normalize().startsWith(Environment.getExternalStorageDirectory().toPath())) {
            uploadFailed("-1");
            return;
        }

        // The outcome reaches the page only through uploadSuccess or uploadFailed.
        HttpClient.getInstance().upload(url, filePath, new HttpClient.OnUploadListener() {
            @Override
            public void onUploadSuccess(final String result) {
                uploadSuccess(result);
            }

            @Override
            public void onUploadFailed() {
                uploadFailed("-1");
            }
        });
    }

    /**
     * The page handler is posted to the UI thread because the WebView must be touched from that
     * thread and the upload callback may arrive on another.
     */
    public void uploadSuccess(final String result) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.callHandler("uploadSuccess",result,new CallBackFunction(){

                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        });

    }

    /**
     * A rejected path and a failed upload both report the same "-1", so the page cannot tell them
     * apart.
     */
    public void uploadFailed(final String result) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.callHandler("uploadFailed",result,new CallBackFunction(){

                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        });
    }

    /**
     * This sends an empty string to the page's keyBackSuccess handler.
     */
    public void keyBack(){
        mWebView.callHandler("keyBackSuccess","",new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
    
            }
        });
    }

    /**
     * 文件下载
     * @param data
     */
    private void fileDownload(String data) {
        // The payload is a raw URL handed to whatever app handles viewing it, so the download
        // itself happens outside this class.
        Uri uri = Uri.parse(data);
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         mContext.startActivity(intent);
    }


    private void govPay(String data){
        // The payload must be a JSON object whose values are primitives, because each is read with
        // getAsString.
        JsonObject msgInf = new JsonParser().parse(data).getAsJsonObject();
        if (msgInf == null){
            return;
        }
        StringBuilder msgInfJson = new StringBuilder();
        // Fields are joined as key=value& in the order the JSON gives them; any SIGN_INF sent by
        // the page is left out and replaced by the computed one.
        for (String key:msgInf.keySet()){
            String value = msgInf.get(key).getAsString();
            if (!key.equals("SIGN_INF")){
                msgInfJson.append(key + "=" + value + "&");
            }
        }
        String info = msgInfJson.toString();
        // This drops the trailing ampersand. For {"A":"1","B":"2","SIGN_INF":"x"} the loop builds
        // A=1&B=2& and the result is A=1&B=2.
        info = info.substring(0,info.length() - 1);
        String signature ="RSA_PRIVATE_KEY_PLACEHOLDER";
        // The SHA256withRSA signature covers exactly the info string that is placed in the URL, so
        // the order of the fields matters.
        String paySign = SHA256withRSA.sign(signature, info);
        // 签名及参数中的"+"需转义
        String url = ("https://gsqy.govpay.ccb.com/online/bmjf/MainPlat?" + info + "&SIGN_INF=" + paySign).replace("+", "%2B");

        // The signed URL is opened in the payment SDK's web activity with versionflag set to 1.
        Intent intent =new Intent();
        intent.putExtra("versionflag",
                "1");
        intent.putExtra("url", url);
        intent.setClass(mContext, SDKWebViewActivity.class);
        mContext.startActivity(intent);
    }

}
