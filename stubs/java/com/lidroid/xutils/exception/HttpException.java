// Stand-in of xUtils 2 HTTP: the failure handed to RequestCallBack.onFailure, for running without the library
package com.lidroid.xutils.exception;

/**
 * An HTTP request that did not succeed: exceptionCode is the reply's status code, or 0 when no
 * reply came (connection, timeout or I/O error).
 */
public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
