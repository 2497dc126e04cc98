// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.exception;

/** Checked exception passed to RequestCallBack.onFailure. */
public class HttpException extends Exception {

    private final int exceptionCode;

    /** @param exceptionCode the HTTP status, or 0 when no response was read (I/O error) */
    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
