// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.http.client;

/** Holds the request methods HttpUtils.send accepts. */
public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        POST
    }
}
