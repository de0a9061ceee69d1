package com.elnevo.masfwsn.utils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求
 */
public class HttpClient {

    private static HttpClient mInstance;
    private OkHttpClient mClient = new OkHttpClient();

    public static synchronized HttpClient getInstance() {
        if (mInstance == null) {
            mInstance = new HttpClient();
        }
        return mInstance;
    }

    /**
     * GET; the callback comes off the UI thread.
     */
    public void get(String url, Callback callback) {
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /**
     * 文件上传：multipart POST, the file in part "file"; the listener is called off the UI thread.
     */
    public void upload(String url, String filePath, final OnUploadListener listener) {
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        mClient.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onUploadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    listener.onUploadSuccess(response.body().string());
                } else {
                    listener.onUploadFailed();
                }
                response.close();
            }
        });
    }

    public interface OnUploadListener {
        void onUploadSuccess(String result);

        void onUploadFailed();
    }
}
