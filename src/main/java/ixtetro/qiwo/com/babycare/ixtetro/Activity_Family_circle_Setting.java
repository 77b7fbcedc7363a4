/*
 * Shows the signed-in user's avatar, display name and follow and fan counts, links to other
 * screens, and handles logout. onCreate starts a version check. initView first fills the views
 * from values cached in DeviceMessage, then requests the diary list. The "user" block of that
 * reply replaces stale cached values and is written back. Both replies reach getHttpResultForTag
 * and are told apart by the tags in httpTag. Logout goes through a confirmation dialog and a
 * background User_Logout_Thread, and the handler clears local state once a reply message arrives.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.User_Logout_Thread;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.TestReportList;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.baidu.android.pushservice.PushManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家圈选项页面
 */
public class Activity_Family_circle_Setting extends BaseActivity implements
		OnClickListener {

	private static final String Tag = "Activity_Family_circle_Setting";
	
	private ImageView back;
	/**
	 * Request code handed to User_Logout_Thread when logout is confirmed.
	 */
	private static final int LOGOUTCODE = 150106;
	/**
	 * Status code in the logout reply that makes the handler open the login screen and finish this
	 * one.
	 */
	private static final int LOGOUTSUCCESS = 1233;
	private Button setting_baby_family_circle, setting_baby_and_integration,
			setting_baby_and_equipment,
			setting_Change_the_try, setting_Change_the_Collection,setting_message_center;
	private LinearLayout setting_about;
	private Button setting_exit_btn;
	/**
	 * Red marker that the version-check branch of getHttpResultForTag shows when an update is
	 * reported and hides otherwise.
	 */
	private ImageView imageView_red;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.i("Tag", Tag);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.family_circle_setting);
		
		// The version check runs with the progress dialog turned off, so the screen stays usable
		// while it is pending; its reply is routed under the "updata_apk" tag.
		getUpdataApk();
	}
	/**
	 * Index 0 tags the diary/profile request and index 1 tags the version check;
	 * getHttpResultForTag compares incoming tags against these entries to pick a branch.
	 */
	private String httpTag[] = {"daily","updata_apk"};
	/**
	 * 检测到新版本会更新界面
	 */
	private void getUpdataApk(){
		HashMap<String, Object> heads = new HashMap<String, Object>();
		setIsNeedLoadPressdialog(false);
		// The installed version code from getCodeCode is sent as a query parameter, so if it
		// cannot be read the server is asked about version 0.
		httpResquest(0, httpTag[1], "http://api.example/v1/vesion/check_vesion?version="+getCodeCode()+"&plat=2", heads);
	}
	
	/**
	 * 获取当前应用版本号
	 * @return
	 */
	private int getCodeCode(){
		// Stays 0 when the package lookup throws, because the catch block only reads the message
		// and the method returns this value.
		int versionCode = 0;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(getPackageName(),PackageManager.GET_ACTIVITIES);
			versionCode = packageInfo.versionCode;
			
		} catch (Exception e) {
			e.getMessage();
		}
		return versionCode;
	}
	
	private ImageView iv_user;
	TextView tv_username,tv_attention_num,tv_fans_num;
	private LinearLayout layout_details;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent skips every update, and only the UPDATA_USER request code is
		// handled.
		if(data != null){
			switch(requestCode) {
			case UPDATA_USER:
				String image = data.getStringExtra("imageUrl");
				String name = data.getStringExtra("nickName");
				//设置图片
				if(image != null && !image.equals(imageUrl)){
					//设置用户头像
					imageUrl = image;
					// Reloads the avatar only when the returned URL differs from the last one
					// seen, bypassing Picasso's memory cache so the new picture is fetched rather
					// than a cached bitmap reused.
					Picasso.with(this).load(imageUrl).transform(new CircleTransform()).skipMemoryCache().into(iv_user);
				}
				
				if(DeviceMessage.getInstance().getBabyFlag(getApplicationContext()) == 2){
					//非集成用户
					tv_username.setText(name);
				}else{
					// Integrated users can be shown a relation-based title instead of their
					// nickname when a relation is stored.
					String relation = DeviceMessage.getInstance().getBaby_Relation(this);
					//判断称谓有没有历史
					if (Utils.isNotNull(relation)) {
						// A nickname starting with "用户" is replaced by the baby's name, "的" and
						// the relation title; for example, baby "Tom" with relation "爸爸" displays
						// "Tom的爸爸".
						if(name.startsWith("用户")){
							String babyName = DeviceMessage.getInstance().getBaby_Name(getApplicationContext());
							tv_username.setText(babyName+"的"+baby_Relation);
						}else{
							tv_username.setText(name);
						}
					}else{
						//没有就显示用户名
						tv_username.setText(name);
					}
				}
				break;
			}
			
		}
	}
	/**
	 * Request code for the profile-details screen; the onClick branch for layout_details passes
	 * the literal 1002, which must stay equal to this value for onActivityResult to handle the
	 * returned data.
	 */
	public static final int UPDATA_USER = 1002;
	/**
	 * Looks up the views and wires their click listeners, including imageView_red, which the
	 * version-check branch of getHttpResultForTag dereferences, so this must run before those
	 * views are used.
	 */
	public void addwidget() {
		layout_details = (LinearLayout) findViewById(R.id.layout_details);
		layout_details.setOnClickListener(this);
		this.back = (ImageView) this.findViewById(R.id.back);
		this.back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing this screen and starting Activity_Main with CLEAR_TOP returns to a fresh
				// main screen in place of the one below, not a second one on top of it.
				Activity_Family_circle_Setting.this.finish();
				Intent intent = new Intent();
				intent.setClass(Activity_Family_circle_Setting.this,Activity_Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);// 需要添加该标志
				startActivity(intent);
			}
		});

		this.setting_baby_family_circle = (Button) this
				.findViewById(R.id.setting_baby_family_circle);
		this.setting_baby_and_integration = (Button) this
				.findViewById(R.id.setting_baby_and_integration);
		this.setting_baby_and_equipment = (Button) this
				.findViewById(R.id.setting_baby_and_equipment);
		this.setting_Change_the_try = (Button) this
				.findViewById(R.id.setting_Change_the_try);
		this.setting_Change_the_Collection = (Button) this
				.findViewById(R.id.setting_Change_the_collection);
		this.setting_message_center = (Button) this.findViewById(R.id.setting_message_center);
		this.setting_about = (LinearLayout) this
				.findViewById(R.id.setting_about);
		this.setting_exit_btn = (Button) this
				.findViewById(R.id.setting_exit_btn);

		this.setting_baby_family_circle.setOnClickListener(this);
		this.setting_baby_and_integration.setOnClickListener(this);
		this.setting_baby_and_equipment.setOnClickListener(this);
		this.setting_Change_the_try.setOnClickListener(this);
		this.setting_Change_the_Collection.setOnClickListener(this);
		this.setting_message_center.setOnClickListener(this);
		this.setting_about.setOnClickListener(this);
		this.setting_exit_btn.setOnClickListener(this);

		imageView_red = (ImageView) findViewById(R.id.imageView_red);
	}

	@Override
	public void onClick(View v) {
		// Every listed button except the exit button opens another screen directly; the exit
		// button only opens a confirmation dialog.
		switch (v.getId()) {
		case R.id.setting_baby_family_circle:
			this.startActivity(new Intent(Activity_Family_circle_Setting.this,
					Activity_Family_circle.class));
			break;
		case R.id.setting_baby_and_integration:
			this.startActivity(new Intent(Activity_Family_circle_Setting.this,
					Activity_Family_Circle_Integration.class));
			break;
		case R.id.setting_baby_and_equipment:
			this.startActivity(new Intent(Activity_Family_circle_Setting.this,
					Activity_BabyOrDevices.class));
			break;
		case R.id.setting_Change_the_try:
			IntentUtils.startActivity(this, TestReportList.class);
			
			break;
		case R.id.setting_message_center:
			//消息中心
			Intent intent = new Intent();
			intent.setClass(this, Activity_Message_Update.class);
			this.startActivity(intent);
			break;
		case R.id.setting_about:
			this.startActivity(new Intent(Activity_Family_circle_Setting.this,
					Activity_About_Us_Setting.class));
			break;
		case R.id.setting_exit_btn:
			dialog();
			break;
		case R.id.layout_details:
			// Opened for a result so that a changed avatar or nickname comes back through
			// onActivityResult.
			IntentUtils.startResultActivity(this, Activity_Details.class, 1002);
			break;

		default:
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = null;
			String results = null;
			if (msg != null) {
				// The reply text is trimmed before parsing, and the raw string is checked for
				// "status" before the nested status.code is read.
				results = msg.obj.toString().trim();
				try {
					json = new JSONObject(results);
					if (results.contains("status")) {
						int status = json.getJSONObject("status").getInt("code");
						switch(status){
						// Only this status opens the login screen, with the stored username passed
						// as an extra, and finishes this screen.
						case LOGOUTSUCCESS:
							Activity_Family_circle_Setting.this.startActivity(new Intent(Activity_Family_circle_Setting.this, Activity_Login.class).putExtra("username", DeviceMessage.getInstance().getUserName(Activity_Family_circle_Setting.this)));
							Activity_Family_circle_Setting.this.finish();
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//百度推送解绑
				//同时清除消息数据库。
				DeviceMessage.getInstance().Delete(Activity_Family_circle_Setting.this.getApplicationContext());
				
				PushManager.stopWork(Activity_Family_circle_Setting.this.getApplicationContext());
				// Clears the auto-login flag along with the local data.
				DeviceMessage.getInstance().setAuto_Login(Activity_Family_circle_Setting.this.getApplicationContext(), false);
				// Tears down the activities tracked by the application, including the main one.
				BHALDApplication.destructionActivity();
				BHALDApplication.destructionMainActivity();
			}
		}
	};

	/**
	 * Builds the logout confirmation. On confirm, the online time is uploaded first, deleteData
	 * runs second, and the logout request starts last on a new thread that reports to handler.
	 * Cancel only dismisses the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getResources().getString(R.string.logout_tip_msg));
		builder.setTitle(this.getResources().getString(R.string.tip));
		builder.setPositiveButton(this.getResources().getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//当退出登录上传在线时间。
						BHALDApplication.uploadUserOnlineTime(BHALDApplication.startOnlineTime, BHALDApplication.lastOnlineBabyId);
						deleteData();
						new Thread(new User_Logout_Thread(
								Activity_Family_circle_Setting.this, LOGOUTCODE,
								handler)).start();
					}
				});

		builder.setNegativeButton(this.getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	@Override
	protected void initView() {
		this.addwidget();
		tv_attention_num = (TextView) findViewById(R.id.tv_attention_num);
		tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);
		//加载粉丝和关注人数
		tv_attention_num.setText(getString(R.string.ixtetro_51, DeviceMessage.getInstance().getString(this, "follow_count", "0")));
		tv_fans_num.setText(getString(R.string.ixtetro_50,DeviceMessage.getInstance().getString(this, "fans_count", "0")));
		iv_user = (ImageView) findViewById(R.id.iv_user);
		tv_username = (TextView) findViewById(R.id.tv_username);
		// Name choice: babyFlag 2 shows the nickname. Otherwise, with no stored relation, the
		// nickname is shown. With a relation, an empty nickname or one starting with "用户" becomes
		// baby name + "的" + relation.
		int babyFlag = DeviceMessage.getInstance().getBabyFlag(getApplicationContext());
		String user_name = DeviceMessage.getInstance().getUserNickName(this);
		if(babyFlag == 2){
			//非集成用户
			tv_username.setText(user_name);
		}else{
			//获取称谓
			baby_Relation = DeviceMessage.getInstance().getBaby_Relation(this);
			//判断称谓有没有历史
			if (!Utils.isNotNull(baby_Relation)) {
				tv_username.setText(user_name);
			} else {
				//判断用户名是否为空
				if (user_name != null && Utils.isNotNull(user_name)) {
					if(user_name.startsWith("用户")){
						String babyName = DeviceMessage.getInstance().getBaby_Name(getApplicationContext());
						tv_username.setText(babyName+"的"+baby_Relation);
					}else{
						tv_username.setText(user_name);
					}
				} else {//为空时显示宝宝名+称谓
					String babyName = DeviceMessage.getInstance().getBaby_Name(getApplicationContext());
					tv_username.setText(babyName+"的"+baby_Relation);
				}
			}
		}
		
		//设置本地图片
		setUserImage();
		setIsNeedLoadPressdialog(false);
		getHttpData();
	}
	/**
	 * baby_Relation is set in initView and read in onActivityResult. imageUrl is only assigned in
	 * onActivityResult, where it is compared with the URL returned by the details screen.
	 */
	String baby_Relation, imageUrl; //称谓、用户头像
	/**
	 * Loads the cached avatar URL as a circle, with the default drawable as placeholder and error
	 * image; an empty URL shows the default drawable directly.
	 */
	private void setUserImage(){
		String image = DeviceMessage.getInstance().getUserImage(this);
		if(image != null && Utils.isNotNull(image)){
			Picasso.with(this).load(image).transform(new CircleTransform()).placeholder(R.drawable.image_user_default).error(R.drawable.image_user_default).into(iv_user);
		}else{
			iv_user.setImageResource(R.drawable.image_user_default);
		}
	}
	/**
	 * 加载网络数据
	 */
	private void getHttpData(){
		HashMap<String, Object> heads = new HashMap<String, Object>();
		// The stored uid is sent under both the "userid" and "uid" headers.
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("uid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("babyid", DeviceMessage.getInstance().getEntity_Id(this));
		heads.put("local", "0");
		heads.put("len", "10");
		// The reply is routed under the "daily" tag, and only its "user" block is used on this
		// screen.
		httpResquest(httpTag[0],"https://api.example/v1/api/diary/public/list", heads);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void getHttpResultForTag(String tag,HashMap<String, Object> result) {
		if(httpTag[0].equals(tag)){
			// This reply carries its status under "_status"/"_code", while the version check uses
			// "status"/"code".
			int code = Integer.parseInt(((HashMap<String, Object>)result.get("_status")).get("_code").toString());
			if(code == 200){
				if(result.get("user") != null && Utils.isNotNull(result.get("user"))){
					HashMap<String, Object> mapUser = (HashMap<String, Object>) result.get("user");
					LogUtils.e("本地图片："+DeviceMessage.getInstance().getUserImage(this)+"\n服务器："+mapUser.get("image"));
					//显示头像图片
					String image = String.valueOf(mapUser.get("image"));
					// The server avatar replaces the cached one only when they differ, or when
					// nothing is cached. The new URL is stored before loading and fetched without
					// the memory cache.
					if(image != null && Utils.isNotNull(image)){
						String dv_image = DeviceMessage.getInstance().getUserImage(this);
						if(dv_image != null && Utils.isNotNull(dv_image)){
							if(!dv_image.equals(image)){
								DeviceMessage.getInstance().setUserImage(this, image);
								Picasso.with(this).load(image).transform(new CircleTransform()).skipMemoryCache().placeholder(R.drawable.image_user_default).error(R.drawable.image_user_default).into(iv_user);
							}
						}else if(Utils.isNotNull(image) && dv_image == null){
							DeviceMessage.getInstance().setUserImage(this, image);
							Picasso.with(this).load(image).transform(new CircleTransform()).skipMemoryCache().placeholder(R.drawable.image_user_default).error(R.drawable.image_user_default).into(iv_user);
						}
					}
					//显示用户名
					String nickname = String.valueOf(mapUser.get("nickname"));
					String dv_nickname = DeviceMessage.getInstance().getUserNickName(this);
					// A non-empty server nickname that differs from the cached one is stored and
					// shown. An equal one leaves everything unchanged and never reaches the
					// relation fallback. When nothing is cached, the server value is stored.
					if(dv_nickname != null && Utils.isNotNull(nickname)){//本地用户昵称不为、网络用户昵称不为空。
						if(!dv_nickname.equals(nickname)){
							DeviceMessage.getInstance().setUserNickName(this, nickname);
							tv_username.setText(nickname);
						}
					}else if(Utils.isNotNull(nickname) && dv_nickname == null){//网络用户昵称不为空，本地昵称为空。
						DeviceMessage.getInstance().setUserNickName(this, nickname);
						tv_username.setText(nickname);
					}else{//用户昵称为空
						String Relation = DeviceMessage.getInstance().getBaby_Relation(this);
						if(Relation != null && Utils.isNotNull(Relation)){//本地用户称谓不为空
							tv_username.setText(Relation);
						}
					}
					
					//加载网络关注人数与粉丝数
					if(mapUser.get("follow_count") != null && Utils.isNotNull(mapUser.get("follow_count"))){
						tv_attention_num.setText(getString(R.string.ixtetro_51,mapUser.get("follow_count")));
						DeviceMessage.getInstance().putString(this, "follow_count", String.valueOf(mapUser.get("follow_count")));
					}
					if(mapUser.get("fans_count") != null && Utils.isNotNull(mapUser.get("fans_count"))){
						tv_fans_num.setText(getString(R.string.ixtetro_50,mapUser.get("fans_count")));
						DeviceMessage.getInstance().putString(this, "fans_count", String.valueOf(mapUser.get("fans_count")));
					}
				}
			}
		}else if(httpTag[1].equals(tag)){//获取最新版版
			int code = Integer.parseInt(((HashMap<String, Object>)result.get("status")).get("code").toString());
			if(code == 200){
				HashMap<String, Object> getData = (HashMap<String, Object>) result.get("data");
				if(getData != null && Utils.isNotNull(getData)){
					// A value of 1 shows the red marker and stores true; any other value hides it
					// and stores false.
					int new_version = Integer.parseInt(getData.get("new_version").toString());
					if(new_version == 1){
						//需要更新
						imageView_red.setVisibility(View.VISIBLE);
						DeviceMessage.getInstance().setUpdata_Version(this, true);
					}else{
						//不需要更新
						imageView_red.setVisibility(View.GONE);
						DeviceMessage.getInstance().setUpdata_Version(this, false);
					}
				}
			}
		}
		// The base class still receives every reply after this screen's handling, whichever tag it
		// carries.
		super.getHttpResultForTag(tag, result);
	}
	@Override
	protected void httpError(String tag) {
		super.httpError(tag);
	}
}
