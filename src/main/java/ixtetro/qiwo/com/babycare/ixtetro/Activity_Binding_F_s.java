/*
 * Runs the device-binding wait screen. ShowThread posts a tick each second to the main-thread
 * handler, which lights one of five dots in turn. On each fifth tick while polling is on, the
 * handler starts a worker thread: first one that fetches the gateway id, then, once that id is
 * stored, one that polls the scanned device list. Worker replies come back through the same
 * handler, routed by arg1; a device list holding type 187, 188 or 191 leads to startNext. A
 * 120-second countdown shows the seconds left and, on expiry, opens the retry Wi-Fi screen unless
 * startNext already ran. A Wi-Fi path joins a fixed SSID, sends credentials over UDP, then joins
 * the user's network.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Gateway_status_Thread;
import ixtetro.qiwo.com.babycare.Thread.Get_scan_device_Thread;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ble.BluetoothLeService;
import ixtetro.qiwo.com.babycare.common.BHALD_Common;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.util.UDPClient;
import ixtetro.qiwo.com.babycare.util.WifiUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Activity_Binding_F_s extends Activity implements View.OnClickListener {
    private static final String Tag = "Activity_Binding_F";
    List<ScanResult> list;
    private ImageView scan_b_back, scan_b_image_a, scan_b_image_b,scan_b_image_c, scan_b_image_d, scan_b_image_e;
    private TextView scan_b_exit, scan_b_countdown;
    private BroadcastReceiver myreceiver;
    private Timer scanTimer;
    private TimerTask ScanTask;

    private static final int INTERVAL_S = 1000;
    private final int GATEWAY_STATUS_CODE = 141225;

    //超时循环周期
    private static final int ALLTIME = 120 * 1000;
    private static final int INTERVAL = 1 * 1000;

    private final int SendUDPCode = 435;
    private final int GET_SCAN_DEVICE=102;
    /**
     * While true, ShowThread keeps posting dot ticks; Mydestruction and startNext clear it.
     */
    private boolean skipState = true;
    /**
     * Stays true until a positive gateway id has been saved, so fifth ticks fetch the gid before
     * switching to the device list.
     */
    private boolean gidstate = true;

    private WifiUtils wifiutils;
    /**
     * The access-point name that connectNDP compares each scan result against; the first exact
     * match is the one joined.
     */
    private String SSIDStr = "SIPDVCTBHNYJCKRTH6PSZPJ";
    private String SSIDPWD = "YOUR_DEVICE_AP_PASSWORD";
    /**
     * Position of the lit dot, cycling 1 to 5; ShowThread sends it and then increments it, and the
     * handler's case 5 resets it to 1.
     */
    private int count = 1;
    /**
     * Gates the gid and device polling on fifth ticks; set to true again after the phone rejoins
     * the user's network.
     */
    private boolean PollingState = true;
    public BluetoothLeService mBluetoothLeService;
    /**
     * Volatile because ShowThread and the delayed SendThread starter read it off the main thread;
     * onDestroy clears it to end both.
     */
    private volatile boolean state = true;
    private TimeCount time;
    private String WIFINAME = "", WIFIPWD = "";
    private int gateway_id = 0;

    /**
     * Static, so addWidget sets it to true for each new instance; a false value left by an earlier
     * instance would otherwise block the timeout redirect.
     */
    private static boolean onstartactivitystate;//倒计时结束时是否跳转到再次连接页面
    public final static int REQUEST_ENABLE_BT = 1;

    /**
     * 刷新界面指示，获取Gateway id，处理绑定结果。
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every message dims all five dots first, so at most one dot is lit; non-tick codes
            // leave all of them dimmed.
            defaultBG();
            // Dispatch is on arg1, so worker results must carry GATEWAY_STATUS_CODE, SendUDPCode
            // or GET_SCAN_DEVICE there; these differ from the dot values 1 to 5.
            switch (msg.arg1) {
                case 1:
                    scan_b_image_a.setBackgroundResource(R.drawable.dian);
                    break;
                case 2:
                    scan_b_image_b.setBackgroundResource(R.drawable.dian);
                    break;
                case 3:
                    scan_b_image_c.setBackgroundResource(R.drawable.dian);
                    break;
                case 4:
                    scan_b_image_d.setBackgroundResource(R.drawable.dian);
                    break;
                case 5:
                    scan_b_image_e.setBackgroundResource(R.drawable.dian);
                    if (PollingState) {
                        if (gidstate) {
                            getGid();
                        } else {
                            // getCarmera clears getcarmerastate, so only the first fifth tick
                            // after the gid is known starts a device-list thread.
                            if(getcarmerastate)
                            {
                                getCarmera();
                            }
                        }
                    }
                    count = 1;
                    break;
                case GATEWAY_STATUS_CODE:
                    if (msg.obj != null) {
                        String Str = msg.obj.toString();
                        Log.e("code", "get Gatway status code response:" + Str);
                        try {
                            JSONObject json = new JSONObject(Str);
                            JSONObject status = json.getJSONObject("status");
                            if (status.getInt("code") == 200) {
                                int gateway_id = json.getInt("data");

                                if (gateway_id > 0) {
                                    SharedPreferences sp = getSharedPreferences("b_user", MODE_PRIVATE);
                                    SharedPreferences.Editor ed = sp.edit();
                                    // Persisted under the key "geteway_id", spelled that way;
                                    // readers must use the same key.
                                    ed.putInt("geteway_id", gateway_id);
                                    ed.commit();
                                    gidstate = false;
                                }
                            } else {
                                // On a non-200 status only a data value of -1 produces a toast;
                                // any other value is ignored.
                                int data = json.getInt("data");
                                if (data == -1) {
                                    GToast.show(Activity_Binding_F_s.this, R.string.bangding_1);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case SendUDPCode:
                    // A reply containing "失败" counts as failure and reruns connectNDP, which
                    // rescans for the device access point.
                    if (msg.obj.toString().contains("失败")) {
                        connectNDP();
                    } else {
                        Toast.makeText(Activity_Binding_F_s.this, msg.obj.toString(), 0).show();
                        // On success, the phone rejoins the user's own network using the name and
                        // password from the launching intent.
                        int netId = wifiutils.addWifiConfig(list, WIFINAME, WIFIPWD);
                        if (netId != -1) {
                            wifiutils.getConfiguration();
                            boolean state = wifiutils.connectWifi(netId);
                            if (state) {
                                Toast.makeText(Activity_Binding_F_s.this, "本地操作完成，等待云端返回数据。", 0).show();
                                PollingState = true;
                            }
                        } else {
                            Toast.makeText(Activity_Binding_F_s.this, "网络连接错误", 0).show();
                        }
                    }
                    break;
                case GET_SCAN_DEVICE:
                    String str = msg.obj.toString();
                    try {
                        JSONObject strJson = new JSONObject(str);
                        JSONObject status = strJson.getJSONObject("status");
                        if (status.getInt("code") == 200) {
                            // The substring check avoids getJSONArray throwing when the key is
                            // absent; a 200 reply without a list shows the server's status message
                            // instead.
                            if (str.contains("device_list")) {
                                // A device of type 187, 188 or 191 in the list is success and stops
                                // Get_scan_device_Thread polling; otherwise it keeps polling.
                                JSONArray devices = strJson.getJSONArray("device_list");
                                boolean bound = false;
                                for (int i = 0; i < devices.length(); i++) {
                                    String type = devices.getJSONObject(i).getString("type");
                                    bound = bound || type.equals("187") || type.equals("188") || type.equals("191");
                                }
                                if (bound) {
                                    Get_scan_device_Thread.state = false;
                                startNext();
                                Activity_Main.sendBindAction(Integer.valueOf(DeviceMessage.getInstance().getEntity_Id(getApplicationContext())),0);
                              Toast.makeText(getApplicationContext(),"绑定设备成功！",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(Activity_Binding_F_s.this, status.getString("message"), 0).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Set to false by getCarmera and not reset here, so at most one device-list thread is started
     * per instance.
     */
    private boolean getcarmerastate=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("Tag", "Activity_Binding_F");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题框
        setContentView(R.layout.scan_b);
        // Registers this activity with BHALDApplication; the exit button's
        // destructionbindingActivity call is the matching teardown.
        BHALDApplication.addBindingActivity(this);
        addWidget();
    }

    public void addWidget() {
        onstartactivitystate = true;
        addIntentFilter();
        Intent intent = getIntent();
        // Both values are null if the extras are missing, and get() would then embed the text
        // "null".
        WIFINAME = intent.getStringExtra("wifi_name");
        WIFIPWD = intent.getStringExtra("wifi_password");
        scan_b_back = (ImageView) findViewById(R.id.scan_b_back);
        scan_b_image_a = (ImageView) findViewById(R.id.scan_b_image_a);
        scan_b_image_b = (ImageView) findViewById(R.id.scan_b_image_b);
        scan_b_image_c = (ImageView) findViewById(R.id.scan_b_image_c);
        scan_b_image_d = (ImageView) findViewById(R.id.scan_b_image_d);
        scan_b_image_e = (ImageView) findViewById(R.id.scan_b_image_e);
        scan_b_exit = (TextView) findViewById(R.id.scan_b_exit);
        scan_b_countdown = (TextView) findViewById(R.id.scan_b_countdown);
        scan_b_back.setOnClickListener(this);
        scan_b_exit.setOnClickListener(this);

        // Ticks and the countdown start only after the views are bound, because both touch the
        // dots and the countdown text.
        new Thread(new ShowThread()).start();
        CoundDown();
    }

    //添加监听事件
    public void addIntentFilter() {
        myreceiver = new MyBroadcastReceiver();
        IntentFilter intentfilter = new IntentFilter();
        // The only action registered; MyBroadcastReceiver finishes the screen when it arrives.
        intentfilter.addAction("com.qiwo.ixtetro.again_wifi_action");
        registerReceiver(myreceiver, intentfilter);
    }

    /*
     * 获取 Gateway id
     */
    public void getGid() {
        new Thread(new Gateway_status_Thread(handler, GATEWAY_STATUS_CODE, this)).start();
    }

    /*
     * 获取用户绑定的设备列表
     */
    public void getCarmera() {
        getcarmerastate=false;
        // The thread receives the handler and GET_SCAN_DEVICE so its replies reach the device-list
        // case; it keeps polling until its static state flag is cleared.
        new Thread(new Get_scan_device_Thread(handler, this, GET_SCAN_DEVICE)).start();
    }

    //停止界面指示与Timer定时器
    public void Mydestruction() {
        // Clearing skipState stops ShowThread posting ticks. That thread keeps looping until
        // onDestroy clears state.
        skipState = false;
        closeTimer();
        // Drops queued ticks and worker replies so none of them update views after the screen is
        // finishing.
        handler.removeCallbacksAndMessages(null);
    }

    public void defaultBG() {
        scan_b_image_a.setBackgroundResource(R.drawable.dian_s);
        scan_b_image_b.setBackgroundResource(R.drawable.dian_s);
        scan_b_image_c.setBackgroundResource(R.drawable.dian_s);
        scan_b_image_d.setBackgroundResource(R.drawable.dian_s);
        scan_b_image_e.setBackgroundResource(R.drawable.dian_s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_b_back:
                // mBluetoothLeService is only set from outside, so it may be null here.
                if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
                mBluetoothLeService.close();
                }
                mBluetoothLeService = null;
                Mydestruction();
                // Back tears down the Bluetooth service if one was handed in, stops ticks and
                // timers, and closes only this screen.
                skipState = false;
                finish();
                break;
            case R.id.scan_b_exit:
                // Exit closes the binding activities registered with the application and returns
                // to login.
                BHALDApplication.destructionbindingActivity();
                startActivity(new Intent(this, Activity_Login.class));
                finish();
                break;
        }
    }

    public void CoundDown() {
        // With 120000 ms and a 1000 ms interval, onTick fires about once a second and onFinish
        // fires after two minutes.
        time = new TimeCount(ALLTIME, INTERVAL);// 构造CountDownTimer对象
        time.start();
    }

    public void startNext()//启动其他Activity
    {
        skipState = false;
        // Clearing this stops onFinish from opening the retry screen once binding has succeeded.
        onstartactivitystate = false;
        // A value of 0 opens the main screen and finishes this one; 1 closes the binding
        // activities without starting main; any other value only stops the ticks.
        if (BHALD_Common.startMainstate == 0) {
            Mydestruction();
            startActivity(new Intent(this, Activity_Main.class));
            finish();
        } else if(BHALD_Common.startMainstate==1) {
            Mydestruction();
            BHALDApplication.destructionbindingActivity();
        }
    }

    private void openWifi() {
        wifiutils.WifiOpen();
    }

    private void init() {
        wifiutils = new WifiUtils(Activity_Binding_F_s.this);
        openWifi();
        connectNDP();
    }

    /**
     * wifi连接管理
     */
    public void connectNDP() {
        // A null list is treated as Wi-Fi being off; a list with no matching SSID falls through
        // silently, with no retry.
        list = wifiutils.getScanResults();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String ssid = list.get(i).SSID;
                Log.e("", "Wifi比对:" + ssid + "=" + SSIDStr);
                if (ssid.equals(SSIDStr)) {
                    int netId = wifiutils.addWifiConfig(list, SSIDStr, SSIDPWD);
                    Log.e("", "准备连接中···");
                    if (netId != -1) {
                        wifiutils.getConfiguration();
                        boolean state = wifiutils.connectWifi(netId);
                        //能连上wifi，等待5秒就ok
                        if (state) {
                            Log.e("", "连接成功，等待5秒开始发送数据.");
                            // The Handler is bound to the calling thread's looper; this runs on
                            // the main thread when connectNDP is called from the handler's
                            // UDP-failure case.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Qualified because the local boolean state shadows the field;
                                    // a screen destroyed during the five-second wait sends
                                    // nothing.
                                    if (Activity_Binding_F_s.this.state) {
                                        new Thread(new SendThread()).start();
                                    }
                                }
                            }, 5000);
                        }
                    } else {
                        Log.e("", "连接失败");
                    }
                    return;
                }
            }
        } else {
            Toast.makeText(this, "wifi未打开！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("Chris", "onDestroy");
        // Ends ShowThread's loop and stops delayed SendThread starts; the static flag then stops
        // any device-list polling thread.
        state = false;
        Mydestruction();
        Get_scan_device_Thread.state = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the request made with code 1 closes the screen; every other result goes to
        // the default handling.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 动态广播接收者，接收再次连接WIFI指令，返回再次连接页面。
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.qiwo.ixtetro.again_wifi_action")) {
                // The receiver unregisters itself before finishing, so the same action cannot
                // finish the activity a second time.
                unregisterReceiver(myreceiver);
                finish();
            }
        }
    }

    /**
     * Each field is nulled after it is cancelled, so calling this again from back, startNext or
     * onDestroy does nothing further.
     */
    public void closeTimer() {
        if (ScanTask != null) {
            ScanTask.cancel();
            ScanTask = null;
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

    /*
     * 屏幕显示指示类
     */
    public class ShowThread implements Runnable {
        @Override
        public void run() {
            // The loop ends once onDestroy clears state. The looper is quit first, so
            // Looper.loop() returns at once.
            Looper.prepare();
            int i = 0;
            while (i > -1 && state) {
                try {
                    Thread.sleep(1 * 1000);
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The thread keeps sleeping and looping after skipState is cleared; it simply
                // stops posting, e.g. after startNext.
                if (skipState) {
                    Message mes = new Message();
                    mes.arg1 = count;
                    handler.sendMessage(mes);
                    count++;
                }
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * 通过UDP发送wifi与绑定信息
     */
    public class SendThread extends Thread {
        UDPClient client;

        public void run() {
            // The UDP exchange runs off the main thread; its reply goes back to the handler
            // through the message's obj field.
            Looper.prepare();
            client = new UDPClient(get());
            Message mes = new Message();
            try {
                // Adds two seconds to the five-second delay in connectNDP, giving about seven
                // seconds after joining the access point.
                Thread.sleep(2000);
                mes.obj = client.send();
                Log.e("", "UDP发送：" + mes.obj);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // arg1 routes the reply to the SendUDPCode case, which checks it for "失败".
            mes.arg1 = SendUDPCode;
            handler.sendMessage(mes);
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    public String get() {

        // For example, WIFINAME "Home", WIFIPWD "pw12", uid 7 and entity 3 give
        // SSID="Home",PWD="pw12",USER="7",BABY="3"; the values are inserted without escaping.
        String str = "SSID=\"" + WIFINAME + "\",PWD=\"" + WIFIPWD + "\",USER=\"" + Activity_BabyOrDevices.BindingUID
                + "\",BABY=\"" + Activity_BabyOrDevices.BindingEntityID + "\"";

        Log.e("", "SSID:" + WIFINAME);
        return str;
    }

    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // True unless startNext ran first, so a binding that has not succeeded by timeout
            // opens the retry Wi-Fi screen.
            if (onstartactivitystate) {
                startActivity(new Intent(Activity_Binding_F_s.this, Activity_AgainWifi.class));
            }
            // startNext runs on timeout only when the gateway_id field is non-zero.
            if (gateway_id != 0) {
                startNext();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 119600 ms remaining shows "119".
            scan_b_countdown.setText(millisUntilFinished / 1000 + "");
        }
    }
}
