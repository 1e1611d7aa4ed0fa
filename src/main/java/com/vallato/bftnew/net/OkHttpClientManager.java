/*
 * Sends GET, form POST and multipart upload requests through one shared OkHttpClient, and hands
 * each outcome to a StringCallback on the main thread. Every public method builds a Request and
 * passes it to deliverResult, which enqueues it on the client's worker threads. A body read in
 * full goes to onResponse; a network failure, or a failure while reading the body, goes to
 * onFailure. Neither callback receives the HTTP status, so error pages arrive through onResponse
 * like any other body.
 */
package com.vallato.bftnew.net;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * 网络请求：表单POST、带文件的POST、GET，回调都在主线程执行
 */
public class OkHttpClientManager {

    /**
     * One static client for all requests, so they share its connection pool and dispatcher.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * 异步GET请求
     */
    public static void getAsyn(String url, StringCallback callback) {
        Request request = new Request.Builder().url(url).build();
        deliverResult(callback, request);
    }

    /**
     * 异步表单POST请求
     */
    public static void postAsyn(String url, StringCallback callback, Param... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Keys are appended in the given order; a repeated key is sent twice, and no params gives
        // an empty form body.
        for (Param param : params) {
            builder.add(param.key, param.value);
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        deliverResult(callback, request);
    }

    /**
     * 异步上传文件，文件放在fileKey下，其余参数作为表单字段
     */
    public static void postAsyn(String url, StringCallback callback, File file, String fileKey, Param... params) throws IOException {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Param param : params) {
            builder.addFormDataPart(param.key, param.value);
        }
        // The file part comes after the form fields. It is named by fileKey, uses the file's own
        // name as filename, and gets a generic binary type whatever its content.
        builder.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        deliverResult(callback, request);
    }

    private static void deliverResult(final StringCallback callback, Request request) {
        // enqueue returns at once; the callbacks below run on OkHttp's worker threads, not the
        // caller's.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                sendFailedCallback(callback, request, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // string() reads the whole body on the worker thread. The status code is not
                    // checked, so a 404 or 500 page is passed to onResponse as text.
                    final String string = response.body().string();
                    //回到主线程
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(string);
                        }
                    });
                } catch (IOException e) {
                    // The request is taken from the response because this callback receives no
                    // Request parameter.
                    sendFailedCallback(callback, response.request(), e);
                }
            }
        });
    }

    private static void sendFailedCallback(final StringCallback callback, final Request request, final IOException e) {
        // A Handler on the main looper, so onFailure runs on the UI thread just as onResponse
        // does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(request, e);
            }
        });
    }

    /**
     * Both methods are called on the main thread, never on OkHttp's worker threads.
     */
    public static abstract class StringCallback {
        public abstract void onFailure(Request request, IOException e);

        public abstract void onResponse(String response);
    }

    /**
     * A key and value pair, read directly by the request builders above.
     */
    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
