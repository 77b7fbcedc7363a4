/*
 * Downloads the guide catalog with a single POST and turns the JSON array reply into a list of
 * maps holding each entry's id and title. run does the HTTP request and parsing, and init builds
 * the list and posts it to the handler with what=1. The two-second timeout covers only the connect
 * step; no read timeout is set here.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

//指南目录
public class Guide_Get_Catalog_Data implements Runnable {

    Handler handler;
    private static final String TAG="GetCatalog";
    /**
     * Sends the catalog list with what=1. An HTTP error or an exception before the array is read
     * sends what=1 with a null list; an empty list sends no message.
     */
    String url = "http://guide.api.example/api/guide/?cmd=getCatalog";

    public Guide_Get_Catalog_Data(Handler handler){
        this.handler = handler;
    }

    @Override
    public void run() {
        //创建一个httppost对象
        HttpPost httppost = new HttpPost(url);
        // Stays null unless the body parses as a JSON array, and the check after the try relies on
        // that to decide whether to send the failure message.
        JSONArray jsonObj_return = null;
        try {
            //创建一个客户端
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 2 * 1000);//timeout
            HttpClient  httpclient = new DefaultHttpClient(httpParams);

            HttpResponse httpResponse = httpclient.execute(httppost);
            // 判断是够请求成功
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Any status other than 200 skips parsing and leaves jsonObj_return null.
            if (statusCode == 200) {
                // 创建json数组对象
                // 获取返回的数据
                String str_return = EntityUtils.toString(httpResponse.getEntity());
                System.out.println("str_return:" + str_return);
                // A body that is a JSON object rather than an array throws JSONException here,
                // which is logged below.
                jsonObj_return = new JSONArray(str_return);
                // 调用init方法获取
                init(jsonObj_return);
            } else {
                System.out.println("code!!!=200------------");
            }
            // 一下是处理错误信息的了
        } catch (UnsupportedEncodingException e) {
            Log.e("UnsupportedEncodingException", e.toString());
        } catch (ClientProtocolException e) {
            Log.e("ClientProtocolException", e.toString());
        } catch (IOException e) {
            Log.e("IOException", e.toString());
        } catch (JSONException e) {
            Log.e("JSONException", e.toString());
        }
        // Reached after a non-200 status or any of the caught exceptions; once init has run, the
        // array is non-null and this is skipped, even if init sent nothing.
        if (jsonObj_return == null) {
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Every element must be an object with an id and a title, because getString throws on a
     * missing key. That JSONException is caught here, so the whole result is dropped with no
     * message: three elements where the second lacks title send nothing at all.
     */
    private void init(JSONArray jsonObj_return) {
        try {
            Log.i(TAG, TAG);
            // 创建list对象
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < jsonObj_return.length(); i++) {
                // 创建map对象
                HashMap<String, String> map = new HashMap<String, String>();
                String id = jsonObj_return.getJSONObject(i).getString("id");
                String title = jsonObj_return.getJSONObject(i).getString("title");
                map.put("title", title);
                map.put("id", id);
                list.add(map);
            }
            if (list.size() > 0) {
                Message message = new Message();
                message.what = 1;
                message.obj = list;
                handler.sendMessage(message);
            } else {
                Log.e(TAG, "\ufffd\ufffd\u0221\ufffd\ufffd\u013f\ufffd\ufffd\u03e2\u03aa\ufffd\ufffd");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
