/*
 * Registers a new account by phone number, or binds a third-party login to one. On open it asks a
 * worker thread to send an SMS code and starts a 120-second countdown that keeps the resend
 * control disabled. The register button checks the code and both passwords, then either starts an
 * add-user thread or, when the intent carried a platform, posts a binding request through the base
 * activity's HTTP helper. Thread replies come back as JSON text on handler, routed by msg.arg1,
 * and binding replies come to getHttpResultForTag. The register button stays disabled while a
 * request is pending and is enabled again on any reply or error.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Registered_add_user_Thread;
import ixtetro.qiwo.com.babycare.Thread.Registered_request_sms_validation_Thread;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.util.EditShowPassword;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Registered_B extends BaseActivity implements View.OnClickListener, TextWatcher {

    private ImageView back;
    private TextView registered_phone_txt;
    private Button registered;
    private EditText registered_code, registered_pwd, registered_pwd_s;
    private LinearLayout registered_btn_linear;
    /**
     * Phone text as received, possibly containing spaces. Spaces are stripped for the SMS and
     * add-user requests but kept for binding. It is static, so every instance of this screen
     * shares it.
     */
    private static String StrPhone = "";
    private TextView registered_countdown;
    /**
     * Tags handed to the worker threads so the handler's switch on msg.arg1 can tell an add-user
     * reply from an SMS reply.
     */
    private static final int REGISTEREDCODE = 14126;
    private static final int MOBILE_NUMBERCODE = 14127;
    /**
     * Values of status.code in the thread replies that count as success for add-user and for
     * sending the SMS.
     */
    private static final int REGISTEREDSUCCESSCODE = 1235;
    private static final int RESULTSMSSUCCESSCODE = 1237;

    private TimeCount time;
    private static final String Tag = "Activity_Registered_B";
    /**
     * 120000 ms with 1000 ms ticks, so the label counts down from about 120 seconds in one-second
     * steps.
     */
    private static final int ALLTIME = 120000;
    private static final int INTERVAL = 1000;
    /**
     * Both stay null unless the intent has a "platform" extra. A non-null platform switches
     * registration to the binding request.
     */
    String platform = null;
    String openid = null;
    /**
     * Trimmed password stored by onClick and read later by getHttpData and by the binding result
     * handler.
     */
    String password;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.e("注册返回BBBB：" + msg.obj.toString());
            // Re-enabled for every reply, including SMS replies, so the user can retry after a
            // failure.
            registered.setEnabled(true);
            if (msg != null) {
                try {
                    // If the text is not JSON or has no status.code, the catch below only logs it
                    // and no dialog is shown.
                    JSONObject json = new JSONObject(msg.obj.toString());
                    int code = json.getJSONObject("status").getInt("code");
                    switch (msg.arg1) {
                        case REGISTEREDCODE:
                            if (code == REGISTEREDSUCCESSCODE) {
                                Toast.makeText(Activity_Registered_B.this, "注册成功！",
                                        Toast.LENGTH_SHORT).show();
                                Intent data = new Intent();
                                // Keeps the text after the first space. For "12 345" the user is
                                // "345". With no space, indexOf gives -1, so the start is 0 and
                                // the whole string is kept.
                                String user = StrPhone.substring(
                                        StrPhone.indexOf(" ") + 1,
                                        StrPhone.length());
                                data.putExtra("user", user);
                                // The "code" extra carries the trimmed password, not the SMS code.
                                data.putExtra("code", registered_pwd.getText()
                                        .toString().trim());
                                Activity_Registered_B.this.setResult(RESULT_OK,
                                        data);
                                Activity_Registered_B.this.finish();
                            } else {
                                // Among the non-success codes, only 3191 gets the "enter the
                                // correct verification code" text; every other code gets the
                                // generic failure text.
                                if (json.getJSONObject("status").getInt("code") == 3191) {
                                    startActivity(new Intent(
                                            Activity_Registered_B.this,
                                            Activity_Regustered_dialog.class)
                                            .putExtra("DialogText",
                                                    "请输入正确的验证码."));
                                } else {
                                    startActivity(new Intent(
                                            Activity_Registered_B.this,
                                            Activity_Regustered_dialog.class)
                                            .putExtra("DialogText", "注册失败."));
                                }
                            }
                            break;
                        case MOBILE_NUMBERCODE:
                            // On success a new countdown starts, which disables the resend control
                            // again.
                            if (code == RESULTSMSSUCCESSCODE) {
                                // 倒计时
                                CoundDown();
                                Toast.makeText(
                                        Activity_Registered_B.this,
                                        Activity_Registered_B.this
                                                .getResources().getString(
                                                        R.string.send_SMS_success),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // On failure only a dialog is shown; the resend control keeps its
                                // current state.
                                startActivity(new Intent(
                                        Activity_Registered_B.this,
                                        Activity_Regustered_dialog.class)
                                        .putExtra("DialogText", Activity_Registered_B.this.getResources().getString(R.string.sms_code_no_succeed3)));
                            }
                            break;

                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    };
    /**
     * Single tag that marks the binding request, so getHttpResultForTag can pick out its reply.
     */
    private String[] httpTag = {"bangding_phone"};
    /**
     * Bound through the InjectView annotation, unlike the other views, which are looked up in
     * onCreate.
     */
    @InjectView(R.id.login_eyeimage)
    ImageButton login_eyeimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("Tag", "Activity_Registered_B");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_b);
        registered_btn_linear = (LinearLayout) findViewById(R.id.registered_btn_linear);
        registered_countdown = (TextView) findViewById(R.id.registered_countdown);
        registered_phone_txt = (TextView) findViewById(R.id.registered_phone_txt);
        registered_pwd = (EditText) findViewById(R.id.registered_pwd);
        registered_pwd_s = (EditText) findViewById(R.id.registered_pwd_s);
        registered_code = (EditText) findViewById(R.id.registered_code);
        registered = (Button) findViewById(R.id.registered);
        back = (ImageView) findViewById(R.id.back);
        // Platform and openid are read only when a platform extra exists, so openid stays null
        // otherwise.
        StrPhone = getIntent().getStringExtra("phone");
        if (getIntent().getStringExtra("platform") != null) {
            platform = getIntent().getStringExtra("platform");
            openid = getIntent().getStringExtra("openid");
        }
        registered_phone_txt.setText(StrPhone);
        // The SMS is requested at once and the countdown starts before any reply arrives, so
        // resend is disabled from the moment the screen opens.
        GetMsg();
        CoundDown();
        back.setOnClickListener(this);
        registered_btn_linear.setOnClickListener(this);
        registered.setOnClickListener(this);
        registered_pwd_s.addTextChangedListener(this);
        registered_pwd.addTextChangedListener(this);
        // The show-password toggle is attached to the first password field only; the confirmation
        // field is not affected.
        EditShowPassword editshow = new EditShowPassword(
                login_eyeimage,
                registered_pwd);
        editshow.EditShowPasswordStart();
    }

    @Override
    protected void initView() {

    }

    /**
     * Spaces are removed from the number. MOBILE_NUMBERCODE is passed along so the reply lands in
     * the SMS branch of the handler.
     */
    public void GetMsg() {
        new Thread(new Registered_request_sms_validation_Thread(
                StrPhone.replace(" ", ""),
                handler,
                MOBILE_NUMBERCODE)).start();
    }

    /**
     * Replaces the time field with a new timer each time it is called.
     */
    public void CoundDown() {
        time = new TimeCount(ALLTIME, INTERVAL);
        time.start();
    }

    /**
     * An inner class so it can reach the activity's views. Its constructor disables the resend
     * control as soon as a timer is created, before start is called.
     */
    public class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            registered_btn_linear.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds by integer division: 45300 ms left shows "45秒".
            registered_countdown.setText(new StringBuilder(
                    String.valueOf(millisUntilFinished / 1000)).append("秒")
                    .toString());
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label, enabled state and background of the resend
            // control are restored so it can be tapped again.
            registered_countdown.setText(getResources().getString(
                    R.string.registered_btn_getSMS));
            registered_btn_linear.setEnabled(true);
            registered_btn_linear
                    .setBackgroundResource(R.drawable.guide_title_tohome_bg);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.registered:
                // The SMS code is not trimmed, while both passwords are.
                String StrCode = registered_code.getText().toString();
                password = registered_pwd.getText()
                        .toString().trim();
                String pwd_s = registered_pwd_s.getText()
                        .toString().trim();
                // Checks run in order: code longer than 5 characters, both passwords at least 6
                // characters, then equal passwords. Each failure shows its own toast and sends
                // nothing. For example, a 5-character code gives the login_pwd_3 toast even if the
                // passwords are fine.
                if (StrCode.length() > 5) {
                    if (password.length() >= 6
                            && pwd_s
                            .length() >= 6) {
                        if (password
                                .equals(pwd_s)) {
                            // A third-party platform goes to binding; otherwise a plain phone
                            // registration runs on its own thread.
                            if (platform != null) {
                                getHttpData();
                            } else {
                                // Passes the raw, untrimmed password text, the number without
                                // spaces, the SMS code, an empty string and the type "phone", plus
                                // REGISTEREDCODE so the handler can route the reply.
                                new Thread(
                                        new Registered_add_user_Thread(
                                                registered_pwd.getText()
                                                        .toString(),
                                                StrPhone.replace(
                                                        " ",
                                                        ""),
                                                StrCode, "",
                                                "phone",
                                                REGISTEREDCODE,
                                                handler)).start();
                            }
                            // Disabled only after a request has actually started. It is enabled
                            // again in handler, getHttpResultForTag or httpError.
                            registered.setEnabled(false);
                        } else {
                            GToast.show(this,
                                    R.string.login_pwd_1);
                        }
                    } else {
                        GToast.show(this,
                                R.string.login_pwd_2);
                    }
                } else {
                    GToast.show(this, R.string.login_pwd_3);
                }
                break;
            case R.id.registered_btn_linear:
                // 重新获取验证码
                GetMsg();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        registered_pwd.getText().toString().trim();
        registered_pwd_s.getText().toString().trim();
    }

    /**
     * Depends on password having been set by onClick, so it is called only after the validation
     * there has passed.
     */
    private void getHttpData() {
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("username", StrPhone);
        heads.put("password", password);
        heads.put("platform", platform);
        heads.put("openid", openid);
        heads.put("sms_code", registered_code.getText().toString());

        // Binding sends the phone number with its spaces kept, the SMS code, the password and the
        // third-party ids.
        httpResquest(httpTag[0], "https://api.cloud.example/v1/user/oauth/binding", heads);
    }

    @Override
    protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
        registered.setEnabled(true);
        if (httpTag[0].equals(tag)) {
            HashMap<String, Object> getStatus = (HashMap<String, Object>) result
                    .get("status");
            if (getStatus == null || getStatus.get("code") == null
                    || Integer.parseInt(getStatus.get("code").toString()) != 1211) {
                GToast.show(this, R.string.password_error_4);
            } else {
                HashMap<String, Object> getUser = (HashMap<String, Object>) result
                        .get("user");
                // The session is taken from user.uid and user.global_session.token, and the uid is
                // parsed as an integer.
                if (getUser != null && Utils.isNotNull(getUser)) {
                    int uid = Integer.parseInt(getUser.get("uid").toString());
                    String token = ((HashMap<String, Object>) getUser
                            .get("global_session")).get("token").toString();

                    // Uid, token and password are always stored in DeviceMessage; nickname, phone,
                    // area, province and image are stored only when present and non-empty.
                    DeviceMessage.getInstance().setUid(this, uid);
                    DeviceMessage.getInstance().setToken(this, token);
                    DeviceMessage.getInstance().setPassword(this, password);
                    if (getUser.get("nickname") != null
                            && Utils.isNotNull(getUser.get("nickname"))) {
                        DeviceMessage
                                .getInstance()
                                .setUserNickName(this,
                                        getUser.get("nickname").toString());
                    }
                    if (getUser.get("phone") != null
                            && Utils.isNotNull(getUser.get("phone"))) {
                        DeviceMessage.getInstance().setUserName(this,
                                getUser.get("phone").toString());
                    }
                    if (getUser.get("area") != null
                            && Utils.isNotNull(getUser.get("area"))) {
                        DeviceMessage.getInstance().setUserArea(this,
                                getUser.get("area").toString());
                    }
                    if (getUser.get("province") != null
                            && Utils.isNotNull(getUser.get("province"))) {
                        DeviceMessage.getInstance().setUserProvince(this,
                                getUser.get("province").toString());
                    }
                    if (getUser.get("image") != null
                            && Utils.isNotNull(getUser.get("image"))) {
                        DeviceMessage.getInstance().setUserImage(this,
                                getUser.get("image").toString());
                    }
                    // Auto-login is turned on, and platform and openid are stored, so the
                    // third-party identity is kept with the session.
                    DeviceMessage.getInstance().setAuto_Login(this, true);
                    DeviceMessage.getInstance().setPlatform(this, platform);
                    DeviceMessage.getInstance().setOpenid(this, openid);

                    // Uid and token are also written to the "b_user" preferences. commit writes
                    // synchronously before the main screen opens.
                    SharedPreferences sp = getSharedPreferences("b_user", 0);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putInt("b_uid", uid);
                    ed.putString("b_token", token);
                    ed.commit();

                    IntentUtils.startActivity(this, Activity_Main.class);
                    finish();
                }
            }
        }
        // The base class handler runs after this one for every tag, not only the binding tag.
        super.getHttpResultForTag(tag, result);
    }

    @Override
    protected void httpError(String tag) {
        // Re-enables registration when a request fails, so the user can try again.
        super.httpError(tag);
        registered.setEnabled(true);
    }

}
