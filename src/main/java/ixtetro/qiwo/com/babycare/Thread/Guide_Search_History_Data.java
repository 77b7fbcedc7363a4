/*
 * Fetches the saved search keywords for one uid and passes them to the caller's Handler. The
 * constructor binds the encoded uid into the URL, and run() posts to it and hands the "keywords"
 * array of the JSON reply to init(). init() collects each element's "keyword" string into a list.
 * A non-empty list is sent as message what 1 with the list in obj. An empty list, a non-200 status
 * or any network or JSON error is only logged and sends no message.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guide_Search_History_Data implements Runnable {
	private static final String TAG = "HistoryData";
	String url = "http://api.guide-service.example/api/guide/?cmd=searchHistory&uid=";
	Handler handler;

	public Guide_Search_History_Data(String uid, Handler handler) {
		super();
		this.handler = handler;
		// The uid is URL-encoded before it is appended, so characters such as spaces or & stay
		// inside the parameter value.
		url += encodeParam(uid);
	}

	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	// 获取历史搜索记录
	@Override
	public void run() {
		HttpPost httpPost = new HttpPost(url);
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 2000);
			DefaultHttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				String str_return = EntityUtils.toString(entity);
				System.out.println("HistoryData:" + str_return);

				JSONObject jsonObj_1 = new JSONObject(str_return);
				// getJSONArray throws JSONException when "keywords" is absent or not an array.
				// run() catches and logs it, so the Handler gets nothing.
				JSONArray arry_data = jsonObj_1.getJSONArray("keywords");

				init(arry_data);

			} else {
				System.out.println("code!!!=200------------");
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("UnsupportedEncodingException", e.toString());
		} catch (ClientProtocolException e) {
			Log.e("ClientProtocolException", e.toString());
		} catch (IOException e) {
			Log.e("IOException", e.toString());
		} catch (JSONException e) {
			Log.e("JSONException", e.toString());
		}

	}

	@SuppressWarnings("unchecked")
	private void init(JSONArray jsonObj_return) {
		try {
			ArrayList<String> list = new ArrayList<String>();
			// Each element must be an object with a "keyword" field. If any one element fails, the
			// whole list is dropped.
			for (int i = 0; i < jsonObj_return.length(); i++) {
				String json_history = jsonObj_return.getJSONObject(i)
						.getString("keyword");
				list.add(json_history);
			}

			if (list.size() > 0) {
				System.out.println("*******************");

				Message message = new Message();
				message.what = 1;
				message.obj = list;
				handler.sendMessage(message);
			} else {
				Log.e(TAG, "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\u03aa\ufffd\ufffd");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
