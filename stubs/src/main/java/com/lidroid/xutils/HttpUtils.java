// Stand-in for xUtils 2's HttpUtils: send starts the request on a background thread, named HttpUtils (see HttpHandler).
// No retries and no cache: the two config calls only keep the callers' chaining.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

    public HttpUtils configRequestRetryCount(int count) {
        return this;
    }

    public HttpUtils configHttpCacheSize(int size) {
        return this;
    }

    /**
     * Starts a new thread for each request; xUtils 2 runs requests on a shared thread pool.
     */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack);
        new Thread(handler, "HttpUtils").start();
        return handler;
    }
}
