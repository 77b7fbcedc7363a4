/*
 * Fetches the catalog once on a worker thread through CommonM.Getcatalog_Thread and posts the
 * result to the handler as the message obj, leaving what and arg1 at their default of zero.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

public class Getcatalog_Thread implements Runnable
{
    private Context context;
    private Handler handler;
    private static final String Tag="Getcatalog_Thread";

    public Getcatalog_Thread(Handler handler, Context context)
    {
        Log.e("Tag","Getcatalog_Thread");
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run()
    {
        // The looper is quit before Looper.loop(), so loop() returns and this thread ends after
        // the one send.
        Looper.prepare();

            Message mess = new Message();
         // The call runs synchronously on this worker thread, and the message is built only after
         // it returns.
         mess.obj=CommonM.Getcatalog_Thread(context);
            handler.sendMessage(mess);
        Looper.myLooper().quit();
        Looper.loop();
    }
}
