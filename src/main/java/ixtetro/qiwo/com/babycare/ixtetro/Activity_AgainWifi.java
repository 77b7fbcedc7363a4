/*
 * Shows a small layout with one button; a click broadcasts the AgainWIFIAction intent and closes
 * this activity, so any response comes from whatever receives that broadcast.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Activity_AgainWifi extends Activity implements View.OnClickListener{

    /**
     * Receivers must register for this exact action string to learn of the button press.
     */
    public static final String AgainWIFIAction = "com.qiwo.ixtetro.again_wifi_action";
    private Button again_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.again_dialog);
        again_btn = (Button) findViewById(R.id.again_btn);
        again_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only again_btn has this listener, so the switch has one case and any other id does
            // nothing.
            case R.id.again_btn:
                Intent intent = new Intent(AgainWIFIAction);
                sendBroadcast(intent);
                finish();
                break;
        }
    }
}
