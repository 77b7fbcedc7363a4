/*
 * Settings "about" screen that shows the installed version, links to the product, about and
 * feedback pages, and runs an in-app update. Tapping the version row sends a check request tagged
 * "updata_apk". getHttpResultForTag reads the reply, records in DeviceMessage whether an update
 * exists (this also drives the red dot the next time addwidget runs) and, when one exists, asks
 * the user before downloading. The download runs on a worker thread behind a progress dialog and
 * can be stopped through the shared interceptFlag. The APK is installed only if its package name
 * and signatures equal the installed app's.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

/*
 * 关于我们
 */
public class Activity_About_Us_Setting extends BaseActivity implements  View.OnClickListener {
	
	private static final String Tag = "Activity_About_Us_Setting";
	
	private FrameLayout btn_version_updating,btn_product_introduction,btn_about_us,btn_feedback;
	/**
	 * Handler message codes: NOW_IS_NEW hides the wait view and shows an up-to-date toast, and
	 * DISMISS hides the whole overlay frame.
	 */
	public static final int NOW_IS_NEW = 0X0001;
	public static final int DISMISS = 0X0002;
	
	private ImageView back;
	private TextView textView_version;
	private TextView textView_now;
	private ImageView imageView_wait;
	private ImageView imageView_red;

	private FrameLayout frameLayout_wait;
	private LinearLayout relativeLayout_wait;
	private AnimationDrawable animationDrawable;
	
	@InjectView(R.id.tv_app_version_name) TextView tv_app_version_name;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOW_IS_NEW:
				System.out.println("*******4");
				versionWait_ViewDismiss();
				GToast.show(Activity_About_Us_Setting.this, R.string.now_version);
				break;

			case DISMISS:
				// This runs 3 s after versionWait_ViewDismiss, and the animation is stopped again
				// in case versionWait_ViewShow restarted it in the meantime.
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
					System.out.println("stop");
				}
				frameLayout_wait.setVisibility(View.GONE);
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Tag", Tag);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us_setting);
		
		addwidget();
	}
	
	public void addwidget() {
		btn_version_updating = (FrameLayout) this.findViewById(R.id.btn_version_updating);
		btn_product_introduction = (FrameLayout) this.findViewById(R.id.btn_product_introduction);
		btn_about_us = (FrameLayout) this.findViewById(R.id.btn_about_us);
		btn_feedback = (FrameLayout) this.findViewById(R.id.btn_feedback);
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity_About_Us_Setting.this.finish();
			}
		});
		btn_version_updating.setOnClickListener(this);
		btn_product_introduction.setOnClickListener(this);
		btn_about_us.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		
		relativeLayout_wait = (LinearLayout) findViewById(R.id.relativeLayout_wait);
		frameLayout_wait = (FrameLayout) findViewById(R.id.frameLayout_wait);
		imageView_wait = (ImageView) findViewById(R.id.imageView_wait);
		// versionWait_ViewShow and versionWait_ViewDismiss start and stop this same
		// AnimationDrawable instance, which is set as the wait image's background.
		animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.loading);
		imageView_wait.setBackgroundDrawable(animationDrawable);
		
		textView_version = (TextView) findViewById(R.id.textView_version);/*当前版本号*/
		// Shown only if the package lookup throws; otherwise the installed versionName is
		// formatted into R.string.app_version_name.
		String versionName= "1.2.1";
		try {
			versionName = getString(R.string.app_version_name, getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		textView_version.setText(versionName);
		tv_app_version_name.setText(versionName);
		textView_now = (TextView) findViewById(R.id.textView_now);/*检测当前版本是否是最新版本*/
		imageView_red = (ImageView) findViewById(R.id.imageView_red);/*版本更新红点*/
		// Reads the flag that getHttpResultForTag stores, so the red dot reflects the result of
		// the last completed check.
		boolean bool = DeviceMessage.getInstance().getUpdata_Version(getApplicationContext());
		if (bool) {
			imageView_red.setVisibility(View.VISIBLE);
		}else {
			imageView_red.setVisibility(View.GONE);
			
		}
	}
	
	private void versionWait_ViewShow(){
		
		if (!frameLayout_wait.isShown()) {
			frameLayout_wait.setVisibility(View.VISIBLE);
		}
		relativeLayout_wait.setVisibility(View.VISIBLE);
		// start is reached only while the animation is idle.
		if (!animationDrawable.isRunning()) {
			animationDrawable.stop();
			animationDrawable.start();
			System.out.println("start");
		}
	}
	
	private void versionWait_ViewDismiss() {
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			System.out.println("stop");
		}
		relativeLayout_wait.setVisibility(View.GONE);
		// Hiding happens in two steps: the inner layout disappears now, and the outer frame 3000
		// ms later through DISMISS.
		handler.sendEmptyMessageDelayed(DISMISS, 3000);
	}

	@Override
	protected void onDestroy() {
		versionWait_ViewDismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_version_updating:
			getUpdataApk();
			
			
			
			break;
		case R.id.btn_product_introduction:
			Intent acty_product_introduction = new Intent(Activity_About_Us_Setting.this, Activity_About_Us_Setting_Product.class);
			startActivity(acty_product_introduction);
			break;
		case R.id.btn_about_us:
			Intent acty_about_us = new Intent(Activity_About_Us_Setting.this, Activity_About_Us_Setting_About_Us.class);
			startActivity(acty_about_us);
			break;
		case R.id.btn_feedback:
			Intent acty_feedback = new Intent(Activity_About_Us_Setting.this, Activity_About_Us_Setting_Feedback.class);
			startActivity(acty_feedback);
			break;

		default:
			break;
		}
	}
	@Override
	protected void initView() {
		
	}
	/**
	 * 检测更新
	 */
	private String[] httpTag={"updata_apk"};
	
	private void getUpdataApk(){
		HashMap<String, Object> heads=new HashMap<String, Object>();
		// The request carries the installed versionCode (0 if unreadable) and plat=2;
		// getHttpResultForTag matches its reply by the same httpTag[0] string.
		httpResquest(0, httpTag[0], "http://update.example/v1/vesion/check_vesion?version="+getCodeCode()+"&plat="+"2", heads);
	}
	
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		if(httpTag[0].equals(tag)){
			// Only status code 200 is handled. Other codes, or a missing data map, leave the
			// stored flag unchanged and show nothing.
			int code=Integer.parseInt(((HashMap<String, Object>)result.get("status")).get("code").toString());
			if(code==200){
				HashMap<String, Object>getData=(HashMap<String, Object>)result.get("data");
				if(getData!=null&&Utils.isNotNull(getData)){
					// Per the existing note, 1 means an upgrade; any other value counts as up to
					// date.
					int versionNo=Integer.parseInt(getData.get("new_version").toString());//0, 不需要升级，1需要升级
					if(versionNo==1){
						DeviceMessage.getInstance().setUpdata_Version(this,true);
						final String downUrl=getData.get("download").toString();
						if(Utils.isNotNull(downUrl)){
							setDialogApk(downUrl);//下载apk
						}
					}else{
						DeviceMessage.getInstance().setUpdata_Version(this,false);
						GToast.show(this, R.string.setting_updata_item_1);
					}
				}
			}
		}
		super.getHttpResultForTag(tag, result);
	}
	/**弹出下载apk选项框*/
	private void setDialogApk(final String downLoadUrl){
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(getString(R.string.setting_updata_item_2));
		builer.setMessage(getString(R.string.setting_updata_item_3));
		builer.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reset before each download so a cancel from an earlier download does not stop
				// this one at its first chunk.
				interceptFlag = false;
				downLoadApk(downLoadUrl);
			}
		});
		builer.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	
	private int getCodeCode(){
		int code=0;
		try {
			code = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
		} catch (Exception e) {
			// Any failure yields 0, which is then sent as the version.
			e.getMessage();
		}
		return code;
	}
	/**
	 * The progress dialog's cancel listener sets this on the UI thread, and the download thread
	 * reads it between chunks.
	 */
	private boolean interceptFlag=false;
	
	private void  downLoadApk(final String url){
		final ProgressDialog pd;	//进度条对话框
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				interceptFlag = true;
			}
		});
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(getString(R.string.setting_updata_item_4));
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(url, pd);
					sleep(2000);
					// A null file means the download was cancelled or external storage was not
					// mounted, so nothing is installed.
					if (file != null) {
						if (hasSameSignature(file)) {
							IntentUtils.installApk(Activity_About_Us_Setting.this, file);
						} else {
							// An APK whose package or signatures differ is removed rather than
							// installed.
							file.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is reached after success, failure or an exception, so the dialog closes in
				// every case.
				pd.dismiss(); //结束掉进度条对话框
			}
		}.start();
	}
	/**校验下载的apk与当前应用包名及签名一致*/
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Archives that cannot be parsed or carry no signatures are rejected before any
			// comparison.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order. Any exception from the
			// package manager also yields false.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// The file name is the text after the last '/', so ".../files/app.apk" gives "app.apk". A
		// path with no '/' is used whole, because lastIndexOf returns -1.
		String apkName = path.substring(path.lastIndexOf("/") + 1);
		//如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			//获取到文件的大小 
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), apkName);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[4096];
			int len;
			int total=0;
			// Reads in 4096-byte chunks and keeps a running byte total; after chunks of 4096, 4096
			// and 1200 bytes, the progress is 9392.
			while ((len = bis.read(buffer)) != -1) {
				// Checked once per chunk, so a cancel takes effect at the next read and the method
				// returns null, which leaves nothing to install.
				if(interceptFlag){
					return null;
				}
				fos.write(buffer, 0, len);
				total += len;
				//获取当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		}
		else{
			return null;
		}
	}
}
