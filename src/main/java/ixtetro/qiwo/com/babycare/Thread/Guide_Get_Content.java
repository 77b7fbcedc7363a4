/*
 * Fetches one guide article by id with a single POST and, on status 200, copies its fields into a
 * map that is posted to the handler with what=1. run builds the request and parses the JSON object
 * body, and init reads the seven fields and adds the caller's id. Unlike the catalog fetch, no
 * message is sent on failure. A handler waiting for what=1 therefore gets nothing after a timeout,
 * a non-200 status or a parse error.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONException;
import org.json.JSONObject;

//获取文章内容
public class Guide_Get_Content implements Runnable {
    Handler handler;
    String url = "http://guide.api.example/api/guide/?cmd=getContent&id=";
String id;
    public Guide_Get_Content(String id,Handler handler){
        this.handler = handler;
        // id is appended without URL encoding; e.g. id "57" ends the URL with "&id=57". The raw id
        // is also kept so init can put it in the map.
        url = url+id;
        this.id = id;
    }

    @Override
    public void run() {
            //创建一个httppost对象
            HttpPost httppost = new HttpPost(url);
            JSONObject jsonObj_return = null;
            try {
                //创建一个客户端
                HttpParams httpParams = new BasicHttpParams();
                // Only connecting is bounded by this timeout; reading the response has no timeout
                // set here.
                HttpConnectionParams.setConnectionTimeout(httpParams, 2 * 1000);//timeout
                HttpClient  httpclient = new DefaultHttpClient(httpParams);

                HttpResponse httpResponse = httpclient.execute(httppost);
                // 判断是够请求成功
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // 创建json数组对象
                    // 获取返回的数据
                    String str_return = EntityUtils.toString(httpResponse.getEntity());
                    System.out.println("str_return:" + str_return);
                    // The body must be a single JSON object; an array or other text throws
                    // JSONException, which is only logged.
                    jsonObj_return = new JSONObject(str_return);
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
    }

    /**
     * All seven keys must be present, because getString throws on a missing one. The catch below
     * then drops the article, so a partial reply sends no message. Non-string values come back in
     * string form; e.g. a numeric addtime of 1500 becomes "1500".
     */
    private void init(JSONObject jsonObj_return) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            String title = jsonObj_return.getString("title");
            String source = jsonObj_return.getString("source");
            String author = jsonObj_return.getString("author");
            String addtime = jsonObj_return.getString("addtime");
            String description = jsonObj_return.getString("description");
            String content = jsonObj_return.getString("content");
            String tag = jsonObj_return.getString("tag");
            // This id comes from the constructor argument, not from the response.
            map.put("id", id);
            map.put("tag", tag);
            map.put("title", title);
            map.put("source", source);
            map.put("author", author);
            map.put("addtime", addtime);
            map.put("description", description);
            map.put("content", content);

            Message message = new Message();
            message.what = 1;
            message.obj = map;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
