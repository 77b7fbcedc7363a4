// Stand-in of xUtils 2 HTTP: the successful reply handed to RequestCallBack.onSuccess, for running without the library
package com.lidroid.xutils.http;

/** A successful reply; result is the body (a String for RequestCallBack<String>). */
public class ResponseInfo<T> {
    /**
     * Only the body is kept, unlike xUtils, which also gives the status code and headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
