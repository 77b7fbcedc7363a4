/*
 * Sets up process-wide services when the application starts and keeps static state that screens
 * share. onCreate stores the application in the static context, initializes the Universal Image
 * Loader singleton and registers this object as the CrashHandler's listener. Online-time tracking
 * runs through the static startOnlineTime and lastOnlineBabyId. uploadUserOnlineTime sends the
 * previous session on a thread and restarts the clock, and startUploadServiceAtBackground passes
 * the same pair to UploadUserOnlineService. Screens add themselves to static activity lists so the
 * destruction methods can later finish them as a group.
 */
package ixtetro.qiwo.com.babycare.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import ixtetro.qiwo.com.babycare.Thread.UploadOnline_Thread;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BHALDApplication extends Application implements CrashListener {
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The null check keeps the first assigned context. uploadUserOnlineTime and
		// startUploadServiceAtBackground read this static field, so it must be set before they
		// run.
		if (context == null) {
			context = this;
		}

		setAddImage();
		crash();
	}
	
	/***app崩溃日志重定向***/
	private void crash() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// onCrashReceiver below is the callback registered here, and its body is empty.
		crashHandler.setCrashListener(this);
	}
	
	public void onCrashReceiver() {
		
	}
	
	/**
	 * killWebViewProcess compares running process names to this with equals, so it must match the
	 * process name exactly.
	 */
	public static final String WEB_PROCESS_NAME = "ixtetro.qiwo.com.babycare.ixtetro:product";
	
	public static Context context = null;
	
	/**
	 * Wall-clock millis when the current online session began; it is 0 until uploadUserOnlineTime
	 * first runs.
	 */
	public static long startOnlineTime = 0;
	
	/**
	 * Entity id sent together with startOnlineTime; it holds this literal until
	 * uploadUserOnlineTime replaces it with DeviceMessage's value.
	 */
	public static String lastOnlineBabyId = "123509";
	
	public static boolean finishUploaded = true;
	
	/**
	 * 上传用户在线时间
	 * @param startTime  开始时间
	 * @param babyid  baby_id
	 */
	public static void uploadUserOnlineTime(long startTime,String babyid){
		// babyid must be a decimal integer string, because Integer.valueOf throws
		// NumberFormatException otherwise, before any thread starts or any static field changes.
		UploadOnline_Thread onlineThread = new UploadOnline_Thread(startTime,Integer.valueOf(babyid));
		// As a daemon, the upload thread does not keep the runtime from exiting.
		onlineThread.setDaemon(true);
		onlineThread.setName("UploadUserOnlineThread");
		onlineThread.start();
		// The thread already holds the old start time and id, so resetting these fields right
		// after it starts begins the next session; startUploadServiceAtBackground later sends
		// them.
		startOnlineTime = System.currentTimeMillis();
		lastOnlineBabyId = DeviceMessage.getInstance().getEntity_Id(context);
	}

	/**
	 * 启动后台服务发送上次在线时间和“当前baby_id”
	 */
	public static void startUploadServiceAtBackground(){
		// Before onCreate has set context, the call sends nothing.
		if (context!= null){
			Intent intent = new Intent();
			intent.setClass(context, UploadUserOnlineService.class);
			intent.putExtra("startTime",startOnlineTime);
			intent.putExtra("babyid", lastOnlineBabyId);
			context.startService(intent);
		}
	}

	/**
	 * 在首页杀死Product进程
	 * @param context
	 */
	public static void killWebViewProcess(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			// Only the first process with this exact name is killed; the loop stops there.
			if (appProcess.processName.equals(WEB_PROCESS_NAME)) {
				int pid = appProcess.pid;
				android.os.Process.killProcess(pid);
				break;
			}
		}

	}
	/**
	 * 加载网络图片工具
	 */
	@SuppressWarnings("deprecation")
	private void setAddImage() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1).tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).writeDebugLogs().build();

		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "imageloader/Cache");

		// This configuration is the one passed to ImageLoader.init: 3 loader threads below normal
		// priority, a LIFO queue so the latest request loads first, and a 5 MB LRU memory cache (5
		// * 1024 * 1024 = 5,242,880 bytes). It also stores MD5-named files under imageloader/Cache
		// and downloads with a 5 s connect and 30 s read timeout.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.memoryCacheExtraOptions(480, 800) 
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
		.memoryCacheSize(5 * 1024 * 1024)
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.discCacheFileCount(100) 
		.discCache(new UnlimitedDiskCache(cacheDir))
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) 
		.writeDebugLogs()
		.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * The three lists are created lazily on first add, so the destruction methods treat null the
	 * same as empty.
	 */
	private static List<Activity> activitylist = null;

	private static List<Activity> bindingactivitylist = null;
	private static List<Activity> cityactivitylist = null;
	private static Activity MainActivity;

	/**
	 * </br> 功能详述：保存当前Acty到ActivityList中
	 * 
	 * @param mActivity
	 */
	public static void addActivity(Activity mActivity) {
		if (activitylist == null)
			activitylist = new ArrayList<Activity>();
		activitylist.add(mActivity);
	}

	public static void addBindingActivity(Activity mActivity) {
		if (bindingactivitylist == null)
			bindingactivitylist = new ArrayList<Activity>();
		bindingactivitylist.add(mActivity);
	}

	public static void addCityActivity(Activity mActivity) {
		if (cityactivitylist == null)
			cityactivitylist = new ArrayList<Activity>();
		cityactivitylist.add(mActivity);
	}

	public static void destructionCityActivity() {
		if (cityactivitylist == null || cityactivitylist.size() <= 0) {
			return;
		}

		// Finishes each registered city screen in insertion order.
		for (int i = 0; i < cityactivitylist.size(); i++) {
			cityactivitylist.get(i).finish();
		}

	}

	public static void destructionbindingActivity() {
		if (bindingactivitylist == null || bindingactivitylist.size() <= 0) {
			return;
		}

		for (int i = 0; i < bindingactivitylist.size(); i++) {
			bindingactivitylist.get(i).finish();
		}
	}

	/**
	 * </br> 功能详述：销毁所有的Activity
	 */
	public static void destructionActivity() {
		if (activitylist == null || activitylist.size() <= 0) {
			return;
		}

		for (int i = 0; i < activitylist.size(); i++) {
			activitylist.get(i).finish();
		}
	}

	/**
	 * </br> 功能详述：按Activity名称从列表中移除对应的Acty
	 * 
	 * @param mActivity
	 */
	public static void destructionActivity(Activity mActivity) {
		if (activitylist == null || activitylist.size() <= 0) {
			return;
		}

		// Matches by simple class name, so any registered instance of the same class counts, and
		// only the first match is removed. The break right after remove is required, because
		// continuing a for-each over an ArrayList after changing it throws
		// ConcurrentModificationException.
		for (Activity activity : activitylist) {
			if (activity.getClass().getSimpleName()
					.equals(mActivity.getClass().getSimpleName())) {
				activitylist.remove(activity);
				break;
			}
		}
	}

	/**
	 * </br> 功能详述：从列表中移除第一个与mActivity名称不同的Activity
	 * 
	 * @param mActivity
	 */
	public static void destructionMyActivity(Activity mActivity) {
		if (activitylist == null || activitylist.size() <= 0) {
			return;
		}

		// Removes the first entry whose class name differs from mActivity's. For example, with the
		// list [Login, Home, Setting] and mActivity a Home, Login is removed. The break after
		// remove avoids ConcurrentModificationException.
		for (Activity activity : activitylist) {
			if (!activity.getClass().getSimpleName()
					.equals(mActivity.getClass().getSimpleName())) {
				activitylist.remove(activity);
				break;
			}
		}
	}

	/**
	 * </br> 功能详述：保存首页
	 * 
	 * @param mActivity
	 */
	public static void addMainActivity(Activity mActivity) {
		// Only one main screen is kept, and each call replaces the previous reference.
		MainActivity = mActivity;
	}

	public static void destructionMainActivity() {
		if (MainActivity != null) {
			MainActivity.finish();
		}
		// 停止图片加载
		ImageLoader.getInstance().stop();
		// Besides stopping loads, both the memory and disk caches are emptied, so images shown
		// after this are downloaded again.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

}
