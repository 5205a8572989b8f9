/*
 * Runs each HTTP request on a new thread and delivers every callback after the first through a
 * main-looper Handler. send calls onStart on the caller's thread. The worker then connects and
 * treats non-2xx codes as failure. It reads the body in 4 KB chunks, posting onLoading after each,
 * and posts onSuccess with the UTF-8 body or onFailure with the IOException. The worker thread
 * reads timeout, so set it with configCurrRequestExpiry before calling send.
 */
package cn.briberia.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.briberia.common.http.RequestCallBack;
import cn.briberia.common.http.client.HttpRequest;

/**
 * 异步 HTTP 请求：后台线程请求，结果回到 UI 线程
 */
public class HttpUtils_2 {

    // 连接和读取的超时（毫秒）
    private int timeout = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void configCurrRequestExpiry(long millis) {
        // The same value is used for both the connect and the read timeout.
        timeout = (int) millis;
    }

    /**
     * params 不使用（调用方都传 null）
     */
    public void send(final HttpRequest.HttpMethod method, final String url, Object params,
                     final RequestCallBack<String> callBack) {
        // This runs on the calling thread, unlike every other callback.
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    int code = conn.getResponseCode();
                    // Example: a 404 throws "404 Not Found" here, so onFailure receives that text
                    // as msg.
                    if (code < 200 || code >= 300) {
                        throw new IOException(code + " " + conn.getResponseMessage());
                    }

                    // 边读边报告进度
                    final long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    long current = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        // The value is copied into a final local because current keeps changing
                        // and the posted runnable must see this chunk's value.
                        final long loaded = current;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, loaded);
                            }
                        });
                    }
                    in.close();

                    final String body = new String(out.toByteArray(), "UTF-8");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(body);
                        }
                    });
                } catch (final IOException e) {
                    Log.d("Http", "failure " + url + " " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only IOExceptions reach this point; a malformed URL is one of them,
                            // because MalformedURLException extends IOException.
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                } finally {
                    if (conn != null) {
                        // This runs after both success and failure, releasing the connection.
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
