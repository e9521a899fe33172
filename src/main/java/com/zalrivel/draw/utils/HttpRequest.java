/*
 * Sends a URL-encoded form POST to server_base_url plus a path, on a new thread for each post
 * call, and delivers the result on the main thread. A 2xx status calls onSuccess with the response
 * body. Any other status calls onFailure with that status and the body, and an IOException calls
 * onFailure with -1 and the exception message. One listener is fixed per instance and is used by
 * every post made through it.
 */
package com.zalrivel.draw.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalrivel.draw.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 向服务器提交表单：在后台线程发送请求，在主线程回调结果。
 * 服务器地址取自资源 server_base_url。
 */
public class HttpRequest {

    private Context mContext;
    private OnHttpRequestListener mListener;
    /**
     * Bound to the main looper, so the listener runs on the UI thread whichever thread called
     * post.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public HttpRequest(Context context, OnHttpRequestListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void post(String path, final Map<String, String> data) {
        // Plain concatenation with no separator added, so the path must bring its own leading "/",
        // as in "/api/user/sendcode".
        final String url = mContext.getString(R.string.server_base_url) + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        // '&' goes only between pairs; {Phone="138 0"} becomes "Phone=138+0",
                        // since URLEncoder turns a space into '+'.
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        // Keys and values must be non-null, and only IOException is caught below.
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // A timeout throws an IOException, so it ends in onFailure with -1.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // The body is written before getResponseCode, which sends the request and
                    // waits for the status line.
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    final int status = conn.getResponseCode();
                    // Below 400 the body comes from getInputStream, otherwise from getErrorStream,
                    // which may be null and then reads as "". A 3xx that gets here is read like a
                    // success but reported as a failure below.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    final String result = read(in);
                    conn.disconnect();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, 201 calls onSuccess, while 404 calls onFailure with
                            // errorNo 404 and the body as errorMsg.
                            if (status >= 200 && status < 300) {
                                mListener.onSuccess(url, result);
                            } else {
                                mListener.onFailure(url, status, result);
                            }
                        }
                    });
                } catch (final IOException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onFailure(url, -1, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Collects all the bytes first and decodes them once as UTF-8, so a multi-byte character split
     * across two 4096-byte reads still decodes whole; a null stream gives "".
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        return out.toString("UTF-8");
    }

    /**
     * For each post that ends with a response or an IOException, exactly one of these methods
     * runs, on the main thread.
     */
    public interface OnHttpRequestListener {
        void onSuccess(String url, String result);

        void onFailure(String url, int errorNo, String errorMsg);
    }
}
