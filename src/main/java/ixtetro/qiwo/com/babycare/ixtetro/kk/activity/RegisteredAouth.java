/*
 * Links a third-party login, given as platform and openid, to a phone-number account by sending
 * the phone number and a password the user types. onCreate reads phone, platform and openid from
 * the launching intent. initView wires the back button and the bind button, which checks the
 * password and calls getHttpData. The reply comes back in getHttpResultForTag under the
 * "bangding_phone" tag. On status 200 or 1211 it stores the session and profile in DeviceMessage
 * and in the "b_user" preferences, then opens Activity_Main and closes this screen.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Main;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.util.EditShowPassword;

import java.util.HashMap;

public class RegisteredAouth extends BaseActivity {
	
	@InjectView(R.id.ib_back)
	ImageButton ib_back;
	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.et_password)
	EditText et_password;
	@InjectView(R.id.login_eyeimage)
	ImageButton login_eyeimage;
	@InjectView(R.id.btn_bangding)
	Button btn_bangding;
	
	/**
	 * Tag sent with the bind request; getHttpResultForTag matches it to pick out this reply.
	 */
	private String[] httpTag = { "bangding_phone" };
	/**
	 * phone, platform and openid come from the intent extras. password is set on each bind click
	 * and reused when the reply is stored.
	 */
	String phone=null,platform=null,openid = null,password = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered_aouth);
		
		Intent intent = getIntent();
		// If the intent or an extra is missing, the matching field stays null and is sent as-is.
		if(intent != null)
		{
			phone = intent.getStringExtra("phone");
			platform = intent.getStringExtra("platform");
			openid = intent.getStringExtra("openid");
		}
	}

	@Override
	protected void initView() {
		
		tv_title.setText(R.string.bangding_title);
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		EditShowPassword editshow = new EditShowPassword(login_eyeimage,et_password);
		editshow.EditShowPasswordStart();
		
		btn_bangding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Surrounding spaces are trimmed first, so input of only spaces is judged by
				// Utils.isNotNull as what is left. The request goes out only when that check
				// passes; otherwise password_error_1 is shown.
				password = et_password.getText().toString().trim();
				if(password != null)
				{
					if(Utils.isNotNull(password))
					{
						getHttpData();
					} else {
						GToast.show(RegisteredAouth.this, R.string.password_error_1);
					}
				} else {
					GToast.show(RegisteredAouth.this, R.string.password_error_2);
				}
				
			}
		});
		
	}

	private void getHttpData() {
		
		HashMap<String, Object> heads = new HashMap<String, Object>();
		// All spaces are removed from the number, e.g. "138 0000 0000" becomes "13800000000".
		heads.put("username", phone.replace(" ",""));
		heads.put("password", password);
		heads.put("platform", platform);
		heads.put("openid", openid);
    	
        httpResquest(httpTag[0], "https://api.service.example/v1/user/oauth/binding", heads);
	}
	
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		
		if(httpTag[0].equals(tag))
		{
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("status");
			// Both 200 and 1211 count as success. The code is parsed from its string form, so a
			// non-numeric code throws NumberFormatException.
			if(getStatus != null && getStatus.get("code")!= null && (Integer.parseInt(getStatus.get("code").toString())==1211 || Integer.parseInt(getStatus.get("code").toString())== 200))
			{
				HashMap<String, Object> getUser = (HashMap<String, Object>) result.get("user");
				// If "user" is missing, nothing happens: no toast and no navigation.
				if(getUser != null && Utils.isNotNull(getUser))
				{
					// "uid" must be numeric, and "global_session" must be a map holding "token",
					// or these lines throw.
					int uid = Integer.parseInt(getUser.get("uid").toString());
					String token = ((HashMap) getUser.get("global_session")).get("token").toString();
					DeviceMessage.getInstance().setUid(RegisteredAouth.this, uid);
					DeviceMessage.getInstance().setToken(RegisteredAouth.this, token);
					DeviceMessage.getInstance().setPassword(RegisteredAouth.this, password);
					// Each optional profile field is written only when it is present and passes
					// Utils.isNotNull; otherwise that setter is skipped.
					if(getUser.get("nickname")!= null && Utils.isNotNull(getUser.get("nickname")))
						DeviceMessage.getInstance().setUserNickName(RegisteredAouth.this, getUser.get("nickname").toString());
					if(getUser.get("phone") != null && Utils.isNotNull(getUser.get("phone")))
						DeviceMessage.getInstance().setUserName(RegisteredAouth.this, getUser.get("phone").toString());
					if(getUser.get("area") != null && Utils.isNotNull(getUser.get("area")))
						DeviceMessage.getInstance().setUserArea(RegisteredAouth.this, getUser.get("area").toString());
					if(getUser.get("province") != null && Utils.isNotNull(getUser.get("province")))
						DeviceMessage.getInstance().setUserProvince(RegisteredAouth.this, getUser.get("province").toString());
					if(getUser.get("image") != null && Utils.isNotNull(getUser.get("image")))
						DeviceMessage.getInstance().setUserImage(RegisteredAouth.this, getUser.get("image").toString());
					DeviceMessage.getInstance().setAuto_Login(RegisteredAouth.this, true);
					DeviceMessage.getInstance().setPlatform(RegisteredAouth.this, platform);
					DeviceMessage.getInstance().setOpenid(RegisteredAouth.this, openid);
					
					// uid and token are copied again into the private "b_user" file. commit writes
					// them synchronously, before Activity_Main is started.
					SharedPreferences sp = RegisteredAouth.this.getSharedPreferences("b_user", RegisteredAouth.this.MODE_PRIVATE); 
					SharedPreferences.Editor ed = sp.edit(); 
					ed.putInt("b_uid", uid);
					ed.putString("b_token", token);
					ed.commit(); 
					
					IntentUtils.startActivity(RegisteredAouth.this, Activity_Main.class);
	    			// Finishing removes this screen, so Back from the main screen does not return
	    			// here.
	    			finish();
				}
			} else {
				GToast.show(RegisteredAouth.this, R.string.password_error_3);
        	}
		}
		
		// The base handler runs for every tag, after this class's own handling.
		super.getHttpResultForTag(tag, result);
	}
	
	
}
