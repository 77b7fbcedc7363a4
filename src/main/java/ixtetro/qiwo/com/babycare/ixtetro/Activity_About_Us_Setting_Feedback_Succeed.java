/*
 * Shows a confirmation screen after feedback is sent and then leaves it without user input.
 * onCreate lays out the screen and starts a two-second countdown. When that countdown ends, the
 * app opens the main screen and this activity finishes, so the timer alone drives the exit.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;

@SuppressLint("SetJavaScriptEnabled")
public class Activity_About_Us_Setting_Feedback_Succeed extends Activity {
    private static final String Tag = "Activity_About_Us_Setting_Feedback_Succeed";
    /**
     * Tick step in milliseconds; with Jump_time at 2000 the timer ticks about once a second, but
     * onTick does nothing with each tick.
     */
    private static final int COUNT_INTERVAL = 1000;
    private TimeCount time;
    /**
     * Total wait in milliseconds before onFinish sends the user to the main screen.
     */
    private static final int Jump_time = 2000;                                 // jump time
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Tag", Tag);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acty_feedback_send_succeed);
        initView();
        SendSMS_CoundDown();
    }

    private void initView(){


    }
    public void SendSMS_CoundDown() {
        // Counts down Jump_time in COUNT_INTERVAL steps, 2000 ms in 1000 ms steps, and only the
        // finish callback acts.
        time = new TimeCount(Jump_time, COUNT_INTERVAL);
        time.start();
    }
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            // Clears the activities the application tracks before opening the main screen, and
            // CLEAR_TOP the screens above the main one, so Back does not return into the feedback flow.
            BHALDApplication.destructionActivity();
            startActivity(new Intent(Activity_About_Us_Setting_Feedback_Succeed.this,Activity_Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
