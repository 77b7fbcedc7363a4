/*
 * First registration step: takes a phone number plus a country code picked in CountryActivity,
 * checks whether the number is already registered, and hands it to the next screen. With no
 * "platform" extra it is plain sign-up: a Registered_Check_identifier_Thread reply reaches the
 * Handler and, on 3211, opens Activity_Registered_B. With "platform" and "openid" extras it binds
 * a third-party login instead. That check goes through BaseActivity's httpResquest, and
 * getHttpResultForTag opens RegisteredAouth when the number exists, else Activity_Registered_B.
 * Any RESULT_OK the next screen returns is passed up to this activity's caller.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Registered_Check_identifier_Thread;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.RegisteredAouth;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.BHALD_CommonM;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class Activity_Registered_A extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private static final String Tag = "Activity_Registered_A";
	@InjectView(R.id.tv_country_name) TextView tv_country_name;
	private TextView back_login, text_Overlord_regulations, text_agreed, countries_code;
	private RelativeLayout Countries;
	private EditText registered_txt;
	private Button registered;
	/**
	 * Terms-accepted flag; afterTextChanged and the text_agreed toggle both require it before
	 * enabling the register button.
	 */
	private boolean agreedState = true;
	// 接口结果处理
	private static final int RESULTSUCCESSCODE = 3211, IDENTIFIERCODE = 14128;
	/**
	 * Request code for the country picker; onActivityResult matches it as the literal 50, so both
	 * must change together.
	 */
	public static final int REGISTERCOUNTRIES = 50;

	@InjectView(R.id.layout_agreed) LinearLayout layout_agreed;
	@InjectView(R.id.btn_back) Button btn_back;
	@InjectView(R.id.tv_title) TextView tv_title;
	/**
	 * 获取第三方平台类型，openid
	 */
	String platform = null, openid = null;

	/**
	 * Handles the identifier-check reply; only arg1 equal to IDENTIFIERCODE is acted on. The
	 * register button is re-enabled before parsing, so a reply that fails to parse still unlocks
	 * it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.e("注册返回AAAA：" + msg.obj.toString());
			registered.setEnabled(true);
			if (msg != null) {
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int code = json.getJSONObject("status").getInt("code");

					switch (msg.arg1) {
						case IDENTIFIERCODE:

							if (code == RESULTSUCCESSCODE) { // 成功
								Intent intent = new Intent();
								// Example: code "+86" and number "138 0013 8000" give "+86
								// 13800138000", with a single space between the two parts.
								intent.putExtra("phone",  countries_code.getText().toString().replace(" ", "") + " "
										+ registered_txt.getText().toString().replace(" ", ""));
								// platform is non-null only when the screen was opened for
								// binding. That path uses request 51, so onActivityResult
								// repackages the returned credentials; sign-up uses request 0.
								if (platform != null) {
									intent.putExtra("platform", platform);
									intent.putExtra("openid", openid);
									intent.setClass(Activity_Registered_A.this, RegisteredAouth.class);
									startActivityForResult(intent, 51);
								} else {
									intent.setClass(Activity_Registered_A.this, Activity_Registered_B.class);
									startActivityForResult(intent, 0);
								}
							} else if (code == 3201) {
								Intent intent2 = new Intent(Activity_Registered_A.this,
										Activity_Regustered_dialog.class)
										.putExtra("DialogText", getResources().getString(R.string.registered_does_exist_s));
								startActivity(intent2);
							} else {
								startActivity(new Intent(Activity_Registered_A.this, Activity_Regustered_dialog.class)
										.putExtra("DialogText", json.getJSONObject("status").getString("message")));
							}
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag", "Activity_Registered_A");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_a);
		addwidget();

		// platform and openid come from the launching intent and stay null for plain sign-up. For
		// binding, the branch below hides the back-to-login link and the terms row and shows the
		// title back button.
		Intent intent = getIntent();
		if (intent != null) {
			platform = intent.getStringExtra("platform");
			openid = intent.getStringExtra("openid");
		}
		if (platform != null) {
			back_login.setVisibility(View.INVISIBLE);
			layout_agreed.setVisibility(View.INVISIBLE);
			tv_title.setText(R.string.bangding_title);
			btn_back.setVisibility(View.VISIBLE);
		} else {
			back_login.setVisibility(View.VISIBLE);
			layout_agreed.setVisibility(View.VISIBLE);
			tv_title.setText(R.string.registered);
			btn_back.setVisibility(View.INVISIBLE);
		}
	}

	public void addwidget() {
		back_login = (TextView) findViewById(R.id.back_login);
		text_Overlord_regulations = (TextView) findViewById(R.id.text_Overlord_regulations);
		text_agreed = (TextView) findViewById(R.id.text_agreed);
		Countries = (RelativeLayout) findViewById(R.id.countries);
		registered_txt = (EditText) findViewById(R.id.registered_txt);
		registered = (Button) findViewById(R.id.registered);
		countries_code = (TextView) findViewById(R.id.countries_code);
		back_login.setOnClickListener(this);
		registered.setOnClickListener(this);
		Countries.setOnClickListener(this);
		text_agreed.setOnClickListener(this);
		text_Overlord_regulations.setOnClickListener(this);
		registered_txt.addTextChangedListener(this);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity_Registered_A.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.back_login:
				finish();
				break;
			case R.id.countries:
				Intent intent = new Intent(Activity_Registered_A.this, CountryActivity.class);
				startActivityForResult(intent, REGISTERCOUNTRIES);
				break;
			case R.id.text_agreed:
				if (agreedState) {
					text_agreed.setCompoundDrawables(BHALD_CommonM.setTextLeftDrawable(Activity_Registered_A.this,
							R.drawable.radiobtn_off), null, null, null);
					agreedState = false;
					registered.setEnabled(false);
					registered.setBackgroundResource(R.drawable.login_gray_btn);

				} else {
					text_agreed.setCompoundDrawables(BHALD_CommonM.setTextLeftDrawable(Activity_Registered_A.this,
							R.drawable.radiobtn_on), null, null, null);
					agreedState = true;
					// Re-enables only if the number with all spaces removed has 11 characters;
					// afterTextChanged instead uses the trimmed length, so inner spaces count
					// there.
					if (registered_txt.getText().toString().replace(" ", "").length() == 11) {
						registered.setEnabled(true);
						registered.setBackgroundResource(R.drawable.login_btns);
					}

				}

				break;

			case R.id.text_Overlord_regulations:
				startActivity(new Intent(Activity_Registered_A.this, Activity_User_Agreement.class));
				break;

			case R.id.registered:

				// Input must pass BHALD_CommonM.isMobileNO on the raw text. The plain path joins
				// the space-free country code directly to the typed number, e.g. "+86" and
				// "13800138000" become "+8613800138000". The button then stays disabled until a
				// reply or httpError arrives.
				if (BHALD_CommonM.isMobileNO(registered_txt.getText().toString()))
				{
					if (platform != null) {
						getHttpData();
					} else {
						new Thread(new Registered_Check_identifier_Thread(countries_code.getText().toString().replace(" ", "")
								+ registered_txt.getText().toString(), handler, IDENTIFIERCODE)).start();
					}
					registered.setEnabled(false);
				} else {
					Toast.makeText(Activity_Registered_A.this, "您输入的手机号码格式不对。", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.e(requestCode + "_______________" + resultCode + "______" + data);
		// Replies without data are ignored. Any RESULT_OK with data is forwarded unchanged to this
		// activity's caller and the activity finishes; the requestCode switch below still runs
		// afterwards on the same data.
		if (data != null) {
			switch (resultCode) {// resultCode为回传的标记
				case RESULT_OK:
					setResult(RESULT_OK, data);
					finish();
					break;

				default:
					break;
			}
			switch (requestCode) {
				// Country picker reply: "country" goes into the code field used when building
				// identifiers, and "country_name" goes into the visible label.
				case 50:
					String country = data.getExtras().getString("country");
					String country_name = data.getExtras().getString("country_name");
					LogUtils.e(country + "_______2222________" + country_name);
					tv_country_name.setText(country_name);
					countries_code.setText(country);
					break;
				// Reply to request 51: copies "user" and "code" into a Bundle on this activity's
				// own launching intent and returns it as RESULT_OK.
				case 51:
					String username = data.getExtras().getString("user");
					String password = data.getExtras().getString("code");
					Intent result = getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("user", username);
					bundle.putString("code", password);
					result.putExtras(bundle);
					setResult(RESULT_OK, result);
					finish();
					break;

				default:
					break;
			}
		}

	}

	@Override
	protected void initView() {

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
		String phone = registered_txt.getText().toString().trim();
		// Example: "13800138000" with terms accepted enables the button; 10 characters, or
		// unchecked terms, disable it and grey it out.
		if (phone.length() == 11 && agreedState) {
			registered.setEnabled(true);
			registered.setBackgroundResource(R.drawable.login_btns);
		} else {
			registered.setEnabled(false);
			registered.setBackgroundResource(R.drawable.login_gray_btn);
		}
	}

	/**
	 * 网络请求
	 */
	private String[] httpTag = { "oath_login_user" };

	private void getHttpData() {
		// The binding identifier is the space-free country code plus the trimmed number. It is
		// sent as the "identifier" entry of the map given to httpResquest, under tag
		// oath_login_user.
		String username = countries_code.getText().toString().replace(" ", "") + registered_txt.getText().toString().trim();
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("identifier", username);
		httpResquest(httpTag[0], "https://api.babycare.example/v1/user/check_identifier", heads);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// Re-enables the button for every tag, but only the oath_login_user reply is handled here.
		// A missing status or code, or any code other than 3201, leads to Activity_Registered_B,
		// while 3201 (number exists) leads to RegisteredAouth. Both carry phone, platform and
		// openid under request 51, and the base handler still runs afterwards.
		registered.setEnabled(true);
		if (httpTag[0].equals(tag)) {

			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("status");
			Intent intent = new Intent();
			intent.putExtra("phone", countries_code.getText().toString().replace(" ", "") + " "
					+ registered_txt.getText().toString().replace(" ", ""));
			intent.putExtra("platform", platform);
			intent.putExtra("openid", openid);

			if (getStatus == null || getStatus.get("code") == null) {

				intent.setClass(Activity_Registered_A.this, Activity_Registered_B.class);
			} else {

				if (Integer.parseInt(getStatus.get("code").toString()) == 3201)
				{
					intent.setClass(Activity_Registered_A.this, RegisteredAouth.class);
				} else {
					intent.setClass(Activity_Registered_A.this, Activity_Registered_B.class);
				}
			}
			startActivityForResult(intent, 51);

		}
		super.getHttpResultForTag(tag, result);
	}

	/**
	 * 网络请求出错
	 */
	@Override
	protected void httpError(String tag) {
		// Unlocks the register button after a failed request so the check can be tried again.
		super.httpError(tag);
		registered.setEnabled(true);
	}

}
