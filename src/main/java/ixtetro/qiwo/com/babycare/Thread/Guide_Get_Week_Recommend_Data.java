/*
 * Fetches a list of guide items for one mw value and delivers it to the caller's Handler. The
 * constructor fixes the full request URL, run() sends a POST to it and takes the "data" array from
 * the JSON reply, and init() turns each element into a map holding its "title" and "id". A
 * non-empty list arrives as message what 4 with the list in obj, and an empty array sends empty
 * message 6. A non-200 status or a network or JSON error is only logged, so the Handler then
 * receives nothing.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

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

public class Guide_Get_Week_Recommend_Data implements Runnable {
	private static final String TAG = "Guide_Get_Week_Recommend_Data";
	/**
	 * Base request URL. The constructor appends the encoded mw value, so each instance is bound to
	 * one query.
	 */
	String url = "http://api.guide-service.example/api/guide/?cmd=getMixList&mw=";
	Handler handler;

	public Guide_Get_Week_Recommend_Data(String mw, Handler handler) {
		super();
		this.handler = handler;
		// Encoding keeps reserved characters in mw from splitting the query. For example, "a b&c"
		// is appended as "a+b%26c".
		url += encodeParam(mw);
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

	@Override
	public void run() {
		Log.i(TAG, url);
		HttpPost httpPost = new HttpPost(url);
		try {

			HttpParams params = new BasicHttpParams();
			// Only the connect phase is limited to 2000 ms. No read timeout is set here, so a slow
			// reply can still hold run() open.
			HttpConnectionParams.setConnectionTimeout(params, 2000);
			DefaultHttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();

			if (code == 200) {
				HttpEntity entity = httpResponse.getEntity();
				String str_return = EntityUtils.toString(entity);
				System.out.println("LoadWeekData:" + str_return);

				JSONObject jsonObj_1 = new JSONObject(str_return);
				JSONArray arry_data = jsonObj_1.getJSONArray("data");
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
			ArrayList<HashMap<String, String>> list_data = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsonObj_return.length(); i++) {
				HashMap<String, String> map_guide_data = new HashMap<String, String>();
				String idStr = jsonObj_return.getJSONObject(i).getString("id");
				String titleStr = jsonObj_return.getJSONObject(i).getString(
						"title");
				map_guide_data.put("title", titleStr);
				map_guide_data.put("id", idStr);
				list_data.add(map_guide_data);
			}
			if (list_data.size() > 0) {
				System.out.println("*******************");
				Message message = new Message();
				message.what = 4;
				message.obj = list_data;
				handler.sendMessage(message);
			} else {
				Log.e(TAG, "No data");
				handler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
