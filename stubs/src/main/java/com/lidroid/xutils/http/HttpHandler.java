// Stand-in for xUtils 2's HttpHandler: runs one POST with HttpURLConnection (URL-encoded UTF-8 form
// body) and reports onStart, then onSuccess or onFailure, on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpHandler<T> implements Runnable {

    /**
     * Only four states here, while xUtils' enum also has LOADING and CANCELLED, so value() is just
     * the ordinal of these four.
     */
    public enum State {
        WAITING, STARTED, SUCCESS, FAILURE;

        public int value() {
            return ordinal();
        }
    }

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile State state = State.WAITING;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    @Override
    public void run() {
        state = State.STARTED;
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            StringBuilder form = new StringBuilder();
            // Only bodyParams are read, and they are always written as a form body, even for a
            // GET, where xUtils would send no body.
            for (String[] p : params.bodyParams) {
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], "UTF-8"))
                        .append('=').append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                String message = code + " " + conn.getResponseMessage();
                conn.disconnect();
                fail(new HttpException(message), message);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            @SuppressWarnings("unchecked")
            final T result = (T) body.toString("UTF-8");
            state = State.SUCCESS;
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>(result));
                }
            });
        } catch (Exception e) {
            fail(new HttpException(e), String.valueOf(e.getMessage()));
        }
    }

    private void fail(final HttpException error, final String msg) {
        state = State.FAILURE;
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
