/*
 * Fetches the titles filed under one tag from the guide service and posts them to the handler. The
 * constructor removes every space from the tag, URL-encodes it and builds a getList URL with no
 * page parameters. run performs the POST, reads the optional num and the data array, and passes
 * both to init. init sends what=1 with id, title and num maps for a non-empty array, or what=2
 * with a null obj for an empty one. A timeout, non-200 status or parse error in run sends nothing.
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
import org.json.JSONObject;

//新版搜索
// 根据点击的标签获取标题列表
public class Guide_Get_Search_tag_Data implements Runnable {

    Handler handler;
    private static final String TAG = "TitleTagListData";
    String url = null;

    public Guide_Get_Search_tag_Data(String keyword, Handler handler) {
        this.handler = handler;
        // Every space is removed, so the tag "sleep tips" is sent as "sleeptips"; trim then drops
        // other edge whitespace.
        String tmpstr = keyword.replaceAll(" ","");
        // 标签需编码后再放入url
        String tagParam;
        try {
            // Encoding keeps characters such as & from splitting the query; e.g. "a&b" becomes
            // "a%26b".
            tagParam = URLEncoder.encode(tmpstr.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the unencoded tag does
            // not run in practice.
            tagParam = tmpstr.trim();
        }
        // Unlike the keyword search, this URL carries no page or pageNum parameter.
        url="http://guide.api.example/api/guide/?cmd=getList&tag="+tagParam;
    }

    @Override
    public void run() {
        Log.i(TAG, url);
        //创建一个httppost对象
        HttpPost httppost = new HttpPost(url);
        JSONObject jsonObj_return = null;
        try {
            //创建一个客户端
            HttpParams httpParams = new BasicHttpParams();
            // The timeout bounds only the connect step; reading the body has no timeout set here.
            HttpConnectionParams.setConnectionTimeout(httpParams, 2 * 1000);//timeout
            HttpClient httpclient = new DefaultHttpClient(httpParams);

            HttpResponse httpResponse = httpclient.execute(httppost);
            // 判断是够请求成功

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                // 创建json数组对象
                // 获取返回的数据
                String str_return = EntityUtils.toString(httpResponse.getEntity());
                jsonObj_return = new JSONObject(str_return);

                String num = null;
                // A missing or unreadable num leaves it null, and every map then stores null under
                // "num".
                try {
                    num =jsonObj_return.getString("num");
                } catch (Exception e) {
                }
                System.out.println("***"+jsonObj_return.toString());
                // A missing or non-array data throws JSONException, which is caught below, so no
                // message is sent.
                init(num,jsonObj_return.getJSONArray("data"));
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

    }

    /**
     * Each element must hold an id and a title; one bad element throws JSONException, which is
     * caught here, and nothing is sent for the whole reply.
     */
    private void init( String num,JSONArray jsonObj_return) {
        try {
            // 创建list对象
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < jsonObj_return.length(); i++) {
                // 创建map对象
                HashMap<String, String> map = new HashMap<String, String>();
                String id = jsonObj_return.getJSONObject(i).getString("id");
                String title = jsonObj_return.getJSONObject(i).getString("title");
                map.put("title", title);
                map.put("id", id);
                map.put("num", num);
                list.add(map);
            }
            // Exactly one message follows a full parse: what=1 with, for example, 4 maps for four
            // entries, or what=2 with a null obj for an empty array.
            if (list.size() > 0) {
                Message message = new Message();
                message.what = 1;
                message.obj = list;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 2;
                message.obj = null;
                handler.sendMessage(message);

                Log.e(TAG, "获取本周信息为零");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
