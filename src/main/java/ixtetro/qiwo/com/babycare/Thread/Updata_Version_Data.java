/*
 * Checks with an update service whether a newer app version exists and reports the answer to a
 * handler. run calls getServerVer, which puts the local versionCode from getVerCode into a POST
 * URL and reads the JSON reply. getServerVer stores the update flag through DeviceMessage and
 * returns it, and run sends that boolean as the message obj.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器版本类
 */
public class Updata_Version_Data implements Runnable
{
    private static final String TAG = "LoadTitleListData";
    Handler handler;
    Context context;
    String url = null;
    /**
     * Holds the last new_version read from the server. It stays -1 until a reply with code 200 is
     * parsed.
     */
    int version = -1;

    public Updata_Version_Data(Context context, Handler handler)
    {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run()
    {
        // prepare gives this worker thread a Looper. quit is called before loop, so loop returns
        // at once and run ends.
        Looper.prepare();
        System.out.println("-----------------------------------------------");
        // what stays 0, so the handler reads the result only from obj, which holds a Boolean.
        Message mess = new Message();
        boolean boo = getServerVer();
        mess.obj = boo;
        System.out.println("-----------------------------------------------");
        handler.sendMessage(mess);
        Looper.myLooper().quit();
        Looper.loop();
    }


    public boolean getServerVer()
    {
        // If getVerCode's package lookup failed, the URL carries version=-1.
        String urls = "http://update.service.example/v1/vesion/check_vesion?version=" + getVerCode(context) + "&plat=2";
        LogUtils.d("token", "get version url:" + urls);
        HttpPost httpPost = new HttpPost(urls);
        try
        {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpParams httpParams = defaultHttpClient.getParams();
            // Only the connection step is limited, to 2000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
            HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
            // Any HTTP status other than 200 skips this block and reaches the final return false,
            // leaving the stored flag untouched.
            if (httpResponse.getStatusLine().getStatusCode() == 200)
            {
                String str_return = EntityUtils.toString(httpResponse.getEntity());
                LogUtils.d("token", "get version response:" + str_return);
                JSONObject jsonObj = new JSONObject(str_return);
                System.out.println("jsonObj:" + jsonObj.toString());
                if (jsonObj.getJSONObject("status").getInt("code") == 200)
                {
                    version = jsonObj.getJSONObject("data").getInt("new_version");
                    // Any new_version other than 1 stores false.
                    if (version == 1)//显示更新提示
                    {
                        System.out.println("---1Updata_Version:" + version);
                        DeviceMessage.getInstance().setUpdata_Version(context, true);
                        return true;
                    } else
                    {
                        System.out.println("---2Updata_Version:" + version);
                        DeviceMessage.getInstance().setUpdata_Version(context, false);
                        return false;
                    }
                } else
                {
                    // A service code other than 200 returns false but leaves the saved flag
                    // unchanged.
                    return false;
                }

            }
        } catch (UnsupportedEncodingException e)
        {
            Log.e("UnsupportedEncodingException", e.toString());
        } catch (ClientProtocolException e)
        {
            Log.e("ClientProtocolException", e.toString());
        } catch (IOException e)
        {
            Log.e("IOException", e.toString());
        } catch (JSONException e)
        {
            Log.e("JSONException", e.toString());
        }
        // Each caught exception is only logged, so a network or parse failure looks the same to
        // the caller as "no update".
        return false;
    }

    //获取本地的版本号
    public int getVerCode(Context context)
    {
        int verCode = -1;
        try
        {
            // Reads the versionCode of this app's own package. If the lookup throws, -1 is kept.
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            Log.e("本地版本是：", verCode + "");
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e("版本号获取异常", e.getMessage());
        }
        return verCode;
    }
}
