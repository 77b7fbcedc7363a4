/*
 * Loads one page of titles for a catalog id from the guide service and posts the outcome to the
 * handler, always with what=5. The constructor builds the URL from the catalog id and page, with
 * 10 items per page. run performs the POST and reads num and the data array, and init turns the
 * array into id, title and num maps. Whether the list or null is sent depends on num, not on the
 * array alone, and a failure in run sends no message.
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
import org.json.JSONObject;

//获取标题列表
public class Guide_Get_Title_List_Data implements Runnable {

    Handler handler;
    private static final String TAG = "LoadTitleListData";
    String url = null;

    public Guide_Get_Title_List_Data(String no, String mw, String page, Handler handler) {
        this.handler = handler;
        //获取标题信息
        url = "http://guide.api.example/api/guide/?cmd=getList&cid=" + no + "&page=" + page + "&pageNum=10";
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
            HttpConnectionParams.setConnectionTimeout(httpParams, 2 * 1000);//timeout
            HttpClient httpclient = new DefaultHttpClient(httpParams);

            HttpResponse httpResponse = httpclient.execute(httppost);
            // 判断是够请求成功

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                // 创建json数组对象
                // 获取返回的数据
                String str_return = EntityUtils.toString(httpResponse.getEntity());
                System.out.println("LoadTitleListData:" + str_return);
                jsonObj_return = new JSONObject(str_return);

                String num = null;
                try {
                    // If num is missing it stays null, and init then sends a message whose obj
                    // is null.
                    num =jsonObj_return.getString("num");
                } catch (Exception e) {
                }
                // The data array is read here for logging and again on the next line; a missing or
                // non-array data throws JSONException at this first read, so nothing is sent.
                System.out.println(num+"***"+jsonObj_return.getJSONArray("data").toString());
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
     * The result hinges on num, which must be a decimal integer string: a positive value sends the
     * built list, while null or zero sends null. Both cases use what=5.
     */
    private void init( String num,JSONArray jsonObj_return) {
        try {
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            if (list == null)  {
                list = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("num",  num);
                list.add(map);
            }
            // An empty array replaces the list with null, so a positive num with no entries still
            // sends what=5 with a null obj.
            if (jsonObj_return.length() <= 0 ) {
                list =null;
                System.out.println( "*********null***null" +jsonObj_return.toString());
            } else {
                // 创建list对象
                System.out.println("*********!null" +jsonObj_return.toString());
               // An element without an id or a title throws JSONException; that is caught below,
               // and no message is sent.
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
            }
            // num is parsed as an integer; e.g. "25" gives 25, which is greater than 0, so the
            // list is sent, while "0" falls through to the null branch.
            if (num != null && Integer.valueOf(num) > 0) {
                Message message = new Message();
                message.what = 5;
                message.obj = list;
                handler.sendMessage(message);
            } else {
                // what stays 5 in both branches, so the handler can tell the two outcomes apart
                // only by whether obj is null.
                Message message = new Message();
                message.what = 5;
                message.obj = null;
                handler.sendMessage(message);
                Log.e(TAG, "获取本周信息为零");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
