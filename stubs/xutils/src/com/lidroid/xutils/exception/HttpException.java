// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.exception;

/** Checked exception passed to RequestCallBack.onFailure. */
public class HttpException extends Exception {

    /** @param exceptionCode the HTTP status, or 0 when no response was read (I/O error) */
    public HttpException(int exceptionCode, String message) {
        super(exceptionCode + " " + message);
    }
}
