package ixtetro.qiwo.com.babycare_family_circle.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP calls for the background threads; never call from the UI thread.
 * Every method returns the reply body as a String and never null: when the request fails (no
 * connection, time-out, HTTP error with no body) it returns {@link #failureJson(String)}, a JSON
 * object whose status blocks ("status", "_status" and "error") carry code -1, so callers that
 * parse the reply find a failure code and no success code.
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	private static final int TIMEOUT = 20 * 1000;
	private static final String CHARSET = "UTF-8";
	public static final String FAILURE_MESSAGE = "网络连接失败";

	/**
	 * POSTs the JSON body to the url and returns the reply body.
	 */
	public static String getObjectResult(String url, String jsonBody) {
		return request("POST", url, jsonBody, TIMEOUT);
	}

	/**
	 * Used only for the indicator settings upload (CommonM.Set_Status_Seek_Data). Its callers
	 * handle the reply exactly like getObjectResult's, so it is the same JSON POST.
	 */
	public static String getObjectResult4(String url, String jsonBody) {
		return request("POST", url, jsonBody, TIMEOUT);
	}

	/**
	 * GETs the url (the query is already in it) and returns the reply body.
	 */
	public static String getStrResult(String url) {
		return request("GET", url, null, TIMEOUT);
	}

	private static String request(String method, String url, String body, int timeout) {
		HttpURLConnection conn = null;
		try {
			// A non-HTTP URL fails this cast with a RuntimeException, which is caught below, so
			// the rule that this never throws still holds.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			// No caching, so every GET reaches the server.
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Accept-Charset", CHARSET);
			if (body != null) {
				// The body is encoded once so that the declared length is the byte count. "乐" is 1
				// char but 3 UTF-8 bytes.
				byte[] bytes = body.getBytes(CHARSET);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
				// Sends Content-Length without buffering the body. It must be set before
				// getOutputStream.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			// This sends the request and waits for the status line, within the read timeout.
			int code = conn.getResponseCode();
			// getInputStream throws for 4xx/5xx, so the error stream is read instead. It may be
			// null.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String result = in == null ? "" : read(in);
			// An error status with a body returns that body unchanged, so the server's own error
			// JSON reaches callers.
			if (code >= 400 && result.trim().length() == 0) {
				Log.e(TAG, method + " " + url + " -> HTTP " + code);
				return failureJson("HTTP " + code);
			}
			// An empty body, even with a 2xx status, is reported as a failure, never as "".
			if (result.trim().length() == 0) {
				return failureJson("empty reply");
			}
			return result;
		} catch (IOException e) {
			Log.e(TAG, method + " " + url + " failed: " + e);
			return failureJson(e.toString());
		} catch (RuntimeException e) {
			Log.e(TAG, method + " " + url + " failed: " + e);
			return failureJson(e.toString());
		} finally {
			if (conn != null) {
				// Disconnects on every path, including the early failure returns.
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The whole body is buffered before decoding, so a multibyte character split across
			// two 4096-byte reads still decodes intact.
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * The reply used for a failed request, e.g.
	 * {"status":{"code":-1,"message":"网络连接失败"},"_status":{"_code":-1,"_message":"网络连接失败"},
	 * "error":{"code":-1,"message":"网络连接失败"},"detail":"..."}.
	 */
	public static String failureJson(String detail) {
		try {
			JSONObject status = new JSONObject();
			status.put("code", -1);
			status.put("message", FAILURE_MESSAGE);
			JSONObject _status = new JSONObject();
			_status.put("_code", -1);
			_status.put("_message", FAILURE_MESSAGE);
			JSONObject error = new JSONObject();
			error.put("code", -1);
			error.put("message", FAILURE_MESSAGE);
			JSONObject json = new JSONObject();
			json.put("status", status);
			json.put("_status", _status);
			json.put("error", error);
			// String.valueOf turns a null detail into "null". org.json's put with null would
			// remove the key instead.
			json.put("detail", String.valueOf(detail));
			return json.toString();
		} catch (JSONException e) {
			// Keeps the never-null rule if building fails. This fallback carries only the "status"
			// block.
			return "{\"status\":{\"code\":-1,\"message\":\"" + FAILURE_MESSAGE + "\"}}";
		}
	}
}
