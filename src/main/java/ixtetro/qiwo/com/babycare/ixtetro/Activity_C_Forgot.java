/*
 * Collects the entered code and enables the submit button only when its trimmed length exceeds
 * five characters. On submit, it hands the phone number, the entered text and the SMS code from
 * the launching intent to a Password_Reset_Data thread. The thread answers through the handler by
 * message what: RESET_SUCCEE opens the success screen, and RESET_NO_SUCCEE shows an error on the
 * button chosen by arg1.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ixtetro.qiwo.com.babycare.Thread.Password_Reset_Data;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.util.EditShowPassword;

public class Activity_C_Forgot extends Activity implements View.OnClickListener, TextWatcher {
    private static final String Tag = "Forgot_Activity";
    private ImageView forgot_c_back, forgot_c_eyeimage;
    private EditText forgot_c_edit;
    private Button forgot_c_btn;
    private LinearLayout forgot_c_linear;
    String sms_code = null;
    String phone_num = null;
    private static final int RESET_SUCCEE = 1;
    private static final int RESET_NO_SUCCEE = 2;


    /**
     * Created during field setup on the main thread, so the worker thread's results are handled on
     * the UI thread and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_SUCCEE:
                    // The success screen is opened on top; this activity is not finished.
                    startActivity(new Intent(Activity_C_Forgot.this, Activity_Success.class).putExtra("success", getResources().getString(R.string.update_code)));
                    break;
                case RESET_NO_SUCCEE:
                    // Only the codes 3191, 3151 and 3181 change the button text; any other arg1
                    // leaves it unchanged.
                    if (msg.arg1 == 3191) {
                        forgot_c_btn.setText(getResources().getString(R.string.sms_code_no_succeed));
                    } else if (msg.arg1 == 3151) {
                        forgot_c_btn.setText(getResources().getString(R.string.sms_code_no_succeed2));
                    } else if (msg.arg1 == 3181) {
                        forgot_c_btn.setText(getResources().getString(R.string.sms_code_no_succeed3));
                    }

                    break;
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("Tag", "Forgot_Activity");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题框
        setContentView(R.layout.forgot_c);
        BHALDApplication.addActivity(this);
        addWidget();
    }

    public void addWidget() {
        forgot_c_back = (ImageView) findViewById(R.id.forgot_c_back);
        forgot_c_eyeimage = (ImageView) findViewById(R.id.forgot_c_eyeimage);
        forgot_c_edit = (EditText) findViewById(R.id.forgot_c_edit);
        forgot_c_btn = (Button) findViewById(R.id.forgot_c_btn);
        forgot_c_linear = (LinearLayout) findViewById(R.id.forgot_c_linear);

        forgot_c_back.setOnClickListener(this);
        forgot_c_btn.setOnClickListener(this);

        // The button starts disabled; only afterTextChanged enables it.
        forgot_c_btn.setEnabled(false);
        forgot_c_edit.addTextChangedListener(this);

        // Both values come from the launching intent and are null if the extras are missing.
        sms_code = getIntent().getStringExtra("sms_code");
        phone_num = getIntent().getStringExtra("mobile_num");

        EditShowPassword editshow = new EditShowPassword(forgot_c_eyeimage, forgot_c_edit);
        editshow.EditShowPasswordStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_c_back:
                finish();
                break;
            case R.id.forgot_c_btn:
                Next();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        String code = forgot_c_edit.getText().toString().trim();
        // For example, "12345" has length 5 and keeps the button disabled, while "123456" enables
        // it; trim() means surrounding spaces do not count.
        if (code.length() > 5) {
            forgot_c_btn.setEnabled(true);
            forgot_c_btn.setTextColor(Color.WHITE);
        } else {
            forgot_c_btn.setEnabled(false);
            forgot_c_btn.setTextColor(getResources().getColor(R.color.white_s));
        }
    }

    public void Next() {
        String edit_txt = forgot_c_edit.getText().toString().trim();
        // Rechecks the length on click; while the button is enabled, each tap starts its own
        // request.
        if (edit_txt.length() > 5) {
            new Thread(new Password_Reset_Data(phone_num, edit_txt, sms_code, handler, RESET_SUCCEE, RESET_NO_SUCCEE)).start();
        }
    }
}
