package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;

@SuppressLint("SetJavaScriptEnabled")
public class Activity_Change_Password_Succeed extends Activity {

    /**
     * CountDownTimer 前面参数 结束的总时间 后面参数  countDownInterval 用来显示时间间隔
     */
    private static final int Jump_time = 2000;
    /**
     * With 2000 ms total and 1000 ms interval, onTick fires about once a second and onFinish fires
     * about 2 s after start.
     */
    private static final int COUNT_INTERVAL = 1000; //一秒

    private TimeCount time;
    private TextView successTxT;

    private static final String Tag = "Change_Succeed_Acty";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Tag", Tag);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉Activity上面的标题栏
        setContentView(R.layout.success);

        successTxT = (TextView) findViewById(R.id.successTxT);
        successTxT.setText(getResources().getString(R.string.change_succed));

        SendSMS_CoundDown();
    }

    public void SendSMS_CoundDown() {


        // The timer starts from onCreate, so the jump to the main screen happens about 2 s after
        // this screen opens.
        time = new TimeCount(Jump_time, COUNT_INTERVAL);
        // 参数依次为总时长,和计时的时间间隔
        time.start();
    }

    /**
     * 定义一个倒计时的内部类
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发

            // The tracked activities are cleared before Activity_Main starts (CLEAR_TOP also closes
            // the main screen and settings below), and this screen finishes last. The user lands on
            // the main screen with nothing from the password flow behind it.
            BHALDApplication.destructionActivity();
            Activity_Change_Password_Succeed.this
                    .startActivity(new Intent(
                            Activity_Change_Password_Succeed.this,
                            Activity_Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            Activity_Change_Password_Succeed.this.finish();

        }

        /**
         * No countdown is shown, so nothing is done per tick.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
