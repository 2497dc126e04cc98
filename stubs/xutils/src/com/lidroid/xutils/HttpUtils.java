// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests over HttpURLConnection on its own fixed pool of worker threads (3 unless configured);
 * callbacks come on the main thread. Idle workers end after a while, so throwaway instances leak nothing.
 */
public class HttpUtils {

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private final int connTimeout;
    private final ThreadPoolExecutor pool;

    public HttpUtils() {
        this(15000);
    }

    /** @param connTimeout connect and read timeout in milliseconds */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        pool = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                r -> {
                    Thread t = new Thread(r, "HttpUtils-" + THREAD_COUNT.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                });
        pool.allowCoreThreadTimeOut(true);
    }

    /** Number of requests this instance runs at the same time. */
    public HttpUtils configRequestThreadPoolSize(int size) {
        if (size > pool.getMaximumPoolSize()) {
            pool.setMaximumPoolSize(size);
            pool.setCorePoolSize(size);
        } else {
            pool.setCorePoolSize(size);
            pool.setMaximumPoolSize(size);
        }
        return this;
    }

    /** POST of the params as multipart/form-data; result: the body. */
    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    RequestCallBack<String> callBack) {
        HttpHandler<String> handler = new HttpHandler<String>(method, url, params, connTimeout, callBack);
        pool.execute(handler);
        return handler;
    }

    /**
     * GET url into the file target. autoResume continues an existing partial file with a Range request;
     * autoRename renames the finished file to the response's Content-Disposition file name.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, connTimeout, callBack);
        pool.execute(handler);
        return handler;
    }
}
