/*
 * Lets the user replace the stored password: three password fields, each paired with its eye
 * button through EditShowPassword, are checked on send against the password held by the
 * DeviceMessage singleton and against length and match rules. When every check passes,
 * Password_Update_Data runs on a new thread with the new password and the handler. The handler
 * runs on the main thread. On SAVE_SUCCEED it stores the new password locally and moves to the
 * success screen; on SAVE_NO_SUCCEED it shows a toast and leaves the form as it is.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Password_Update_Data;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.util.EditShowPassword;

@SuppressLint("SetJavaScriptEnabled")
public class Activity_Change_Password extends Activity implements View.OnClickListener {
    private static final String Tag = "Change_Password_Acty";
    public static final int SAVE_SUCCEED = 1;
    public static final int SAVE_NO_SUCCEED = 2;
    private Button button_send;
    private ImageView back;
    private EditText edit_old;
    private EditText edit_new;
    private EditText edit_again;

    private ImageButton imageView_old;
    private ImageButton imageView_new;
    private ImageButton imageView_again;


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 保存成功
                case SAVE_SUCCEED:
                    // 保存新密码到设备类里面
                    DeviceMessage.getInstance().setPassword(
                            Activity_Change_Password.this,
                            edit_new.getText().toString().trim());
                    // The saved password is read from edit_new when the message arrives, not taken
                    // from the value handed to the thread. finish() only marks this screen to
                    // close, so startActivity below still runs and the success screen takes its
                    // place in the back stack.
                    Activity_Change_Password.this.finish();
                    startActivity(new Intent(Activity_Change_Password.this,
                            Activity_Change_Password_Succeed.class));
                    break;
                case SAVE_NO_SUCCEED:
                    Toast.makeText(
                            getApplicationContext(),
                            getApplicationContext().getResources().getString(
                                    R.string.save_no_success), Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Tag", Tag);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉Activity上面的标题栏
        setContentView(R.layout.acty_change_password);
        initView();
    }


    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Activity_Change_Password.this.finish();
            }
        });

        imageView_again = (ImageButton) findViewById(R.id.imageView_again);
        imageView_new = (ImageButton) findViewById(R.id.imageView_new);
        imageView_old = (ImageButton) findViewById(R.id.imageView_old);

        // onClick acts only on button_send, so clicks on the eye buttons do nothing there; any
        // show/hide behaviour is left to the EditShowPassword instances below.
        imageView_old.setOnClickListener(this);
        imageView_new.setOnClickListener(this);
        imageView_again.setOnClickListener(this);

        edit_old = (EditText) findViewById(R.id.edit_old);
        edit_new = (EditText) findViewById(R.id.edit_new);
        edit_again = (EditText) findViewById(R.id.edit_again);

        // 密码显示/隐藏切换
        EditShowPassword oldshow = new EditShowPassword(imageView_old, edit_old);
        oldshow.EditShowPasswordStart();
        EditShowPassword newshow = new EditShowPassword(imageView_new, edit_new);
        newshow.EditShowPasswordStart();
        EditShowPassword againshow = new EditShowPassword(imageView_again, edit_again);
        againshow.EditShowPasswordStart();

        button_send = (Button) findViewById(R.id.button_send);
        button_send.setOnClickListener(this);
    }


    // for 修改密码的验证
    public void onClick(View arg0) {
        // The checks run in order and each failing one breaks out of the switch, so only the first
        // broken rule is toasted and the update thread starts only when all pass.
        switch (arg0.getId()) {

            case R.id.button_send:
                if (true) {
                    String oldpwd = edit_old.getText().toString().trim();
                    String newpwd = edit_new.getText().toString().trim();
                    String againpwd = edit_again.getText().toString().trim();
                    // The typed values are trimmed, so spaces around a password do not count,
                    // while the stored value is compared exactly as returned.
                    String pwdStr = DeviceMessage.getInstance().getPassword(getApplicationContext());

                    if (oldpwd.equals("")) {
                        Toast.makeText(Activity_Change_Password.this, "请输入原密码", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    //判断输入的密码是否与原来的一致
                    if (!oldpwd.equals(pwdStr)) {
                        Toast.makeText(Activity_Change_Password.this, "请输入正确的旧密码", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // The old password already equals the stored one at this point, so this check
                    // only stops a stored password shorter than 6 characters.
                    if (oldpwd.length() < 6) {
                        Toast.makeText(Activity_Change_Password.this, "原密码不能少于6位", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (newpwd.equals("")) {
                        Toast.makeText(Activity_Change_Password.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (newpwd.length() < 6) {
                        Toast.makeText(Activity_Change_Password.this, getResources().getString(R.string.inpu_password_no2), Toast.LENGTH_SHORT).show();

                        break;
                    }

                    // An empty confirmation has length 0 and stops here with the length message,
                    // e.g. with valid old and new passwords but the third field blank.
                    if (againpwd.length() < 6) {
                        Toast.makeText(Activity_Change_Password.this, getResources().getString(R.string.inpu_password_no2), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (againpwd.equals("")) {
                        Toast.makeText(Activity_Change_Password.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                        break;
                    }


                    if (!newpwd.equals(againpwd)) {
                        Toast.makeText(Activity_Change_Password.this, "两次输入的密码不相同", Toast.LENGTH_SHORT).show();
                        break;
                    }


                    // Runs the update off the main thread, passing it the application context and
                    // the handler whose result codes are read above.
                    new Thread(new Password_Update_Data(newpwd, getApplicationContext(), handler)).start();

                    break;
                }
            default:
                break;


        }
    }
}
