/*
 * Requests the guide home list for one mw value on a worker thread and posts the raw response
 * string to the handler, with the caller's type in arg1 so one handler can serve several such
 * requests.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

//点击宝贝专区搜索
public class Guide_Get_Baby_Data implements Runnable {
    private static final String TAG = "Guide_Get_Baby_Data";
    String requestUrl = "http://guide.api.example/api/guide/?cmd=getHomeList&mw=";
private Handler mhandler;
    private int type;

    public Guide_Get_Baby_Data(Handler handler, String mw,int mtype) {
        mhandler = handler;
        type = mtype;
        // mw is appended without URL encoding, so it must already be valid in a query string; e.g.
        // mw "3" ends the URL with "&mw=3".
        requestUrl = requestUrl + mw;
        Log.d(TAG,"url="+ requestUrl);
    }

    @Override
    public void run() {
        System.out.println("指南-------------------");
        Looper.prepare();
        // Whatever HttpUtil.getStrResult returns is sent as obj without parsing or checks.
        String strResponse = HttpUtil.getStrResult(requestUrl);
        Log.d(TAG, "response==" + strResponse);
        Message mess = new Message();
        mess.arg1 =type;
        mess.obj= strResponse;
        mhandler.sendMessage(mess);
        Looper.myLooper().quit();
        Looper.loop();
    }

}
