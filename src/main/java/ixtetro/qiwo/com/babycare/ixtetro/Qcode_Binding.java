/*
 * Shows a QR code that carries Wi-Fi credentials, the account uid and the baby id so a device can
 * join the network, then polls the server until that device turns up as bound. createCmd builds
 * the length-prefixed, Base64-encoded payload drawn in onCreate. initView starts a five-second
 * polling loop that asks for the gateway gid for the baby. Each HTTP response lands in
 * getHttpResultForTag, which chains gid to device list and then to a confirmation dialog that
 * closes the screen. The isGetHttp flag is shared by the loop, the responses, the countdown timer
 * and onDestroy, and clearing it stops polling.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.util.EncodingHandler;
import ixtetro.qiwo.com.babycare.util.ToolBox;

import com.google.zxing.WriterException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Qcode_Binding extends BaseActivity {
    private ImageView qcodeImage;
    private TextView qcodeText;
    private String ssid;
    private Button nextBtn;
    private String pwd;
    private ImageView back;
    private int babyid;
    Dialog deviceDialog;
    /**
     * Polling keeps going only while this is true; the status and list responses,
     * TimeCount.onFinish and onDestroy clear it.
     */
    boolean isGetHttp = true;
    /**
     * Delay in milliseconds before the first poll and between later polls.
     */
    int startTime = 5000;
    Handler handlers = new Handler();
    /**
     * Each run sends one gid request and reschedules itself. If Wi-Fi is down it shows a toast and
     * does not reschedule, so polling ends there.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && isGetHttp) {
                if (Utils.isWifiConnected(Qcode_Binding.this)) {
                    setIsNeedLoadPressdialog(false);
                    getHttpDeviceGid();
                    // If the flag has been cleared by now, any pending copy of this runnable is
                    // removed instead of posting another.
                    if (isGetHttp) {
                        handlers.postDelayed(runnable, startTime);
                    } else {
                        handlers.removeCallbacks(runnable);
                    }
                } else {
                    GToast.show(Qcode_Binding.this, R.string.wifi_not_applicable_);
                }
            }
        }
    };
    /**
     * Two-minute total for TimeCount, ticking once per second.
     */
    private static final int ALLTIME = 1000 * 60 * 2;
    private static final int INTERVAL = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding_qcode);
        qcodeImage = (ImageView) findViewById(R.id.image_qcode);
        qcodeText = (TextView) findViewById(R.id.text_scancode);
        ToolBox.addTextUnderLine(qcodeText);//添加下划线
        nextBtn = (Button) findViewById(R.id.btn_nextstep);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qcodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent next = new Intent();
                next.setClass(Qcode_Binding.this,BindingDevice.class);
                next.putExtra("wifi_ssid",ssid);
                next.putExtra("wifi_pwd",pwd);
                next.putExtra("babyid",babyid);
                startActivity(next);
                finish();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(Qcode_Binding.this, Activity_Binding_F_s.class);
                finish();
            }
        });
        //二维码在消息队列中生成，此时ssid、pwd、babyid已读取
        Handler handler = new Handler();
        // Posting defers drawing until after onCreate returns, so ssid, pwd and babyid below are
        // already read when createCmd runs.
        handler.post(new Runnable() {
            public void run() {
                createQcodeImage(qcodeImage);
            }
        });

        ssid = getIntent().getStringExtra("wifi_ssid");
        pwd = getIntent().getStringExtra("wifi_pwd");

        // Falls back to 0 when the extra is absent, and that value is encoded and sent as
        // entity_id.
        babyid = getIntent().getIntExtra("babyid", 0);
    }

    private void createQcodeImage(ImageView imageView) {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int h = dm.widthPixels;
            // The code is six sevenths of the screen width, e.g. 1080 px gives (1080 / 7) * 6 =
            // 154 * 6 = 924 px square.
            int w = (h / 7) * 6;

            // The password is logged as asterisks, while ssid and babyid are logged as they are.
            LogUtils.e("----------发送的数据：" + ssid + "_____" + "******" + "____" + babyid);
            Bitmap qcodeBitmap = EncodingHandler.createQRCode(createCmd(ssid, pwd, "" + babyid), w);
            imageView.setImageBitmap(qcodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is prefixed with its UTF-8 byte length as two digits. For example, ssid "home",
     * pwd "12345678", uid "1001" and babyid "7" give "04home0812345678041001017" (25 characters)
     * before Base64. A length of 100 or more prints three digits and would shift the fields after
     * it.
     */
    public static String createCmd(String ssid, String pwd, String babyid) {

        // A fixed locale keeps the digits ASCII whatever the device language is.
        String ssidLen = String.format(Locale.CHINA, "%02d", getStringLen(ssid));
        String pwdLen = String.format(Locale.CHINA, "%02d", getStringLen(pwd));
        String uid = "" + DeviceMessage.getInstance().getUid(BHALDApplication.context);
        String uidLen = String.format(Locale.CHINA, "%02d", getStringLen(uid));
        String babyLen = String.format(Locale.CHINA, "%02d", getStringLen(babyid));

        String sendString = ssidLen + ssid + pwdLen + pwd + uidLen + uid
                + babyLen + babyid;
        Log.d("send", "get send String length:" + sendString.length());
        String base64 = base64Encode(sendString);
        Log.d("send", "get send Base64 String length:" + base64.length());
        // When the encoded length plus 4 is a multiple of 16 a newline is appended, e.g. 28 + 4 =
        // 32 gives 29 characters.
        if ((base64.length() + 4) % 16 == 0)
            base64 += '\n';
        return base64;
    }

    /**
     * Base64编码
     *
     * @param sendStr
     */
    public static String base64Encode(String sendStr) {
        return Base64.encodeToString(sendStr.getBytes(Charset.forName("Utf-8")), Base64.DEFAULT);
    }

    /**
     * 获取字符串UTF-8字节长度
     *
     * @param str
     */
    public static int getStringLen(String str) {
        // Null and empty strings both count as 0 bytes. Multi-byte characters count per byte, so
        // the prefix matches the encoded bytes rather than the character count.
        return TextUtils.isEmpty(str)?0:str.getBytes(Charset.forName("Utf-8")).length;
    }

    /**
     * Filled from the gid response and read by getHttpDeviceList as its request header.
     */
    String gid;

    private void getHttpDeviceData() {
        setIsNeedLoadPressdialog(false);
        setIsGetHttpStaus(false);
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("uid", (DeviceMessage.getInstance().getUid(this)));
        heads.put("entity_id", (DeviceMessage.getInstance().getEntity_Id(this)));
        heads.put("token", (DeviceMessage.getInstance().getToken(this)));
        httpResquest(httpTag[0], "https://api.babycare.example/device/v1/gateway/status", heads);
    }
    private void getHttpDeviceGid() {
        setIsNeedLoadPressdialog(false);
        setIsGetHttpStaus(false);
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("uid", (DeviceMessage.getInstance().getUid(this)));
        // Unlike getHttpDeviceData, the entity sent here is the baby id passed in, not the stored
        // entity id.
        heads.put("entity_id", babyid);
        heads.put("token", (DeviceMessage.getInstance().getToken(this)));
        httpResquest(httpTag[1], "https://api.babycare.example/device/v1/gateway/get_gid_by_entity_id", heads);
    }

    private void getHttpDeviceList() {
        setIsNeedLoadPressdialog(false);
        setIsGetHttpStaus(false);
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("uid", (DeviceMessage.getInstance().getUid(this)));
        heads.put("gid", gid);
        heads.put("token", (DeviceMessage.getInstance().getToken(this)));
        httpResquest(httpTag[2], "https://api.babycare.example/device/v1/gateway/devices", heads);
    }

    /**
     * Index 0 is device status, 1 is gid lookup and 2 is device list; getHttpResultForTag
     * dispatches on these strings.
     */
    private String httpTag[] = {
            "get_devices_status", // 获取设备状态
            "get_devies_gid", // 获取设备gid
            "get_devies_list", // 获取设备列表
    };

    @Override
    protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
        // Every branch reads status.code from this map, so each response is expected to carry a
        // status object.
        HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("status");
        if (httpTag[0].equals(tag)) {
            //获取设备状态
            if (Integer.parseInt(getStatus.get("code").toString()) == 200) {
                if (result.get("data") != null) {
                    int data = (Integer) result.get("data");
                    // A value of -1 reports a binding failure and closes the screen. Any positive
                    // value stops polling and moves straight on to the gid lookup. A value of 0
                    // does nothing, so polling continues.
                    if (data == -1) {
                        GToast.show(this, R.string.bangding_1);
                        isGetHttp = false;
                        finish();
                    } else if (data > 0) {
                        isGetHttp = false;
                        getHttpDeviceGid();
                    }
                }
            }
        } else if (httpTag[1].equals(tag)) {
            //获取设备gid
            if (Integer.parseInt(getStatus.get("code").toString()) == 200) {
                if (result.get("gid") != null) {
                    gid = (String) result.get("gid");
                    if (!TextUtils.isEmpty(gid)) {
                        getHttpDeviceList();
                    } else {
                        GToast.show(this, R.string.bingding_error);
                    }

                }
            }
        } else if (httpTag[2].equals(tag)) {
            //设备列表
            if (Integer.parseInt(getStatus.get("code").toString()) == 200) {
                if (result.get("device_list") != null) {
                    if (Utils.isNotNull(result.get("device_list"))) {
                        ArrayList<HashMap<String, String>> listData = (ArrayList<HashMap<String, String>>) result.get("device_list");
                        // A non-empty list means the device is bound, so polling stops, the bind
                        // is broadcast through Activity_Main and the dialog is shown. An empty
                        // list only shows an error toast and leaves polling running.
                        if (listData != null && listData.size() > 0) {//有对应数据
                            isGetHttp = false;
                            Activity_Main.sendBindAction(babyid, 0);
                            if (!isFinishing()) {
                                deviceDialog = new Dialog(this, R.style.MyDialog_Fullscreen);
                                deviceDialog.setContentView(bingdingDialog());
                                deviceDialog.show();
                            }
                        } else {//没对应数据
                            GToast.show(this, R.string.bingding_error);
                        }
                    }

                }
            }
        }
        super.getHttpResultForTag(tag, result);
    }
    @Override
    protected void httpError(String tag) {
        super.httpError(tag);
    }

    private View bingdingDialog() {
        View productView = LayoutInflater.from(this).inflate(R.layout.dialog_bingding_device, null);
        // After three seconds the dialog is dismissed and the screen finishes, unless it is
        // already finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    deviceDialog.dismiss();
                    // Returns 4001 to the caller and raises the static flag in Activity_WifiDialog
                    // before finishing.
                    setResult(4001);
                    Activity_WifiDialog.REQUEST_CAMERA_ADD_OK_STATUS = true;
                    finish();
                }
            }
        }, 3000);

        return productView;
    }

    private TimeCount time;

    private void startTime() {
        // A fresh timer replaces the field each time, and endTime cancels and clears it.
        time = new TimeCount(ALLTIME, INTERVAL);
        time.start();
    }

    private void endTime() {
        if (time != null) {
            time.cancel();
            time = null;
        }

    }

    @Override
    protected void initView() {

        // Starts the polling loop five seconds after the view is set up.
        handlers.postDelayed(runnable, startTime);

        if (Utils.isAutoBrightness(getContentResolver())) {
            Utils.stopAutoBrightness(this);
        }
        // Turns off automatic brightness if it is on, then sets 255, the top of the 0–255 range,
        // while the code is on screen.
        Utils.setBrightness(this, 255);

    }


    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the two minutes run out, the flag is cleared so the next poll exits without a
            // request.
            if (isGetHttp) {
                isGetHttp = false;
                endTime();
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            LogUtils.e("当前时间:" + millisUntilFinished / 1000);
        }
    }

    private BroadcastReceiver myreceiver = null;

    public void addIntentFilter() {
        //注册广播
        myreceiver = new MyBroadcastReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.qiwo.ixtetro.again_wifi_action");
        registerReceiver(myreceiver, intentfilter);
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag makes any poll still queued on the handler exit without sending a
        // request.
        isGetHttp = false;
        super.onDestroy();
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the re-Wi-Fi broadcast the receiver unregisters itself before finishing, so it is
            // not left registered.
            if (intent.getAction().equals("com.qiwo.ixtetro.again_wifi_action")) {
                if (myreceiver != null) {
                    unregisterReceiver(myreceiver);
                }

                finish();

            }
        }
    }


}
