// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * One request, run by HttpUtils on a worker thread: a send (a multipart/form-data POST of the params;
 * result: the body as a String) or a download (result: the saved File). Callbacks are posted to the
 * main thread; the state is set before each is posted.
 */
public class HttpHandler<T> implements Runnable {

    /** The app stores the ordinals: keep this order. */
    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private interface Call<T> {
        void on(RequestCallBack<T> callBack);
    }

    private static final long PROGRESS_INTERVAL_NANOS = 200000000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final int timeout;
    private volatile RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;

    /** A send: the parameters, strings and files, as a multipart/form-data body. */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, int timeout,
                       RequestCallBack<T> callBack) {
        this(method, url, params, null, false, false, timeout, callBack);
    }

    /** A download of url into the file target (T is File). */
    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, int timeout,
                       RequestCallBack<T> callBack) {
        this(null, url, null, target, autoResume, autoRename, timeout, callBack);
    }

    private HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
                        boolean autoResume, boolean autoRename, int timeout, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params == null ? new RequestParams() : params;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.timeout = timeout;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Stops the request: a waiting one at once, a running one at its next buffer read. Either way the
     * state becomes CANCELLED and onCancelled is called. No effect once it has finished.
     */
    public void cancel() {
        boolean waiting;
        synchronized (this) {
            cancelled = true;
            waiting = state == State.WAITING;
            if (waiting) {
                state = State.CANCELLED;
            }
        }
        if (waiting) {
            post(cb -> cb.onCancelled());
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            if (cancelled) {
                return;
            }
            state = State.STARTED;
        }
        post(cb -> cb.onStart());
        try {
            if (target != null) {
                download();
            } else {
                send();
            }
        } catch (IOException e) {
            if (cancelled) {
                finishCancelled();
            } else {
                fail(0, e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
    }

    /**
     * Every send writes the params as a multipart/form-data body, whatever the method, and reports
     * no upload progress: progress is only posted from download, always with isUploading false.
     * xUtils 2 builds the body from the params it was given and can report upload progress through
     * onLoading with isUploading true.
     */
    private void send() throws IOException {
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod(method.name());
            conn.setDoOutput(true);
            String boundary = "----xutils" + Long.toHexString(System.nanoTime());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            writeMultipart(out, boundary);
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : readString(in);
            if (cancelled) {
                finishCancelled();
            } else if (code >= 300) {
                fail(code, reason(conn, code));
            } else {
                succeed(code, body);
            }
        } finally {
            conn.disconnect();
        }
    }

    private void download() throws IOException {
        File file = new File(target);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        long current = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection conn = open(url);
        try {
            if (current > 0) {
                conn.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                fail(code, reason(conn, code));
                return;
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                current = 0; // the server sends the whole file: start over
            }
            long length = conn.getContentLengthLong();
            final long total = length < 0 ? -1 : length + current;
            state = State.LOADING;
            progress(total, current);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, current > 0);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = System.nanoTime();
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (System.nanoTime() - lastReport >= PROGRESS_INTERVAL_NANOS) {
                        lastReport = System.nanoTime();
                        progress(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                finishCancelled();
                return;
            }
            progress(total, current);
            if (autoRename) {
                String name = fileName(conn.getHeaderField("Content-Disposition"));
                File renamed = name == null ? null : new File(file.getAbsoluteFile().getParentFile(), name);
                if (renamed != null && !renamed.equals(file.getAbsoluteFile()) && file.renameTo(renamed)) {
                    file = renamed;
                }
            }
            succeed(code, file);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Requests run over HttpURLConnection with redirects followed; xUtils 2 runs them through
     * Apache HttpClient.
     */
    private HttpURLConnection open(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> p : params.strings) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write((p.getValue() == null ? "" : p.getValue()).getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> p : params.files) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                    + "\"; filename=\"" + p.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(p.getValue());
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    /** The file name of a Content-Disposition header (filename=... or filename="..."), or null. */
    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.toLowerCase(Locale.US).indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = disposition.substring(i + "filename=".length());
        int end = name.indexOf(';');
        name = (end < 0 ? name : name.substring(0, end)).trim();
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        name = new File(name).getName(); // no directories from the server
        return name.length() == 0 ? null : name;
    }

    private static String reason(HttpURLConnection conn, int code) throws IOException {
        String message = conn.getResponseMessage();
        return message != null ? code + " " + message : "HTTP " + code;
    }

    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private void progress(final long total, final long current) {
        post(cb -> cb.onLoading(total, current, false));
    }

    @SuppressWarnings("unchecked")
    private void succeed(int code, Object result) {
        state = State.SUCCESS;
        final ResponseInfo<T> info = new ResponseInfo<T>(code, (T) result);
        post(cb -> cb.onSuccess(info));
    }

    private void fail(int code, final String message) {
        state = State.FAILURE;
        final HttpException error = new HttpException(code, message);
        post(cb -> cb.onFailure(error, message));
    }

    private void finishCancelled() {
        state = State.CANCELLED;
        post(cb -> cb.onCancelled());
    }

    /** Posts the call to the main thread, for the callback set at that time. */
    private void post(final Call<T> call) {
        mainHandler.post(() -> {
            RequestCallBack<T> cb = callBack;
            if (cb != null) {
                call.on(cb);
            }
        });
    }
}
