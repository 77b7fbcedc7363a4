package ixtetro.qiwo.com.babycare.util;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP GET for the helper/guide threads.
 */
public class WebUtil {
    private static final String TAG = "WebUtil";
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * GETs url and returns the reply body (UTF-8 unless the reply names a charset), or null when
     * the request fails or the status is not 200. Call it off the main thread.
     */
    public static String getStrResult(String url) {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        try {
            HttpResponse response = httpclient.execute(new HttpGet(url));
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200 || response.getEntity() == null) {
                Log.e(TAG, "GET " + url + " -> " + statusCode);
                return null;
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed: " + e);
            return null;
        } catch (RuntimeException e) {
            Log.e(TAG, "GET " + url + " failed: " + e);
            return null;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }
}
