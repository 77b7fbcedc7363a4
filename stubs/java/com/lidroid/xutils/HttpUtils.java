// Stand-in of xUtils 2 HTTP: async requests on Apache HttpClient, callbacks on the main thread, for running without the library
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request per send() on a background thread with DefaultHttpClient and hands the reply
 * body (as a String) to the callback on the main thread. A status of 300 or more is a failure.
 */
public class HttpUtils {
    /** At most one onLoading per this many milliseconds, besides the last one. */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final int timeoutMs;

    public HttpUtils(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Unlike xUtils 2, whose send is generic over the result type and returns an HttpHandler that
     * can cancel the request, this stub takes only String callbacks, returns nothing and starts a
     * new thread for each request, so a started request cannot be cancelled.
     */
    public void send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(method, url, params, callBack);
            }
        }, "HttpUtils " + method).start();
    }

    private void execute(HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMs);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        try {
            HttpUriRequest request = newRequest(method, url);
            HttpEntity body = params == null ? null : params.getEntity();
            if (body != null && request instanceof HttpEntityEnclosingRequestBase) {
                ((HttpEntityEnclosingRequestBase) request).setEntity(new UploadProgressEntity(body, callBack));
            }
            HttpResponse response = client.execute(request);
            StatusLine status = response.getStatusLine();
            String text = readBody(response.getEntity(), callBack);
            if (status.getStatusCode() < 300) {
                final ResponseInfo<String> info = new ResponseInfo<String>(text);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(info);
                    }
                });
            } else {
                String reason = status.getReasonPhrase();
                fail(callBack, new HttpException(status.getStatusCode(), reason), reason);
            }
        } catch (IOException e) {
            fail(callBack, new HttpException(e.toString(), e), e.getMessage());
        } catch (RuntimeException e) {
            fail(callBack, new HttpException(e.toString(), e), e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Any method other than GET, PUT and DELETE goes out as POST in this stub, while xUtils sends
     * the method it is given.
     */
    private static HttpUriRequest newRequest(HttpMethod method, String url) {
        switch (method) {
            case GET:
                return new HttpGet(url);
            case PUT:
                return new HttpPut(url);
            case DELETE:
                return new HttpDelete(url);
            default:
                return new HttpPost(url);
        }
    }

    private static void fail(final RequestCallBack<String> callBack, final HttpException error, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    /** Reads the reply body, reporting download progress; null when the reply has no body. */
    private static String readBody(HttpEntity entity, RequestCallBack<String> callBack) throws IOException {
        if (entity == null) {
            return null;
        }
        Progress progress = new Progress(callBack, entity.getContentLength(), false);
        InputStream in = entity.getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.add(n);
            }
        } finally {
            in.close();
        }
        progress.finish();
        String charset = EntityUtils.getContentCharSet(entity);
        return out.toString(charset == null ? HTTP.UTF_8 : charset);
    }

    /** Posts onLoading to the main thread, at most every PROGRESS_INTERVAL_MS, and always at the end. */
    private static final class Progress {
        private final RequestCallBack<String> callBack;
        private final long total;
        private final boolean uploading;
        private long current;
        private long lastPost;

        Progress(RequestCallBack<String> callBack, long total, boolean uploading) {
            this.callBack = callBack;
            this.total = total;
            this.uploading = uploading;
        }

        void add(int n) {
            current += n;
            long now = SystemClock.uptimeMillis();
            if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                lastPost = now;
                post();
            }
        }

        void finish() {
            post();
        }

        private void post() {
            final long t = total < 0 ? current : total;
            final long c = current;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(t, c, uploading);
                }
            });
        }
    }

    /** The request body, counting the bytes written to report upload progress. */
    private static final class UploadProgressEntity extends HttpEntityWrapper {
        private final RequestCallBack<String> callBack;

        UploadProgressEntity(HttpEntity body, RequestCallBack<String> callBack) {
            super(body);
            this.callBack = callBack;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            final Progress progress = new Progress(callBack, getContentLength(), true);
            OutputStream counting = new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    progress.add(len);
                }

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    progress.add(1);
                }
            };
            wrappedEntity.writeTo(counting);
            counting.flush();
            progress.finish();
        }
    }
}
