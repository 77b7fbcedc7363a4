/*
 * Shows one network camera's live video full screen, with its connection details taken from the
 * launching intent. demo() builds a MyCamera and DeviceInfo, connects the session and AV channel,
 * asks for stream and audio settings, and attaches the IMonitor view. The IOTC listener callbacks
 * turn camera events into Messages for the handlers Handler, which updates the status text and the
 * quality icon on the thread that built it. A toolbar offers listen, push-to-talk, snapshot, close
 * and quality buttons, and tapping the monitor hides or shows that toolbar. The stream is torn
 * down by back, close, home/recents, onStop or a 30-second no-video timeout, and onRestart builds
 * it again through demo().
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.BHALD_CommonM;
import ixtetro.qiwo.com.babycare.handler.CameraHandler;
import ixtetro.qiwo.com.babycare.util.AVIOCTRLDEFs;
import ixtetro.qiwo.com.babycare.util.DeviceInfo;
import ixtetro.qiwo.com.babycare.util.MyCamera;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.St_SInfo;

import java.io.File;

public class Activity_Video_Full_Screen extends BaseActivity implements ViewSwitcher.ViewFactory, IRegisterIOTCListener,
        MonitorClickListener, CameraListener, MediaCodecListener {
    /**
     * Local message code posted by OnSnapshotComplete, and it differs from every other case value
     * in handlers' switch so it cannot be mistaken for a camera result code.
     */
    private static final int STS_SNAPSHOT_SCANED = 98;
    /**
     * Posted by receiveFrameInfo for the selected channel, and handlers only logs it.
     */
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    private final static String Tag = "Activity_Video_Full_Screen";

    /**
     * Loading overlay, which hander's message 0 hides when the first frame arrives.
     */
    @InjectView(R.id.tv_loading)
    LinearLayout tv_loading;
    /**
     * Bound in setupViewInLandscapeLayout_wait_Mediacodec, and it must be set before demo() runs
     * because demo() calls it without a null check.
     */
    private IMonitor monitor = null;
    private static boolean wait_receive = true;
    private LinearLayout vidoe_bottom_linearlayout;
    private MyCamera mCamera = null;
    private DeviceInfo mDevice = null;
    private String mDevUID;
    /**
     * Starts as the "conn_status" extra and is then replaced by status strings from handlers'
     * connection cases.
     */
    private String mConnStatus = "";
    /**
     * Parsed from the "camera_channel" extra and used as the AV channel in every camera call and
     * as the channel number given to DeviceInfo.
     */
    private int mSelectedChannel;
    private int mOnlineNm;
    private long mVideoBPS;
    /**
     * Kept current from bitmap frames in receiveFrameData or from the decoder in
     * receiveFrameDataForMediaCodec.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mMiniVideoWidth;
    private int mMiniVideoHeight;
    /**
     * Path of the last snapshot requested by btn3, which OnSnapshotComplete hands to the media
     * scanner.
     */
    private String mFilePath = "";
    private int vcount = 1;
    /**
     * Set only by btn1, and read to resume listening after push-to-talk, after a timeout reconnect
     * and in onRestart.
     */
    private boolean mIsListening = false;
    private boolean mIsSpeaking = false;
    private boolean mIsRecording = false;
    /**
     * True while the gaoqing icon is shown, and btn5 sends the opposite setting; replies 803, 1700
     * and 1701 set it again from the camera's side.
     */
    private boolean isgq = true;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private boolean mIsbtn2 = true;
    /**
     * Toggled by OnClick, which fires when the monitor is tapped.
     */
    private boolean isShowToolBar = true;
    private Context mContext;
    String view_acc;
    String view_pwd;
    /**
     * Created at the end of onCreate, and message 0 from receiveFrameData marks that video has
     * started.
     */
    Handler hander = null;
    /**
     * Read only by the timeout runnable in onCreate.
     */
    boolean isStartVideo = false;
    /**
     * Delay in milliseconds before the timeout check: 30 * 1000 = 30000, so 30 seconds.
     */
    int isCloseTimeCount = 30 * 1000;

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_full_screen);
        this.mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            mDevUID = intent.getStringExtra("dev_uid");
            view_acc = intent.getStringExtra("view_acc");
            view_pwd = intent.getStringExtra("view_pwd");
            mConnStatus = intent.getStringExtra("conn_status");
            // The extra must be a decimal string, because Integer.parseInt throws on null or on
            // non-numeric text and onCreate would then fail.
            mSelectedChannel = Integer.parseInt(intent.getStringExtra("camera_channel"));
            LogUtils.e("------mDevUID-----:" + mDevUID);
            LogUtils.e("------view_acc-----:" + view_acc);
            // The password is masked in logs, and only whether it is empty shows.
            LogUtils.e("------view_pwd-----:" + (TextUtils.isEmpty(view_pwd) ? "" : "******"));
            LogUtils.e("------mConnStatus-----:" + mConnStatus);
            LogUtils.e("------mSelectedChannel-----:" + mSelectedChannel);
        }
        // Views are bound first because demo() uses monitor straight away.
        setupViewInLandscapeLayout_wait_Mediacodec();
        demo();
        // Unregistered in onDestroy, so it stays paired with this registration.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // 连接超时后关闭页面
        new Handler().postDelayed(new Runnable() {
            // The runnable is never removed; it closes the page only if no frame has reached
            // hander by then, since only message 0 sets isStartVideo.
            @Override
            public void run() {
                if (!isStartVideo) {
                    GToast.show(Activity_Video_Full_Screen.this, R.string.connect_timeout);
                    stopVedio();
                    finish();
                }
            }
        }, isCloseTimeCount);
        // Built on the main thread in onCreate, so its messages are handled there and the loading
        // overlay can be touched safely.
        hander = new Handler() {

            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        isStartVideo = true;
                        tv_loading.setVisibility(View.GONE);
                        break;
                }
            }

            ;
        };
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back tears the stream down, and the call to super still runs so the default back
        // handling goes ahead.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                stopVedio();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases everything in order from the view outward: it detaches the monitor, stops both
     * audio directions, the display and the AV channel, disconnects the session, and then
     * unregisters the listener.
     */
    private void stopVedio() {
        if (monitor != null) {
            monitor.deattachCamera();
        }

        if (mCamera != null) {
            mCamera.stopSpeaking(mSelectedChannel);
            mCamera.stopListening(mSelectedChannel);
            mCamera.stopShow(mSelectedChannel);
            mCamera.stop(mSelectedChannel);
            mCamera.disconnect();
            mCamera.unregisterIOTCListener(Activity_Video_Full_Screen.this);
        }
    }

    /**
     * Reconnects through demo() and logs the resulting connection fields.
     */
    public void VideoShow() {
        demo();
        Log.e("Tag", "mDevUID:" + mDevUID);
        Log.e("Tag", "mConnStatus:" + mConnStatus);
        Log.e("Tag", "mSelectedChannel:" + mSelectedChannel);
        Log.e("Tag", "mCamera:" + mCamera);
        Log.e("Tag", "mDevice:" + mDevice);
    }

    /**
     * Each call makes a new MyCamera and DeviceInfo, so onRestart works on fresh objects. Connect
     * and start run only when the session or the channel is not connected. The method needs
     * monitor to be bound and always returns 1.
     */
    public int demo() {
        String dev_nickname = "Camera";
        LogUtils.e(mDevUID + "___hhhh___" + view_acc + "_____" + (TextUtils.isEmpty(view_pwd) ? "" : "******"));
        int event_notification = 3;
        mCamera = new MyCamera(dev_nickname, mDevUID, view_acc, view_pwd);
        mDevice = new DeviceInfo(mSelectedChannel, "", dev_nickname, mDevUID,
                view_acc, view_pwd, "", event_notification, mSelectedChannel,
                null);
        // connect(mDevUID) opens the session, and start(...) opens the AV channel with the view
        // credentials held in mDevice.
        if (!mCamera.isSessionConnected()
                || !mCamera.isChannelConnected(mSelectedChannel)) {
            mCamera.connect(mDevUID);
            mCamera.start(mSelectedChannel, mDevice.View_Account,
                    mDevice.View_Password);
        }

        // 802: 获取码流设置, 810: 获取音频输出格式
        mCamera.sendIOCtrl(mSelectedChannel, 802,
                AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq
                        .parseContent(mSelectedChannel));
        // Replies come back through receiveIOCtrlData, and the stream-setting reply is case 803 in
        // handlers, which syncs isgq and the btn5 icon.
        mCamera.sendIOCtrl(mSelectedChannel, 810,
                AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
        // Registration comes before startShow so the first frame and state callbacks reach this
        // activity.
        mCamera.registerIOTCListener(this);
        mCamera.SetCameraListener(this);
        mCamera.startShow(mSelectedChannel, true, true);
        // Caps monitor zoom at 3.
        monitor.setMaxZoom(3);

        monitor.enableDither(mCamera.mEnableDither
        );
        // Attached last, once the camera is connected and showing, so the view renders the
        // selected channel.
        monitor.attachCamera(mCamera, mSelectedChannel);
        return 1;
    }

    /**
     * Binds the monitor and toolbar views and wires each button to mCamera.
     */
    private void setupViewInLandscapeLayout_wait_Mediacodec() {
        monitor = (IMonitor) findViewById(R.id.monitor);
        vidoe_bottom_linearlayout = (LinearLayout) findViewById(R.id.vidoe_bottom_linearlayout);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        // Toggles listening. Turning it on stops both audio directions, starts listening and shows
        // btn2; turning it off stops both and hides btn2, so talk is only offered while listening.
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mCamera != null) {
                    if (mIsListening) {
                        btn1.setBackgroundResource(R.drawable.index_mute);
                        mCamera.stopSpeaking(mSelectedChannel);
                        mCamera.stopListening(mSelectedChannel);
                        mIsListening = false;
                        mIsSpeaking = false;
                        btn2.setVisibility(View.GONE);
                    } else {
                        btn2.setVisibility(View.VISIBLE);
                        mCamera.stopSpeaking(mSelectedChannel);
                        mCamera.stopListening(mSelectedChannel);
                        mIsSpeaking = false;
                        mIsListening = true;
                        mCamera.startListening(mSelectedChannel, false);
                        btn1.setBackgroundResource(R.drawable.index_voice);
                    }
                }
            }
        });
        // Push-to-talk: a press starts speaking and pauses listening with the mute icon shown, and
        // a release stops speaking and resumes listening only if mIsListening is still set.
        btn2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mCamera != null) {
                            mCamera.startSpeaking(mSelectedChannel);
                            btn1.setBackgroundResource(R.drawable.index_mute);
                            mCamera.stopListening(mSelectedChannel);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mCamera != null) {
                            mCamera.stopSpeaking(mSelectedChannel);
                            if (mIsListening) {
                                btn1.setBackgroundResource(R.drawable.index_voice);
                                mCamera.startListening(mSelectedChannel, false);
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        // A snapshot is taken only with a connected channel and mounted external storage, and it
        // goes to <external
        // storage>/IxteTro/<BHALD_CommonM.getFileName()>/<CameraHandler.getFileNameWithTime()>.
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mCamera != null && mCamera != null && mCamera
                        .isChannelConnected(mSelectedChannel)) {

                    if (isSDCardValid()) {
                        File rootFolder = new File(
                                Environment.getExternalStorageDirectory()
                                        .getAbsolutePath()
                                        + "/IxteTro/");
                        File targetFolder = new File(
                                rootFolder.getAbsolutePath() + "/" + BHALD_CommonM.getFileName());
                        // mkdir makes one level only, so the root folder is created before the
                        // dated folder, and a SecurityException from either is swallowed.
                        if (!rootFolder.exists()) {
                            try {
                                rootFolder.mkdir();
                            } catch (SecurityException se) {
                            }
                        }

                        if (!targetFolder.exists()) {
                            try {
                                targetFolder.mkdir();
                            } catch (SecurityException se) {
                            }

                        }

                        String file = targetFolder.getAbsoluteFile() + "/"
                                + CameraHandler.getFileNameWithTime();
                        // Stored so OnSnapshotComplete can scan this exact file, and the toast
                        // with the path appears before the snapshot has completed.
                        mFilePath = file;
                        if (mCamera != null) {
                            mCamera.setSnapshot(mContext, file);
                            Toast.makeText(Activity_Video_Full_Screen.this, "已保存至文件：" + file, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(
                                Activity_Video_Full_Screen.this,
                                Activity_Video_Full_Screen.this.getText(
                                        R.string.tips_no_sdcard).toString(), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
        // Close button: it does the same teardown as back and then finishes the activity.
        btn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                stopVedio();
                finish();
            }
        });
        // When isgq is true it sends 800 with byte 3 and switches to the liuchang icon, and
        // otherwise it sends byte 1 and switches to gaoqing. The icon changes without waiting for
        // a reply, and later 803, 1700 or 1701 messages correct it.
        btn5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    // 800: 设置码流质量
                    if (isgq) {
                        mCamera.sendIOCtrl(mSelectedChannel,
                                800,
                                AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq
                                        .parseContent(mDevice.ChannelIndex,
                                                (byte) 3));
                        isgq = false;
                        btn5.setBackgroundResource(R.drawable.liuchang);
                    } else {
                        mCamera.sendIOCtrl(mSelectedChannel, 800,
                                AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq
                                        .parseContent(
                                                mDevice.ChannelIndex,
                                                (byte) 1));
                        isgq = true;
                        btn5.setBackgroundResource(R.drawable.gaoqing);
                    }
                }

            }
        });
    }

    /**
     * True only for MEDIA_MOUNTED, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) counts as no
     * card.
     */
    private static boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Records LastAudioMode as 1 when listening, 2 when speaking and 0 otherwise, with listening
     * taking priority, and then tears down the session. Unlike stopVedio it does not call
     * stop(channel), and it unregisters the listener before stopping audio.
     */
    private void quit() {

        if (monitor != null) {
            monitor.deattachCamera();
        }

        if (mCamera != null) {

            if (mIsListening) {
                mCamera.LastAudioMode = 1;
            } else if (mIsSpeaking) {
                mCamera.LastAudioMode = 2;
            } else {
                mCamera.LastAudioMode = 0;
            }

            mCamera.unregisterIOTCListener(Activity_Video_Full_Screen.this);
            mCamera.stopSpeaking(mSelectedChannel);
            mCamera.stopListening(mSelectedChannel);
            mCamera.stopShow(mSelectedChannel);
            mCamera.disconnect();
        }

    }

    /**
     * Balances the registerReceiver call in onCreate; without it the receiver would leak past the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mHomeKeyEventReceiver);
    }

    /**
     * Drops the whole connection whenever the activity leaves view, so onRestart has to rebuild
     * it. The channel is stopped by mDevice.ChannelIndex rather than mSelectedChannel.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e("-----onStop()------");

        if (monitor != null) {
            monitor.deattachCamera();
        }

        if (mCamera != null) {
            mCamera.stopSpeaking(mSelectedChannel);
            mCamera.stopListening(mSelectedChannel);
            mCamera.stopShow(mSelectedChannel);
            mCamera.stop(mDevice.ChannelIndex);
            mCamera.disconnect();
            mCamera.unregisterIOTCListener(Activity_Video_Full_Screen.this);
        }
    }

    /**
     * demo() rebuilds the camera, and listening is started again only if the user had it on before
     * onStop.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        demo();
        if (mIsListening) {
            mCamera.startListening(mSelectedChannel, false);
        }
    }

    /**
     * Closes the page when the system broadcasts a dialog close for the home key ("homekey") or
     * for recent apps ("recentapps"); other reasons, or a null reason, are ignored because
     * TextUtils.equals returns false.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    stopVedio();
                    finish();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    stopVedio();
                    finish();
                }
            }
        }
    };


    /**
     * The size is tracked only for frames from mCamera on the selected channel, but message 0 is
     * sent for every frame, so any frame ends the loading state and stops the timeout close.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        LogUtils.e("video-------receiveFrameData---------");
        if (mCamera == camera && avChannel == mSelectedChannel) {
            if (bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight) {
                mVideoWidth = bmp.getWidth();
                mVideoHeight = bmp.getHeight();
            }

        }
        hander.sendEmptyMessage(0);


    }

    /**
     * Forwards only the channel number as STS_CHANGE_CHANNEL_STREAMINFO, and the bit rate and
     * frame counts are dropped.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
                                 int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        LogUtils.e("video-------------receiveFrameInfo-----------------");
        if (mCamera == camera && avChannel == mSelectedChannel) {
            // 创建Bundle实例
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            if (handlers != null) {
                Message msg = handlers.obtainMessage();
                msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
                msg.setData(bundle);
                handlers.sendMessage(msg);
            }
        }
    }

    /**
     * The channel result code becomes msg.what, so handlers reads it as one of its
     * connection-state cases.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        LogUtils.e("video-------------receiveChannelInfo-----------------");
        if (mCamera == camera && avChannel == mSelectedChannel) {
            // 创建Bundle实例
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            if (handlers != null) {
                Message msg = handlers.obtainMessage();
                msg.what = resultCode;
                msg.setData(bundle);
                handlers.sendMessage(msg);
            }
        }
    }

    /**
     * No "avChannel" is put in the bundle, so handlers reads 0; case 2 then updates the status
     * only when mSelectedChannel is 0.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        LogUtils.e("video-------------receiveSessionInfo-----------------");
        if (mCamera == camera) {
            if (handlers != null) {
                // 创建Bundle实例
                Bundle bundle = new Bundle();
                Message msg = handlers.obtainMessage();
                msg.what = resultCode;
                msg.setData(bundle);
                handlers.sendMessage(msg);
            }
        }
    }

    /**
     * One switch handles three kinds of code: connection states 1 to 8 from session and channel
     * callbacks, local codes 98 and 99, and IOCtrl reply types 803, 809, 1700 and 1701 from
     * receiveIOCtrlData.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlers = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Bundle.getInt gives 0 when the key is absent, and getByteArray gives null, which
            // happens for everything except IOCtrl replies.
            int avChannel = bundle.getInt("avChannel");
            byte data[] = bundle.getByteArray("data");
            LogUtils.e("-------video播放视频-------avChannel:" + avChannel);

            St_SInfo stSInfo = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), stSInfo);
            switch (msg.what) {
                case 1:
                    LogUtils.e("--------------CONNECTION_STATE_CONNECTING----------");
                    // "Connecting" is written only while the session or channel is still down, so
                    // a late state 1 does not overwrite a live connection.
                    if (!mCamera.isSessionConnected()
                            || !mCamera.isChannelConnected(mSelectedChannel)) {
                        mConnStatus = getText(R.string.connstus_connecting)
                                .toString();
                    }
                    break;
                case 2:
                    LogUtils.e("--------------CONNECTION_STATE_CONNECTED----------");
                    // All three checks must pass, so a state 2 for another channel, or for a
                    // session with the channel still closed, changes nothing.
                    if (mCamera.isSessionConnected()
                            && avChannel == mSelectedChannel
                            && mCamera.isChannelConnected(mSelectedChannel)) {
                        mConnStatus = getText(R.string.connstus_connected)
                                .toString();
                        invalidateOptionsMenu();
                    }
                    break;
                case 3:
                    LogUtils.e("--------------CONNECTION_STATE_DISCONNECTED----------");
                    mConnStatus = getText(R.string.connstus_disconnect)
                            .toString();
                    invalidateOptionsMenu();
                    break;
                case 4:
                    LogUtils.e("--------------CONNECTION_STATE_UNKNOWN_DEVICE----------");
                    mConnStatus = getText(R.string.connstus_unknown_device)
                            .toString();
                    invalidateOptionsMenu();
                    break;
                case 5:
                    LogUtils.e("--------------CONNECTION_STATE_WRONG_PASSWORD----------");
                    mConnStatus = getText(R.string.connstus_wrong_password)
                            .toString();
                    break;
                case 6:
                    // Recovers on the same MyCamera instead of calling demo(), so the listener
                    // registration and the monitor attachment from demo() stay in place. It stops
                    // and disconnects, reconnects, restarts the show, asks again for stream and
                    // audio format, and resumes listening if it was on.
                    LogUtils.e("--------------CONNECTION_STATE_TIMEOUT----------");
                    if (mCamera != null) {
                        mCamera.stopSpeaking(mSelectedChannel);
                        mCamera.stopListening(mSelectedChannel);
                        mCamera.stopShow(mSelectedChannel);
                        mCamera.stop(mSelectedChannel);
                        mCamera.disconnect();
                        mCamera.connect(mDevUID);
                        mCamera.start(mSelectedChannel,
                                mDevice.View_Account, mDevice.View_Password);
                        mCamera.startShow(mSelectedChannel, true, false);
                        mCamera.connect(mDevUID);
                        mCamera.start(mSelectedChannel,
                                mDevice.View_Account, mDevice.View_Password);
                        mCamera.sendIOCtrl(
                                mSelectedChannel,
                                802,
                                AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq
                                        .parseContent(mSelectedChannel));
                        mCamera.sendIOCtrl(mSelectedChannel,
                                810,
                                AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
                                        .parseContent());
                        if (mIsListening) {
                            mCamera.startListening(mSelectedChannel, mIsRecording);
                        }

                    }
                    break;
                case 8:
                    LogUtils.e("--------------CONNECTION_STATE_CONNECT_FAILED----------");
                    mConnStatus = getText(R.string.connstus_connection_failed)
                            .toString();
                    invalidateOptionsMenu();
                    break;
                // Reached after the media scan finishes, and not when the snapshot is first
                // requested.
                case STS_SNAPSHOT_SCANED:
                    LogUtils.e("--------------STS_SNAPSHOT_SCANED----------");
                    Toast.makeText(Activity_Video_Full_Screen.this,
                            getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
                    break;
                case STS_CHANGE_CHANNEL_STREAMINFO:
                    LogUtils.e("--------------视频正常解析----------STS_CHANGE_CHANNEL_STREAMINFO");
                    break;
                case 809:
                    LogUtils.e("--------------IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP----------");
                    invalidateOptionsMenu();
                    break;
                // data comes only from receiveIOCtrlData. The value is a signed byte: 3, 4 or 5
                // set isgq false with the liuchang icon, while 0, 1, 2 or anything else (bytes
                // above 127 become negative) set isgq true with gaoqing. In an orientation that is
                // neither portrait nor landscape, isgq changes but the icon does not.
                case 803:
                    // 码流设置应答, data[4] 为当前清晰度
                    int resolution = data[4];
                    LogUtils.e(data + "---------当前摄像头的清晰度是----------" + resolution);
                    if (resolution > 2 && resolution <= 5) {
                        isgq = false;
                        Configuration cfg1 = getResources().getConfiguration();
                        if (cfg1.orientation == cfg1.ORIENTATION_PORTRAIT) {
                            //非横屏
                            if (btn5 != null) {
                                btn5.setBackgroundResource(R.drawable.liuchang);
                            }

                        } else if (cfg1.orientation == cfg1.ORIENTATION_LANDSCAPE) {
                            //横屏
                            if (btn5 != null) {
                                btn5.setBackgroundResource(R.drawable.liuchang);
                            }
                        }
                    } else {
                        isgq = true;
                        Configuration cfg1 = getResources().getConfiguration();
                        if (cfg1.orientation == cfg1.ORIENTATION_PORTRAIT) {
                            //非横屏
                            if (btn5 != null) {
                                btn5.setBackgroundResource(R.drawable.gaoqing);
                            }

                        } else if (cfg1.orientation == cfg1.ORIENTATION_LANDSCAPE) {
                            //横屏
                            if (btn5 != null) {
                                btn5.setBackgroundResource(R.drawable.gaoqing);
                            }
                        }
                    }

                    break;

                // Sets the high-clarity state straight away, and 1701 below sets the liuchang
                // state the same way.
                case 1700:
                    LogUtils.e("Activity_Video_Full_Screen", "--------高清--------");
                    isgq = true;
                    btn5.setBackgroundResource(R.drawable.gaoqing);
                    break;
                case 1701:
                    LogUtils.e("Activity_Video_Full_Screen", "------普通--------");
                    isgq = false;
                    btn5.setBackgroundResource(R.drawable.liuchang);
                    break;
            }

        }

        ;
    };

    @Override
    @SuppressLint("HandlerLeak")
    public View makeView() {
        TextView t = new TextView(this);
        return t;
    }


    @Override
    public void OnClick() {
        if (isShowToolBar) {
            isShowToolBar = false;
            if (vidoe_bottom_linearlayout != null) {
                vidoe_bottom_linearlayout.setVisibility(View.GONE);
            }
        } else {
            isShowToolBar = true;
            if (vidoe_bottom_linearlayout != null) {
                vidoe_bottom_linearlayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void OnSnapshotComplete() {
        Log.e("Tag1", "OnSnapshotComplete");
        android.media.MediaScannerConnection.scanFile(this,
                new String[]{mFilePath.toString()}, new String[]{"image/*"},
                new android.media.MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                        if (handlers != null) {
                            Message msg = handlers.obtainMessage();
                            msg.what = STS_SNAPSHOT_SCANED;
                            handlers.sendMessage(msg);
                        }
                    }
                });

    }

    @Override
    public void Unavailable() {

    }

    @Override
    public void zoomSurface(float arg0) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera arg0, int arg1, byte[] arg2,
                                              int arg3, int arg4, byte[] arg5, boolean arg6, int arg7) {
        if (monitor != null) {
            if (monitor.getClass().equals(MediaCodecMonitor.class)) {
                mVideoWidth = ((MediaCodecMonitor) monitor).getVideoWidth();
                mVideoHeight = ((MediaCodecMonitor) monitor).getVideoHeight();
            }
        }

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        LogUtils.e("video-------------receiveIOCtrlData-----------------");
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);
            if (handlers != null) {
                Message msg = handlers.obtainMessage();
                msg.what = avIOCtrlMsgType;
                msg.setData(bundle);
                handlers.sendMessage(msg);
            }
        }

    }
}
