/*
 * Shows a home page in a pull-to-refresh WebView, routes the page's JavaScript clicks to native
 * screens, and keeps a camera link ready so live video can open quickly. The camera path is
 * getHttpData, then getHttpResultForTag, which stores credentials in the "u_camera" preferences,
 * then startConnectCam, which builds MyCamera and DeviceInfo from those preferences. IOTC
 * callbacks arrive on the library's threads and are forwarded as Messages to handler, which
 * updates state and opens full-screen video when a request is pending. Broadcasts reload the page
 * or start or stop the link, and CheckConnectRunnable reconnects every ten seconds while
 * isOpenConnect stays true.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.DailyDetail;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.TestReport;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.ThingInventory;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.WebViewAdd;
import ixtetro.qiwo.com.babycare.ixtetro.kk.async.GetAsyncHttps;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.util.DeviceInfo;
import ixtetro.qiwo.com.babycare.util.MyCamera;

import com.tutk.IOTC.IRegisterIOTCListener;
import com.cyrorel.custom.library.weight.LoadingDialog;

import java.util.HashMap;

import library.PullToRefreshBase;
import library.PullToRefreshWebView;

public class Activity_baby_home extends BaseActivity implements IRegisterIOTCListener {

	/**
	 * Set to this in onCreate, so the JavaScript bridge methods and inner classes can reach the
	 * activity.
	 */
	private Context mContext;
	/**
	 * initView takes the inner WebView from this widget and stores it in mWebView.
	 */
	@InjectView(R.id.mRefresWebView) PullToRefreshWebView mRefresWebView;
	/**
	 * Created the first time the page asks for video while the camera is not connected, then
	 * reused; handler dismisses it on every message it receives.
	 */
	LoadingDialog dialog;

	/**
	 * Null until startConnectCam first runs; stopVedio and stopConnect check it before doing
	 * anything.
	 */
	private MyCamera mCamera = null;
	private int mSelectedChannel;
	/**
	 * Built together with mCamera in startConnectCam; its ChannelIndex, UID and view credentials
	 * drive every connect, start and stop call.
	 */
	private DeviceInfo mDevice = null;
	private String mDevUID = null;
	/**
	 * Marks a video request made while the link was down. handler consumes it once: a connected or
	 * stream-info message opens the video, and any failure state shows the timeout toast instead.
	 */
	boolean isStartVideo = false;
	/**
	 * False while the help dialog is on screen; the dialog's button sets it back to true.
	 */
	boolean isHelp = true;
	Dialog dialog_help;
	WebView mWebView = null;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Two of the five registered actions only rebuild and reload the page URL.
			if (action.equals("com.ixtetro.display.video.broadcast.activity") || action.equals("com.bbc.family.update.view.action")) {
				getUrl();
			} else if (action.equals("com.ixtetro.display.video.broadcast.nplayactivity")) {
				LogUtils.e("无设备--------");
				isOpenConnect = false;
				stopConnect();
			} else if (action.equals("com.ixtetro.display.video.broadcast.playactivity")) {
				LogUtils.e("有设备--------可以播放视频");
				isOpenConnect = true;
				getHttpData();
			} else if (action.equals("ixtetro.qiwo.com.babycare.action.binddevice")) {
				// A missing extra reads as 0, which takes the bind branch and fetches camera
				// credentials; only event 1 (unbind) closes the link.
				int event = intent.getIntExtra("event", 0);
				LogUtils.e("--------绑定或解绑---------"+event);
				getUrl();
				if (event == 1) {
					isOpenConnect = false;
					stopConnect();
				} else {// 绑定成功
					getHttpData();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, or the window throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.live_view_portrait_s);
		
		mContext = this;
		// Help dialog first, then the user profile request, the page load, and finally the
		// receiver, which is undone in onDestroy.
		setHelpDialog();
		getHttpUserData();
		getUrl();
		registerBoradcastReceiver();
		
		 // Logs the heap limit in megabytes, for example 268435456 bytes / (1024*1024) = 256.
		 long maxMemory = Runtime.getRuntime().maxMemory();     
		 LogUtils.e("app分配的最大内存是maxMemory:"+Long.toString(maxMemory/(1024*1024))+"MB");  		
	}
	
	/**
	 * 帮助信息
	 */
	private void setHelpDialog(){
		// The stored version code defaults to 0, so a fresh install always differs from the app's
		// code and the guide shows once for each new app version.
		SharedPreferences sp = getSharedPreferences("guide", 0);
		int versionCode = sp.getInt("versionCode",0);
		int deviceCode = Utils.getVersionCode(this);
		if(deviceCode!=versionCode){
			// The base progress dialog is switched off while the guide covers the screen; the
			// guide's close button switches it back on.
			setIsNeedLoadPressdialog(false);
			isHelp = false;
			dialog_help = new Dialog(this, R.style.MyDialog_Fullscreen_NoAnimation);
			dialog_help.setContentView(helpView());
			Window dialogWindow = dialog_help.getWindow();  
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
			dialogWindow.setGravity(Gravity.CENTER);  
			WindowManager m = getWindowManager();
			Display display = m.getDefaultDisplay(); // 为获取屏幕宽、高
			// The dialog window is sized to the full display width and height, so the guide covers
			// the whole screen.
			lp.height = display.getHeight();  
			lp.width = display.getWidth();
			dialogWindow.setAttributes(lp);  
			dialog_help.show();
			// The new version is saved right after show(), so the guide will not return even if
			// the app closes before the user dismisses it.
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("versionCode",deviceCode);
			editor.commit();
		}
	}
	
	/**
	 * 设置帮助信息
	 * @return
	 */
	@SuppressLint("InflateParams")
	private View helpView(){
		// Inflated with no parent, because the Dialog supplies its own window.
		View productView = LayoutInflater.from(this).inflate(R.layout.dialog_mian_help, null);
		final Button btn_home = (Button) productView.findViewById(R.id.btn_home);
		btn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_help.dismiss();
				isHelp = true;
				setIsNeedLoadPressdialog(true);
			}
		});
		return productView;
	}
	
	/**
	 * 调用H5页面
	 */
	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void getUrl(){
		try {
			if (mWebView != null) {
				mWebView.clearHistory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		url = "http://h5.example/v1/helper/index.php?s=mobi&c=index&a=index";
		
		linkUrl = "&uid=" + DeviceMessage.getInstance().getUid(this) + "&token="
				+ DeviceMessage.getInstance().getToken(this) + "&devicetype=" + 1 + "&entity_id="
				+ DeviceMessage.getInstance().getEntity_Id(this);
		LogUtils.e("home访问接口：" + url);
		Utils.getWebViewSetting(this, mWebView, url + linkUrl, null, this);
	}
	String url;
	String linkUrl;
	
	@JavascriptInterface
	public void login() {
		GToast.show(mContext, R.string.token_timeout);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "3114");
		IntentUtils.startActivity(mContext, Activity_Login.class, map);
	}

	@JavascriptInterface
	public void onTestClick(String handle,String title,String param,String header,String reload) {// handle 细分那一类，title 标题，param 参数，header 请求头
		
		LogUtils.e("home____handle:" + handle + "__title:" + title+"___param:"+param+"___header:"+header
				+"___reload:"+reload);
		HashMap<String, String> map = new HashMap<String, String>();
            // Page script passes the text "undefined" for missing arguments, so that value is
            // treated the same as an empty title and falls back to the app name.
            if(!TextUtils.isEmpty(title)&&!title.contains("undefined")){
            	map.put("title", title);
            }else{
            	map.put("title", mContext.getString(R.string.app_name));
            }
        
		if (handle.equals("keyPoints")) {// 成长指标
			Intent intent = new Intent(mContext, Activity_GrowthCode.class);
			intent.putExtra("GrowthExtra", title);
			intent.putExtra("GrowthCatidExtra", 20);
			// param has to be a decimal integer here; any other text makes parseInt throw
			// NumberFormatException.
			intent.putExtra("id", Integer.parseInt(param));
			mContext.startActivity(intent);
		}else if (handle.equals("tryout")) {//免费试用
			IntentUtils.startActivity(mContext, TestReport.class);
		} else if (handle.equals("numerology")) {// 宝宝起名
			IntentUtils.startActivity(mContext, Activity_Numerology.class);
		} else if (handle.equals("vaccine")) {// 疫苗
			IntentUtils.startActivity(mContext, Activity_Vaccine.class);
		} else if (handle.equals("recipe")) {// 辅食
			IntentUtils.startActivity(mContext, Activity_ComplementaryFood.class);
		} else if (handle.equals("purifier")) {// 空气净化器
			// An empty param leaves type at 0 and shows the "no purifier" toast. Only "1" opens
			// the purifier screen.
			int type = 0;
			if(!TextUtils.isEmpty(param)){
				type = Integer.parseInt(param);
			}
			if(type == 1){
				 IntentUtils.startActivity(mContext, Activity_AirPurifier.class);
			}else{
				GToast.show(mContext, R.string.kongqi_null);
			}
		}else if(handle.equals("topVideo")){//视频图片初始化
			LogUtils.e(handle+":------上面的视频--------:"+mCamera+"___"+mDevUID);
			// If the session and channel are already up, the video opens at once and no dialog is
			// shown.
			if (mCamera != null && mCamera.isSessionConnected() && mCamera.isChannelConnected(mDevice.ChannelIndex)) {
				intentStartVideo();
			}else{
				LogUtils.e(isNetworkConnected(this)+":----上面的视频2222-----mDevUID:"+mDevUID);
				if(isNetworkConnected(this)){
					// The page calls in on the bridge thread; the dialog is made and shown on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							if (dialog == null) {
								dialog = new LoadingDialog(Activity_baby_home.this);
								dialog.setDialogText(getString(R.string.connect_devices_hint));
							}
							dialog.show();
						}
					});
					// isStartVideo is set before connecting, so the next connected message from
					// handler opens the video.
					isStartVideo = true;
					setIsNeedLoadPressdialog(false);
					// If a camera was already built, it reconnects with the stored credentials.
					// Otherwise getHttpData fetches them, and its result handler calls
					// startConnectCam.
					if (mCamera != null && mDevUID != null) {
						startConnectCam();
					}else{
						getHttpData();
					}
				}else{
					GToast.show(this,R.string.no_network);
				}
			}
		} else if (handle.equals("advertList")||handle.equals("viewProduct")) {//产品详情
			// The product title and URL are added only when param is an http address; otherwise
			// the screen opens with just the default title.
			if(!TextUtils.isEmpty(param)&&Utils.isHttpUrl(param)){
				map.put("title",mContext.getString(R.string.product_introduction));
				map.put("url", param);
			}
			IntentUtils.startActivity(mContext, Activity_About_Us_Setting_Product.class,map);
		} else if(handle.equals("deviceData")){// 宝宝成长指标
			map.put("url","http://h5.example/v1/helper/babydata/heartbeat.html");
			LogUtils.d("成长指标URL:http://h5.example/v1/helper/babydata/heartbeat.html");
			// Passes the gid held in Activity_Main's static field as text.
			map.put("gid", Activity_Main.gid+"");
			IntentUtils.startActivity(mContext, WebViewAdd.class, map);
		}else if(handle.equals("vaccineRemind")){//疫苗提醒详情
			// An empty or "undefined" id opens the reminder list; an id opens that content page in
			// WebViewAdd.
			if(TextUtils.isEmpty(param)||param.contains("undefined")){
				IntentUtils.startActivity(mContext, Activity_Event_Remind__List.class);
			}else{
				map.put("url", "http://h5.example/v1/helper/content/content.php?id="+param);
				IntentUtils.startActivity(mContext, WebViewAdd.class,map);
			}
		}else if(handle.equals("supply")){
			map.put("url", param);
			IntentUtils.startActivity(mContext, ThingInventory.class, map);
		}else if(handle.equals("onlinetime")){//有效时间
			String babyid =""+ DeviceMessage.getInstance().getEntity_Id(mContext);
			mContext.startActivity(new Intent(mContext, Activity_Family_circle.class).putExtra("entity_id", babyid));
		}else if(handle.equals("href")||handle.equals("productList")){//所有消息
			map.put("url", param);
			IntentUtils.startActivity(mContext, WebViewAdd.class, map);
		}else if(handle.equals("mixKnowledges")){// 专业育儿顾问,随时解决你遇到的问题
			// With no type id, nothing opens here; a "detail_changed" broadcast is sent for any
			// listener to handle.
			if(TextUtils.isEmpty(param)||param.contains("undefined")){
				Intent more = new Intent();
				more.setAction("detail_changed");
				mContext.sendBroadcast(more);
			}else{
				String url = "http://h5.example/v1/helper/index.php?s=mobi&c=helper&a=list&type_id="+param;
				map.put("url", url);
				IntentUtils.startActivity(mContext, WebViewAdd.class,map);
			}
		}else if(handle.equals("hotTryout")){//新品试用
			IntentUtils.startActivity(mContext, TestReport.class);
		}else if(handle.equals("diaryRecently")){//日记
			// This overrides the defaulted title with the raw one. header carries the baby id, and
			// request code 1001 makes onActivityResult reload the page.
			map.put("title", title);
			map.put("uid", ""+DeviceMessage.getInstance().getUid(mContext));
			map.put("daily_id", param);
			map.put("babyid", header);
			map.put("gender", "0");
			map.put("type", ""+1);
			IntentUtils.startResultActivity(mContext, DailyDetail.class,1001, map);
		}else if(handle.equals("event")){// 疫苗推荐
			Intent intent = new Intent();
			intent.putExtra("title", title);
			intent.putExtra("event_id", param);
			intent.setClass(this, Activity_Event_Remind_De.class);
			startActivity(intent);

		}

	}

	/**
	 * 是否开启网络
	 *
	 * @param context
	 * @return
	 */

	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context, when there is no active network, or when the active
		// network is not available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Needs mDevice to be set. Both callers first check that the session and channel are
	 * connected. The channel is sent as a string, and the result with Video_Full_Code leads to
	 * stopVedio.
	 */
	private void intentStartVideo() {
		Intent intent = new Intent(this, Activity_Video_Full_Screen.class);
		intent.putExtra("dev_uid", mDevice.UID);
		intent.putExtra("dev_uuid", mDevice.UUID);
		intent.putExtra("dev_nickname", mDevice.NickName);
		intent.putExtra("conn_status", mDevice.Status);
		intent.putExtra("view_acc", mDevice.View_Account);
		intent.putExtra("view_pwd", mDevice.View_Password);
		intent.putExtra("camera_channel", mDevice.ChannelIndex+"");
		startActivityForResult(intent, Video_Full_Code);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕获返回键按下的事件
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // 返回上一页面
			return  true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches the user profile with uid and token. Only status code 1212 is handled; other codes
	 * and null responses leave stored data unchanged.
	 */
	private void getHttpUserData() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		new GetAsyncHttps(this, "https://api.example/v1/user/get", heads) {

			@Override
			public void getResponseHttps(HashMap<String, Object> getJson) {
				if (getJson != null) {
					if (Utils.isNotNull(getJson)) {

						HashMap<String, Object> getStatus = (HashMap<String, Object>) getJson.get("status");
						HashMap<String, Object> getUser = (HashMap<String, Object>) getStatus.get("user");
						int code = Integer.parseInt(String.valueOf(getStatus.get("code")));
						switch (code) {
						case 1212:
							if (getUser.get("province") != null && Utils.isNotNull(getUser.get("province"))) {
								String province = (String) getUser.get("province");
								DeviceMessage.getInstance().setUserProvince(Activity_baby_home.this, province);
							}
							if (getUser.get("area") != null && Utils.isNotNull(getUser.get("area"))) {
								String area = (String) getUser.get("area");
								DeviceMessage.getInstance().setUserArea(Activity_baby_home.this, area);
							}
							if (getUser.get("gender") != null && Utils.isNotNull(getUser.get("gender"))) {
								// The gender value is what gets stored through setUserAge.
								String gender = String.valueOf(getUser.get("gender"));
								if (Utils.isNotNull(gender)) {
									DeviceMessage.getInstance().setUserAge(Activity_baby_home.this, gender);
								} else {
									DeviceMessage.getInstance().setUserAge(Activity_baby_home.this, "1");
								}

							}
							if (Utils.isNotNull(getUser.get("reg_time"))) {
								int reg_time = Integer
										.parseInt(getUser.get("reg_time").toString());
								DeviceMessage.getInstance().setUserRegTime(Activity_baby_home.this, reg_time);
							}

							String imgUrl = String.valueOf(getUser.get("image"));
							if (imgUrl != null && Utils.isNotNull(imgUrl)) {
								DeviceMessage.getInstance().setUserImage(Activity_baby_home.this, imgUrl);
							}

							// String.valueOf turns a missing nickname into the text "null";
							// whether that is stored depends on Utils.isNotNull.
							String nickname = String.valueOf(getUser.get("nickname"));
							String dv_nickname = DeviceMessage.getInstance().getUserNickName(Activity_baby_home.this);
							// Stores the server nickname only when none is stored yet or when it
							// differs from the stored one.
							if (dv_nickname != null && Utils.isNotNull(nickname)) {
								if (!dv_nickname.equals(nickname)) {
									DeviceMessage.getInstance().setUserNickName(Activity_baby_home.this, nickname);

								}
							} else if (Utils.isNotNull(nickname) && dv_nickname == null) {
								DeviceMessage.getInstance().setUserNickName(Activity_baby_home.this, nickname);

							}

							break;

						}

					}

				}

			};
		}.execute();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// resumeTimers and pauseTimers act on all WebViews in the process, not only this one, so
		// they have to stay paired across onResume and onPause.
		mWebView.resumeTimers();
		BHALDApplication.killWebViewProcess(this);// 清除webview
	}
	@Override
	protected void onPause() {
		super.onPause();
		mWebView.pauseTimers();
		// When finishing, loads a blank page so the page's scripts stop before onDestroy destroys
		// the view.
		if (isFinishing()) {
			mWebView.loadUrl("about:blank");
		}
	}

	@Override
	protected void initView() {
		mWebView = mRefresWebView.getRefreshableView();
		// Pull-down reloads the page, and the spinner is hidden after a fixed 2000 ms whether or
		// not loading has finished.
		mRefresWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				if (mWebView != null) {
					mWebView.reload();
				}
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						mRefresWebView.onRefreshComplete();
					}
				}, 2000);
			}
		});
	}



	/**
	 * Request tag; getHttpResultForTag uses it to recognise the camera-credential response.
	 */
	private String[] httpTag = { "getGid"};

	private void getHttpData() {
		// Turns off the base progress dialog, because this request runs in the background while
		// the page is shown.
		setIsNeedLoadPressdialog(false);
		HashMap<String, Object> heads = new HashMap<>();
		heads.put("entity_id", DeviceMessage.getInstance().getEntity_Id(this));
		heads.put("uid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		httpResquest(httpTag[0], "https://api.example/device/v1/gateway/get_gid_by_entity_id", heads);
	}

	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// On code 200, the p2p uid, id, password and gid are saved, and startConnectCam reads them
		// straight back. Any other code clears isOpenConnect, so the check loop stops at its next
		// run.
		if (httpTag[0].equals(tag)) {
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("status");
			int code = Integer.parseInt(getStatus.get("code").toString());
			if (code == 200) {

				String gid = (String) result.get("gid");
				String p2p_uid = (String) result.get("p2p_uid");
				String p2p_id = (String) result.get("p2p_id");
				String p2p_pwd = (String) result.get("p2p_pwd");

				SharedPreferences sh = getSharedPreferences("u_camera", 0);
				SharedPreferences.Editor ed = sh.edit();
				ed.putString("u_camera_name", p2p_id);
				ed.putString("u_camera_password", p2p_pwd);
				ed.putString("u_camera_uid", p2p_uid);
				ed.putString("u_camera_gid", gid);
				ed.commit();
				startConnectCam();
				isOpenConnect = true;
				// The null check keeps more than one check loop from being queued when credentials
				// are fetched again.
				if (mCheckConnectRunnable == null) {
					mCheckConnectRunnable = new CheckConnectRunnable();
					handler.postDelayed(mCheckConnectRunnable, mTimeCheckConnect);
				}
			}else{
				isOpenConnect = false;
				LogUtils.e("获取设备信息失败!");
			}
		}
		// The base class still gets every result, including tags this class does not handle.
		super.getHttpResultForTag(tag, result);
	}

	private void startConnectCam() {
		SharedPreferences sh = getSharedPreferences("u_camera", 0);
		// mDevUID is null if credentials were never saved. The account defaults to "admin" and the
		// password to an empty string.
		mDevUID = sh.getString("u_camera_uid", null);
		String view_acc = sh.getString("u_camera_name", "admin");
		String view_pwd = sh.getString("u_camera_password", "");
		String dev_nickname = "Camera";
		int event_notification = 3;

		// A new MyCamera is built on every call, so the listener is registered on this instance,
		// and the one held before is no longer referenced here.
		mCamera = new MyCamera(dev_nickname, mDevUID, view_acc, view_pwd);
		mDevice = new DeviceInfo(0, mCamera.getUUID(), dev_nickname, mDevUID, view_acc, view_pwd, "", event_notification,
				 0, null);
		// 连接camera：未连接或未启动时重新连接并启动
		if (!mCamera.isSessionConnected() || !mCamera.isChannelConnected(mDevice.ChannelIndex)) {
			mCamera.connect(mDevice.UID);
			mCamera.start(mDevice.ChannelIndex, mDevice.View_Account, mDevice.View_Password);
		}
		LogUtils.e("AAAAAA",mDevUID+"____发送链接请求____"+mDevice.UID);
		// Registered after connect and start; every session, channel, frame and IO callback then
		// posts to handler.
		mCamera.registerIOTCListener(this);

	}




	/******************
	 * 定时检测连接状态 *
	 ******************/

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mCamera == null){
				return;
			}
			Bundle bundle = msg.getData();
			// Session messages carry no "avChannel", so getInt returns 0 for them.
			mSelectedChannel = bundle.getInt("avChannel");
			String dev_uid = bundle.getString("dev_uid");
			// The loading dialog is dismissed on any message, including failures, unless the
			// activity is finishing.
			if(!isFinishing()){
				if(dialog!=null){
					dialog.dismiss();
				}
			}
			switch (msg.what) {
				case 1: // CONNECTION_STATE_CONNECTING
					staus_connect = false;
					LogUtils.e(dev_uid + "__CONNECTION_STATE_CONNECTING----------0");

					break;
				case 2: // CONNECTION_STATE_CONNECTED
					staus_connect = true;
					if(isStartVideo){
						isStartVideo = false;
						if (mCamera.isSessionConnected() && mCamera.isChannelConnected(mDevice.ChannelIndex)) {
							intentStartVideo();
						}else{
							GToast.show(Activity_baby_home.this,R.string.connect_timeout);
						}
					}
					LogUtils.e(dev_uid + "__CONNECTION_STATE_CONNECTED----------1");

					break;
				case 3: // CONNECTION_STATE_DISCONNECTED
					staus_connect = false;
					if(isStartVideo){
						isStartVideo = false;
						GToast.show(Activity_baby_home.this,R.string.connect_timeout);
					}
					LogUtils.e(dev_uid + "__CONNECTION_STATE_DISCONNECTED----------0");
					break;
				case 4: // CONNECTION_STATE_UNKNOWN_DEVICE
					staus_connect = false;
					if(isStartVideo){
						isStartVideo = false;
						GToast.show(Activity_baby_home.this,R.string.connect_timeout);
					}
					LogUtils.e(dev_uid + "__CONNECTION_STATE_UNKNOWN_DEVICE----------0");
					break;
				case 5: // CONNECTION_STATE_WRONG_PASSWORD
					staus_connect = false;
					if(isStartVideo){
						isStartVideo = false;
						GToast.show(Activity_baby_home.this,R.string.connect_timeout);
					}
					LogUtils.e(dev_uid + "__CONNECTION_STATE_WRONG_PASSWORD----------0");

					break;
				case 6: // CONNECTION_STATE_TIMEOUT
					staus_connect = false;
					if(isStartVideo){
						isStartVideo = false;
						GToast.show(Activity_baby_home.this,R.string.connect_timeout);
					}
					// On timeout the session is torn down and rebuilt on the channel from the
					// message, using the stored UID and credentials.
					if(mCamera!=null){
						mCamera.stop(mSelectedChannel);
						mCamera.disconnect();
						mCamera.connect(mDevUID);
						mCamera.start(mSelectedChannel, mDevice.View_Account, mDevice.View_Password);
					}
					LogUtils.e(dev_uid + "__CONNECTION_STATE_TIMEOUT----------0");
					break;
				case 8: // CONNECTION_STATE_CONNECT_FAILED
					staus_connect = false;
					if(isStartVideo){
						isStartVideo = false;
						GToast.show(Activity_baby_home.this,R.string.connect_timeout);
					}
					LogUtils.e(dev_uid + "__CONNECTION_STATE_CONNECT_FAILED----------0");
					break;
				// Posted by receiveFrameInfo; stream statistics mean frames are flowing, so it
				// counts as connected.
				case STS_CHANGE_CHANNEL_STREAMINFO:
					staus_connect = true;
					if(isStartVideo){
						isStartVideo = false;
						if (mCamera.isSessionConnected() && mCamera.isChannelConnected(mDevice.ChannelIndex)) {
							intentStartVideo();
						}else{
							GToast.show(Activity_baby_home.this,R.string.connect_timeout);
						}
					}
					LogUtils.e(dev_uid + "__STS_CHANGE_CHANNEL_STREAMINFO----------1");
					break;
			// An IO control type that arrives through receiveIOCtrlData; a pending video request
			// ends with the timeout toast.
			case 809: // IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP
				if(isStartVideo){
					isStartVideo = false;
					GToast.show(Activity_baby_home.this,R.string.connect_timeout);
				}
				LogUtils.e(dev_uid + "__IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP");
				break;

			}
		}
	};

	public static final int Video_Full_Code = 1412;
	/**
	 * 10 * 1000 ms, so the check loop runs every ten seconds.
	 */
	private final int mTimeCheckConnect = 10*1000;
	/**
	 * Gates the check loop's re-posting. Broadcasts set it, and so do credential results.
	 */
	boolean isOpenConnect = true;

	@Override
	public void receiveSessionInfo(com.tutk.IOTC.Camera camera, int resultCode) {
		LogUtils.e("receiveSessionInfo");
		if(handler != null){
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", ((MyCamera) camera).getUID());
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(com.tutk.IOTC.Camera camera, int avChannel, int resultCode) {
		LogUtils.e("receiveChannelInfo----"+avChannel);
		Bundle bundle = new Bundle();
		bundle.putInt("avChannel", avChannel);
		bundle.putString("dev_uid", ((MyCamera) camera).getUID());
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	/**
	 * Set true only here, so only the first frame received by this activity calls stopVedio.
	 */
	boolean isOpenSpeaking = true;
	@Override
	public void receiveFrameData(com.tutk.IOTC.Camera camera, int avChannel, Bitmap bmp) {
		LogUtils.e("baby_home-------receiveFrameData---------");
		if (isOpenSpeaking) {
			isOpenSpeaking = false;
			// Stops the preview, speaking and listening on the channel but keeps the session, so a
			// later video request finds it connected.
			stopVedio();
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(com.tutk.IOTC.Camera camera, int avChannel, byte[] buf, int length, int size, byte[] infoData, boolean frameInfoLength, int i) {

	}

	@Override
	public void receiveFrameInfo(com.tutk.IOTC.Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

		LogUtils.e("receiveFrameInfo");
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", ((MyCamera) camera).getUID());
		bundle.putInt("avChannel", avChannel);
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveIOCtrlData(com.tutk.IOTC.Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		LogUtils.e("receiveIOCtrlData----avChannel:"+avChannel);
		Bundle bundle = new Bundle();
		bundle.putInt("avChannel", avChannel);
		bundle.putString("dev_uid", ((MyCamera) camera).getUID());
		bundle.putByteArray("data", data);
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 实时检查摄像头是否还连接着
	 */
	private CheckConnectRunnable mCheckConnectRunnable = null;
	/**
	 * Reconnects if either the session or the channel is down, then posts itself again after
	 * mTimeCheckConnect. It stops when the activity is finishing or isOpenConnect is false. It
	 * needs mCamera and mDevice to be set, which getHttpResultForTag does before first posting it.
	 */
	class CheckConnectRunnable implements Runnable {

		@Override
		public void run() {
			if (!mCamera.isSessionConnected() || !mCamera.isChannelConnected(mDevice.ChannelIndex)) {
				mCamera.connect(mDevice.UID);
				mCamera.start(mDevice.ChannelIndex, mDevice.View_Account, mDevice.View_Password);
				LogUtils.e("-------CheckConnectRunnable-------mDevice.UID:"+mDevice.UID+"___"+mCamera.isSessionConnected()+"____"+mCamera.isChannelConnected(mDevice.ChannelIndex));
			}
			if ((mCheckConnectRunnable != null && !isFinishing()) && isOpenConnect) {
				handler.postDelayed(mCheckConnectRunnable, mTimeCheckConnect);
			}
		}
	}

	private static final String Tag = "Activity_baby_home";
	/** 返回摄像头连接请求结果 */
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	boolean staus_connect = false;


	/**
	 * Listens for the five actions that onReceive handles; the matching unregister is in
	 * onDestroy.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.ixtetro.display.video.broadcast.activity");
		myIntentFilter.addAction("com.ixtetro.display.video.broadcast.nplayactivity");
		myIntentFilter.addAction("com.ixtetro.display.video.broadcast.playactivity");
		myIntentFilter.addAction("com.bbc.family.update.view.action");
		myIntentFilter.addAction("ixtetro.qiwo.com.babycare.action.binddevice");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// The receiver is removed first, so no broadcast can restart the link. The WebView is then
		// destroyed and the camera released.
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		mWebView.destroy();
		stopConnect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.e("onActivityResult:"+requestCode+"____"+resultCode);
		// Returning from full-screen video stops the preview but keeps the link; returning from a
		// diary (request 1001) reloads the page.
		if(requestCode == Video_Full_Code){
			LogUtils.e("看完视频回了Video_Full_Code:"+Video_Full_Code);
			stopVedio();
		}else if(requestCode == 1001){
			mWebView.reload();
		}
	}

	/**
	 * 停止播放
	 */
	private void stopVedio() {
		if (mCamera != null) {
			LogUtils.e("--------停止播放视频---------"+mDevice.ChannelIndex);
			mCamera.stopSpeaking(mDevice.ChannelIndex);
			mCamera.stopListening(mDevice.ChannelIndex);
			mCamera.stopShow(mDevice.ChannelIndex);
		}
	}

	/**
	 * 停止连接
	 */
	private void stopConnect() {
		// Full teardown in order: media streams, then the channel, the session, and finally the
		// listener, so no more callbacks reach handler.
		if (mCamera != null) {
			LogUtils.e("--------stopConnect停止连接---------"+mDevice.ChannelIndex);
			mCamera.stopSpeaking(mDevice.ChannelIndex);
			mCamera.stopListening(mDevice.ChannelIndex);
			mCamera.stopShow(mDevice.ChannelIndex);
			mCamera.stop(mDevice.ChannelIndex);
			mCamera.disconnect();
			mCamera.unregisterIOTCListener(this);
		}
	}
}
