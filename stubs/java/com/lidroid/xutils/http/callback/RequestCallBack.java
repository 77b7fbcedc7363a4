// Stand-in of xUtils 2 HTTP: the request listener, called on the main thread, for running without the library
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Listener of one HttpUtils.send: onStart first, then onLoading while the body goes up
 * (isUploading true) and while the reply comes down (false), then onSuccess or onFailure.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
