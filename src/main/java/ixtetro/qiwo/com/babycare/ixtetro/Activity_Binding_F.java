/*
 * Runs the Bluetooth LE pairing screen that hands a device the Wi-Fi name and password plus user
 * and entity ids, then waits for the server to report the device as bound. The BLE service binding
 * starts a scan, and onLeScan connects to the first device whose name equals ADDRESSNAME.
 * Broadcasts from ConnectReceiver are handled on the BindingBle thread by ConnectHandler, which
 * writes a 4-byte greeting and, when the device echoes it, writes the credential packets and sets
 * PollingState. ShowThread ticks the five dots through handler once a second, and each fifth tick
 * polls for the gateway id, then for the device list. A bound device, a push broadcast or the end
 * of the two-minute countdown leads to startNext.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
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
import ixtetro.qiwo.com.babycare.ble.BLEListening;
import ixtetro.qiwo.com.babycare.ble.BluetoothLeService;
import ixtetro.qiwo.com.babycare.ble.ConnectReceiver;
import ixtetro.qiwo.com.babycare.common.BHALD_Common;
import ixtetro.qiwo.com.babycare.common.BHALD_CommonM;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <B>蓝牙绑定设备的扫描界面</B>
 */
@SuppressLint("NewApi")
public class Activity_Binding_F extends Activity implements View.OnClickListener, BluetoothAdapter.LeScanCallback {

    private static final String Tag = "Activity_Binding_F";
    // Code for BLE
    public static final int REQUEST_ENABLE_BT = 1;

    private ImageView scan_b_back;
    private ImageView scan_b_image_a;
    private ImageView scan_b_image_b;
    private ImageView scan_b_image_c;
    private ImageView scan_b_image_d;
    private ImageView scan_b_image_e;
    private TextView scan_b_exit;
    private TextView scan_b_countdown;// 倒计时

    /**
     * The value is only a message tag that handler matches against arg1, and it is kept apart from
     * the dot numbers 1 to 5 that ShowThread sends.
     */
    private final int GATEWAY_STATUS_CODE = 141225;// Gateway Id的信息
    private final int GET_SCAN_DEVICE = 102;// 查询设备是否存在
    // 定时作用
    private Timer scanTimer;
    private TimerTask ScanTask;
    private static final int DEFAULTSTATE = 0x70;// 默认的state值
    private static final int INTERVAL = 1000 * 1;// 重复执行的时间单位为毫秒
    private static final int INTERVAL_S = 1000;// 重复执行的时间单位为毫秒

    /**
     * Set false after the first scan starts, so that a later rebinding of the service does not
     * start a second scan.
     */
    private boolean ScanState = true;// 是否是第一次运行

    /**
     * Loop flag for ShowThread; clearing it through Mydestruction stops the dot animation and with
     * it the polling that hangs off the fifth dot.
     */
    private boolean skipState = true;// 是否继续轮播
    /**
     * True until a gateway id above zero is stored; while it is true, each polling cycle asks for
     * the gateway status instead of the device list.
     */
    private boolean gidstate = true;
    /**
     * Stays false until ConnectHandler has written the entity id, so no server polling happens
     * before the device has its credentials.
     */
    private boolean PollingState = false;

    public BluetoothLeService mBluetoothLeService;
    private BluetoothAdapter btAdapter;
    private BluetoothManager bluetoothManager = null;
    // 蓝牙变量
    private ArrayList<BluetoothDevice> bluelist = null;
    private BluetoothDevice devices = null;
    // 蓝牙连接
    private static final String ADDRESSNAME = "Qiwo Babycare";
    private BLEListening blelist = null;
    /* wifi参数 */
    private String WIFINAME = "";
    private String WIFIPWD = "";
    private int gateway_id = 0;// 更新得到的gateway_id
    /**
     * Written by ShowThread, which sends it and then adds one, and reset to 1 by handler after the
     * fifth dot, so the dots cycle 1 to 5.
     */
    private int count = 1;// 控制背景色的改变
    /**
     * 广播测试
     */
    private BroadcastReceiver myreceiver;
    private BroadcastReceiver receiver;

    /**
     * Created in a field initializer, so it is bound to the main looper, and its view updates run
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Every message clears all five dots first, including the server replies, so only the
            // dot named by a tick stays lit.
            defaultBG();
            switch (message.arg1) {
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
                    // Polling runs once per five-second dot cycle: while gidstate is true it
                    // starts a gateway query, and once the id is known it starts the device query
                    // a single time, because getCarmera clears getcarmerastate.
                    if (PollingState) {
                        if (gidstate) getGid();
                        else if (getcarmerastate)
                            getCarmera();
                    }
                    count = 1;
                    break;
                case GET_SCAN_DEVICE:// 查询设备的状态
                    // Example reply: status code 200 with device_list
                    // [{"type":"100"},{"type":"188"}] makes bound true on the second entry. A 200
                    // reply without device_list shows the status message instead, and any other
                    // code is ignored.
                    String str_d = message.obj.toString();
                    try {
                        JSONObject reply = new JSONObject(str_d);
                        JSONObject jsonObj = reply.getJSONObject("status");
                        int code = jsonObj.getInt("code");
                        if (code == 200) {
                            if (str_d.contains("device_list")) {
                                JSONArray devices = reply.getJSONArray("device_list");
                                boolean bound = false;
                                for (int i = 0; i < devices.length(); i++) {
                                    String type = devices.getJSONObject(i).getString("type");
                                    bound = bound || type.equals("187") || type.equals("188") || type.equals("191");
                                }
                                if (bound) {
                                    // Clearing this static flag stops the device query thread
                                    // before the screen moves on.
                                    Get_scan_device_Thread.state = false;
                                    startNext();
                                }
                            } else Toast.makeText(Activity_Binding_F.this, jsonObj.getString("message"), 0).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GATEWAY_STATUS_CODE:
                    if (message.obj != null) {
                        String Str = message.obj.toString();
                        Log.e("", "Str:" + Str);
                        JSONObject json;
                        try {
                            json = new JSONObject(Str);
                            JSONObject jsonObj = json.getJSONObject("status");
                            int code = jsonObj.getInt("code");
                            if (code == 200) {
                                // A positive id is saved under the key "geteway_id" in the
                                // "b_user" preferences. Clearing gidstate makes the next fifth dot
                                // query the device list instead. An id of zero or less keeps the
                                // gateway query running.
                                gateway_id = json.getInt("data");
                                if (gateway_id > 0) {
                                    SharedPreferences sp = Activity_Binding_F.this.getSharedPreferences("b_user", MODE_PRIVATE);
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putInt("geteway_id", gateway_id);
                                    ed.commit();
                                    gidstate = false;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * One-shot flag: getCarmera clears it, so the device query is started at most once per screen.
     */
    private boolean getcarmerastate = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("Tag", "Activity_Binding_F");
        super.onCreate(savedInstanceState);
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scan_b);
        // Registers this screen with the application so that
        // BHALDApplication.destructionbindingActivity can close it together with the other binding
        // screens.
        BHALDApplication.addBindingActivity(this);
        addWidget();
    }

    private static boolean onstartactivitystate = false;

    /**
     * <B>初始化界面</B>
     */
    public void addWidget() {
        // Marks the screen as active so that TimeCount.onFinish opens the retry screen. startNext
        // clears the flag.
        onstartactivitystate = true;
        Get_scan_device_Thread.state = true;
        // The receivers are registered and the BLE service is bound before the views are found.
        // The views only need to exist before ShowThread's first message, which comes after a
        // one-second sleep.
        addIntentFilter();
        init();
        Intent intent = getIntent();
        // Both extras can be null if the caller did not set them; they are converted to bytes only
        // after the device echoes the greeting.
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
        // 添加点击监听
        scan_b_back.setOnClickListener(this);
        scan_b_exit.setOnClickListener(this);
        // 这个定时的作用是用于得到Gateway的一些状态用的
        new Thread(new ShowThread()).start();
        // 添加wifi不上界面
        CoundDown();
    }

    /* 用于获取gateway的状态 */
    public void getGid() {
        // The thread reports back through handler with the GATEWAY_STATUS_CODE tag, which
        // handleMessage parses and saves.
        new Thread(new Gateway_status_Thread(handler, GATEWAY_STATUS_CODE, this)).start();
    }

    /* 用于查询设备的状态 */
    public void getCarmera() {
        getcarmerastate = false;
        new Thread(new Get_scan_device_Thread(handler, this, GET_SCAN_DEVICE)).start();
    }

    /**
     * <B>自毁方法</B>
     */
    public void Mydestruction() {
        skipState = false;
        closeTimer();
    }

    /**
     * <B>默认的关闭图片</B>
     */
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
                // 添加断开连接
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.disconnect();
                    mBluetoothLeService.close();
                }
                mBluetoothLeService = null;
                // 销毁线程和定时
                Mydestruction();
                skipState = false;
                // 销毁本身
                finish();
                break;
            case R.id.scan_b_exit:
                // 注销并返回登录界面
                BHALDApplication.destructionbindingActivity();
                startActivity(new Intent(Activity_Binding_F.this, Activity_Login.class));
                finish();
                break;
        }
    }

    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private TimeCount time;

    public void CoundDown() {
        // 60 * 2000 = 120000 ms with a 1000 ms step gives a 120-second countdown shown in whole
        // seconds.
        time = new TimeCount(60 * 2000, 1000);
        time.start();
    }

    /**
     * <B>跳转到下一个界面</B>
     */
    public void startNext() {

        // Clearing onstartactivitystate first keeps a countdown that ends later from opening the
        // Wi-Fi retry screen after this screen has moved on.
        skipState = false;
        onstartactivitystate = false;

        // 状态为0的时候
        if (BHALD_Common.startMainstate == 0) {
            Mydestruction();
            startActivity(new Intent(Activity_Binding_F.this, Activity_Main.class));
            finish();
        } else if (BHALD_Common.startMainstate == 1) {
            Mydestruction();
            BHALDApplication.destructionbindingActivity();
        }
    }

    /* 以下是蓝牙的一些功能 */
    public void init() {
        // The service is bound before the feature checks, so onServiceConnected can start the scan
        // as soon as the service is ready.
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        // Use this check to determine whether BLE is supported on the device.
        // Then you can selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getResources().getString(R.string.ble_not_supported),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (btAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.error_bluetooth_not_supported),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // ConnectReceiver forwards the GATT broadcasts to ConnectHandler, so their handling
            // runs on the BindingBle thread.
            receiver = new ConnectReceiver(ConnectHandler);
            registerReceiver(receiver, makeGattUpdateIntentFilter());
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            // If initialize fails the screen is finished, but the code below still runs.
            if (!mBluetoothLeService.initialize()) {
                Log.e("", "Unable to initialize Bluetooth");
                finish();
            }
            if (ScanState) {
                ScanState = false;
                // Start scanning
                if (mBluetoothLeService != null) {
                    // This starts the LE scan with this activity as the callback; onLeScan stops
                    // it on the first matching device.
                    btAdapter.startLeScan(Activity_Binding_F.this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBluetoothLeService = null;
        }
    };

    /**
     * 扫描定时的计数
     */
    private int timeState = 1;

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Runs on a Bluetooth callback thread. The last device seen is kept in devices, and the
        // name check is posted to the UI thread.
        devices = device;
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                Log.e("Chris", "Device Name:" + device.getName());
                Log.e("Chris", "Device Address:" + device.getAddress());
                if (device != null) {
                    // The match is on the advertised name only, so the first device with that name
                    // is the one used; the scan is stopped before connecting so no second match
                    // starts another connection.
                    if (ADDRESSNAME.equals(device.getName())) {
                        Log.e("", "-------------------------------------");
                        /* 停止搜索 */
                        btAdapter.stopLeScan(Activity_Binding_F.this);
                        String address = device.getAddress();
                        MainConnect(address);
                    }
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler ScanHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Every message takes the default branch, so timeState goes up by one per tick
            // whatever arg2 holds.
            switch (msg.arg2) {
                default:
                    timeState++;
                    break;
            }
        }

    };
    /**
     * 连接
     */
    private HandlerThread connectThread = startConnectThread();

    private HandlerThread startConnectThread() {
        HandlerThread thread = new HandlerThread("BindingBle");
        thread.start();
        return thread;
    }

    @SuppressLint("HandlerLeak")
    private Handler ConnectHandler = new Handler(connectThread.getLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // Sent when GATT services are discovered. After an 800 ms pause the 4-byte
                // greeting is written to characteristic 2a95, and on success notifications on 2a95
                // are enabled once, guarded by state.
                case 64:
                    Log.e("", "ACTION_GATT_SERVICES_DISCOVERED");
                    if (mBluetoothLeService != null) {
                        blelist = new BLEListening(mBluetoothLeService);
                        /* 数据初始化 */
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        byte[] b = {(byte) 0x75, (byte) 0xbb, (byte) 0xcd, (byte) 0x12};
                        if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
                                "00002a95-0000-1000-8000-00805f9b34fb", b)) {
                            /* 发送成功，接收数据 */
                            if (state) {
                                state = false;
                                blelist.ChangeListening("00001892-0000-1000-8000-00805f9b34fb",
                                        "00002a95-0000-1000-8000-00805f9b34fb");
                            }
                        }
                    } else {
                        // Without a service it binds again; the connection callback skips scanning
                        // because ScanState is already false.
                        Intent gattServiceIntent = new Intent(Activity_Binding_F.this, BluetoothLeService.class);
                        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                    }
                    break;
                case 0x6E:
                    if (msg != null) {
                        // Each notification arrives as hex text, and spaces are removed before
                        // comparing. An echo of the greeting bytes "75BBCD12" starts the
                        // credential writes, and "FEFA" shows a Wi-Fi failure toast and closes the
                        // screen; sendstate makes only the first of either act.
                        Log.e("Tag", "收到的信息Tag:" + msg.obj.toString());
                        if (sendstate) {
                            if (msg.obj.toString().replace(" ", "").equals("75BBCD12")) {
                                Log.e("", "WIFINAME:" + WIFINAME);
                                Log.e("", "UID:" + Activity_BabyOrDevices.BindingUID);
                                Log.e("", "ENTITYID:" + Activity_BabyOrDevices.BindingEntityID);
                                // 发送数据
                                sendstate = false;
                                // The Wi-Fi name bytes go out in two packets: buffers of 0x14 = 20
                                // and 0x0c = 12 bytes, both zero-filled first. A 25-byte name puts
                                // bytes 0-19 into the first and bytes 20-24 into the second; a
                                // name of 20 bytes or fewer leaves the second buffer all zeros.
                                byte[] b_z = BHALD_CommonM.hexStringToBytes(BHALD_CommonM.toHexString(WIFINAME));
                                byte b_a[] = new byte[0x14];// 加入wifi头
                                byte b_b[] = new byte[0x0c];
                                b_a = defaultByte(b_a);
                                b_b = defaultByte(b_b);
                                // 分成两段
                                if (b_z.length > 0x14) {
                                    b_a = BHALD_CommonM.subBytes(b_z, 0, 0x14, b_a);
                                    b_b = BHALD_CommonM.subBytes(b_z, 0x14, b_z.length, b_b);
                                } else {
                                    b_a = BHALD_CommonM.subBytes(b_z, 0, b_z.length, b_a);
                                }
                                /* 首先发送第一个包 */
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                int uid = Activity_BabyOrDevices.BindingUID;
                                // ByteBuffer writes big-endian, so uid 258 becomes 00 00 01 02,
                                // framed as FA 00 00 01 02 FD.
                                byte[] bc = java.nio.ByteBuffer.allocate(4).putInt(uid).array();
                                byte b_d[] = {(byte) 0xfa, bc[0], bc[1], bc[2], bc[3], (byte) 0xfd};
                                // Write order on service 1892 is name part one to 2a92, part two
                                // to 2a93, user id to 2a91, password to 2a94, then entity id to
                                // 2a91, with 500 to 1000 ms pauses between writes.
                                if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
                                        "00002a92-0000-1000-8000-00805f9b34fb", b_a)) {
                                    Log.e("", "-----------发送用户名第一段成功-------------------");
                                }
                                // 第二段
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
                                        "00002a93-0000-1000-8000-00805f9b34fb", b_b)) {
                                    Log.e("", "-----------发送用户名第二段成功-------------------");
                                }
                                // 发送用户名
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
                                        "00002a91-0000-1000-8000-00805f9b34fb", b_d)) {
                                    Log.e("", "-----------发送用户名成功-------------------");
                                }
                                // 密码
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                byte[] b_c = BHALD_CommonM.hexStringToBytes(BHALD_CommonM.toHexString(WIFIPWD));
                                // The password is sent whole, without splitting, and on success
                                // notifications are enabled on 2a94.
                                if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
                                        "00002a94-0000-1000-8000-00805f9b34fb", b_c)) {
                                    /* 发送成功，接收数据 */
                                    blelist.ChangeListening("00001892-0000-1000-8000-00805f9b34fb",
                                            "00002a94-0000-1000-8000-00805f9b34fb");
                                    Log.e("", "-----------发送密码成功-------------------");
                                }
                                // 发送ENTITYID
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                String entity = Activity_BabyOrDevices.BindingEntityID;
                                // The entity id must be a decimal int; a non-numeric value throws
                                // NumberFormatException, which is not caught here, before the
                                // entity packet is sent.
                                int e_int = Integer.parseInt(entity);
                                byte[] ec = java.nio.ByteBuffer.allocate(4).putInt(e_int).array();
                                // Same framing as the user id but with FB and FE around the four
                                // big-endian bytes.
                                byte b_e[] = {(byte) 0xfb, ec[0], ec[1], ec[2], ec[3], (byte) 0xfe};
                                if (blelist.ChangeStepGauge("00001892-0000-1000-8000-00805f9b34fb",
                                        "00002a91-0000-1000-8000-00805f9b34fb", b_e)) {
                                    Log.e("", "-----------发送ENTITY_ID成功-------------------");
                                }
                                // From here on the fifth dot of each cycle polls the server.
                                PollingState = true;
                            } else if (msg.obj.toString().replace(" ", "").equals("FEFA")) {
                                sendstate = false;
                                Toast.makeText(Activity_Binding_F.this, "收到您的看宝器回报：wifi连接不上，请检查wifi状态或者重新连接看看", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Each field is cancelled and then nulled, so a second call does nothing.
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
    }

    /* 连接 */
    public void MainConnect(String address) {
        Log.e("", "address:" + address);
        Log.e("", "mBluetoothLeService:" + mBluetoothLeService);
        // A true result only means the connect request was accepted. Services arrive later as a
        // broadcast handled by ConnectHandler.
        if (mBluetoothLeService != null) {
            boolean result = mBluetoothLeService
                    .connect(address);
            Log.e("", "Connect request result=" + result);
            if (result) {
                Toast.makeText(Activity_Binding_F.this, "连接成功", Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent gattServiceIntent = new Intent(Activity_Binding_F.this, BluetoothLeService.class);
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    // 该状态的作用用于发送数据
    private boolean state = true;
    /**
     * One-shot flag so the credential writes, or the failure exit, happen for the first matching
     * reply only.
     */
    private boolean sendstate = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Ensures Bluetooth is enabled on the device. If Bluetooth is not
        // currently enabled, fire an intent to display a dialog asking the user to
        // grant permission to enable it.
        if (!btAdapter.isEnabled()) {
            if (!btAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /* 开始搜索设备 */
    public void Start(int State) {
        /* 开始扫描 */
        startTask(State);
        scanTimer = new Timer(true);
        scanTimer.schedule(ScanTask, 100, INTERVAL_S / 2);
        if (State == DEFAULTSTATE) btAdapter.startLeScan(this);
    }

    private void startTask(final int type) {
        ScanTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // The type goes out in arg2, which is the field ScanHandler switches on.
                message.arg2 = type;
                ScanHandler.sendMessage(message);
            }
        };
    }

    @Override
    protected void onDestroy() {
        Log.e("Chris", "onDestroy");
        /* 停止搜索 */
        if (btAdapter != null) btAdapter.stopLeScan(this);
        /* 销毁线程和定时 */
        Mydestruction();
        if (time != null) time.cancel();
        Get_scan_device_Thread.state = false;
        if (receiver != null) unregisterReceiver(receiver);
        unbindService(mServiceConnection);
        connectThread.quit();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("Chris", "onPause");
        /* 停止搜索 */
        btAdapter.stopLeScan(this);
    }

    /**
     * Returns true when Address is not in bluelist, including when the list is null, and false if
     * any entry has the same address.
     */
    public boolean CheckBLE(String Address) {
        boolean state = true;
        if (bluelist != null) {
            for (int i = 0; i < bluelist.size(); i++) {
                if (bluelist.get(i).getAddress().equals(Address)) {
                    state = false;
                }
            }
            return state;
        }
        return state;
    }

    /* 一些广播函数 */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qiwo.bhald.action.connect");
        intentFilter.addAction("com.qiwo.bhald.action.disconnect");
        intentFilter
                .addAction("com.qiwo.bhald.action.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.qiwo.bhald.action.ACTION_DATA_INITIATIVE");
        intentFilter.addAction("com.qiwo.bhald.action.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /* 添加广播 */
    public void addIntentFilter() {
        // 广播测试
        myreceiver = new MyBroadcastReceiver();
        IntentFilter intentfilter = new IntentFilter();
        // 添加推送
        intentfilter.addAction("ixtetro.qiwo.com.babycare.action.binding");
        intentfilter.addAction("com.qiwo.ixtetro.again_wifi_action");
        registerReceiver(myreceiver, intentfilter);
        // 广播测试 结束
    }

    /**
     * The binding action is handled like a bound device and moves to the next screen, and its loop
     * runs once. The retry action unregisters this receiver and closes the screen.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ixtetro.qiwo.com.babycare.action.binding")) {
                for (int i = 0; i < 1; i++) {
                    Log.e("", intent.getStringExtra("message"));
                    Toast.makeText(
                            Activity_Binding_F.this,
                            "收到PUSH跳转页面,记住关闭广播，现在还没有关闭。",
                            0).show();
                    startNext();
                }
            } else if (action.equals("com.qiwo.ixtetro.again_wifi_action")) {
                unregisterReceiver(myreceiver);
                finish();
            }
        }
    }

    /**
     * Big-endian split: 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToByteArray1(int i) {
        byte[] result = new byte[4];
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    /**
     * Returns a new array in reverse order, for example {1, 2, 3} becomes {3, 2, 1}; an empty
     * input gives an empty array.
     */
    public static byte[] reverse(byte[] bytes) {
        byte[] bb = new byte[bytes.length];

        int j = 0;
        for (int i = bytes.length; i > 0; i--) {
            bb[j] = bytes[i - 1];
            j++;
        }
        return bb;
    }

    /**
     * Zeroes the given array in place and returns that same array.
     */
    public byte[] defaultByte(byte b[]) {
        for (int i = 0; i < b.length; i++) {
            b[i] = 0;
        }
        return b;
    }

    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * When the two minutes run out, the retry screen opens only if startNext has not run yet.
         * A stored gateway id then also calls startNext.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            if (onstartactivitystate)
                startActivity(new Intent(Activity_Binding_F.this, Activity_AgainWifi.class));
            if (gateway_id != 0) {
                startNext();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division shows whole seconds, so 119999 ms left shows as 119.
            scan_b_countdown.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * Sleeps a second per pass and sends the current dot number to handler. skipState is checked
     * again after the sleep, so no tick is sent once Mydestruction has run.
     */
    public class ShowThread implements Runnable {
        /* 延时操作 */
        @Override
        public void run() {
            Looper.prepare();
            for (int i = 0; skipState; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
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
}
