package ixtetro.qiwo.com.babycare.ixtetro.kk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: null checks, sizes, times, images, web pages, network and
 * screen brightness.
 */
@SuppressLint("SimpleDateFormat")
public class Utils {

	/** Name under which the web pages reach the native side (window.android.xxx()). */
	public static final String JS_INTERFACE_NAME = "android";

	/** Request code CreateTestReport is started with from a web page; it answers 102 when saved. */
	public static final int REQUEST_CREATE_TEST_REPORT = 101;
	/** Named, not imported, so this utility class does not depend on the screens. */
	private static final String CREATE_TEST_REPORT = "ixtetro.qiwo.com.babycare.ixtetro.kk.activity.CreateTestReport";

	/**
	 * Matches an optional "+86", then 1, a digit 3 to 9 and nine more digits, 11 digits in all.
	 * "13800000000" matches; "12800000000" does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^(\\+86)?1[3-9]\\d{9}$");
	private static final Pattern HTTP_URL = Pattern.compile("^https?://[^\\s/$.?#].[^\\s]*$", Pattern.CASE_INSENSITIVE);

	/**
	 * False for null, a blank String, an empty Map, Collection or array; true otherwise.
	 */
	public static boolean isNotNull(Object obj) {
		if (obj == null) {
			return false;
		}
		// A string of spaces counts as empty, so every caller treats " " like null.
		if (obj instanceof CharSequence) {
			return obj.toString().trim().length() > 0;
		}
		if (obj instanceof Map) {
			return !((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof Collection) {
			return !((Collection<?>) obj).isEmpty();
		}
		// Reflection also covers primitive arrays, so an empty int[] is false.
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) > 0;
		}
		// Every other object counts as present, including 0 and Boolean.FALSE.
		return true;
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(int dp, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and gives 5.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Formats a time in ms with a SimpleDateFormat pattern, e.g. stampOrTime(0, "yyyy") gives
	 * "1970" in UTC.
	 */
	public static String stampOrTime(long ms, String pattern) {
		// A new formatter is made per call, since SimpleDateFormat is not thread-safe. The
		// device's time zone and locale apply.
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/**
	 * A time span in ms as the largest whole unit: "5秒", "3分钟", "2小时", "4天", "1个月", "2年"
	 * (callers add the "ago" wording). Spans under a second give "1秒".
	 */
	public static String formatTime(Context context, long ms) {
		// Division rounds down at each step, so 90 minutes gives "1小时". Zero or negative spans
		// give "1秒".
		long seconds = Math.max(1, ms / 1000);
		if (seconds < 60) {
			return seconds + "秒";
		}
		long minutes = seconds / 60;
		if (minutes < 60) {
			return minutes + "分钟";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时";
		}
		long days = hours / 24;
		if (days < 30) {
			return days + "天";
		}
		// Months count as 30 days and years as 365, so 364 days gives "12个月" and 365 gives "1年".
		if (days < 365) {
			return (days / 30) + "个月";
		}
		return (days / 365) + "年";
	}

	/**
	 * Like formatTime for spans from one second up to 30 days; gives "0" for any other span (not
	 * positive, or so old that callers show the date instead).
	 */
	public static String formatTime2(Context context, long ms) {
		// 30 days is 2,592,000,000 ms, which is beyond int, hence 30L.
		if (ms < 1000 || ms >= 30L * 24 * 60 * 60 * 1000) {
			return "0";
		}
		return formatTime(context, ms);
	}

	/**
	 * Age text from years, months and days, leaving out parts that are 0 or not numbers, e.g.
	 * ("1","2","0") gives "1岁2个月"; a newborn gives "0天".
	 */
	public static String getBodyAge(Context context, String years, String months, String days) {
		// toInt gives 0 for null or non-numbers. Those parts, and negative ones, are dropped
		// instead of throwing.
		int y = toInt(years), m = toInt(months), d = toInt(days);
		StringBuilder sb = new StringBuilder();
		if (y > 0)
			sb.append(y).append("岁");
		if (m > 0)
			sb.append(m).append("个月");
		if (d > 0)
			sb.append(d).append("天");
		if (sb.length() == 0)
			sb.append("0天");
		return sb.toString();
	}

	private static int toInt(String s) {
		try {
			// Catches the NullPointerException from a null s as well as a NumberFormatException.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The row view showing data position pos (header rows are skipped). When that row is scrolled
	 * away, a detached row built by the adapter is returned, so the result is never null while the
	 * list has that position.
	 */
	public static View getItemView(ListView listView, int pos) {
		// Example: with 1 header and first visible position 5, pos 7 is child 7 + 1 − 5 = 3.
		int index = pos + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
		if (index >= 0 && index < listView.getChildCount()) {
			return listView.getChildAt(index);
		}
		ListAdapter adapter = listView.getAdapter();
		// The adapter from getAdapter includes the headers when there are any, so the header count
		// is added here too. Changes to this fresh row do not appear on screen.
		return adapter.getView(pos + listView.getHeaderViewsCount(), null, listView);
	}

	/** A mainland mobile number, with or without "+86". */
	public static boolean isMobilePhone(String phone) {
		// Spaces are removed first, so "138 0000 0000" matches.
		return phone != null && MOBILE.matcher(phone.replace(" ", "")).matches();
	}

	public static boolean isHttpUrl(String url) {
		return url != null && HTTP_URL.matcher(url.trim()).matches();
	}

	/** The app's versionCode, 0 when unknown. */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a connected Wi-Fi network that is the active one counts. Mobile data or no network
		// give false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isAutoBrightness(ContentResolver resolver) {
		try {
			// Reads the system-wide setting, not this window's brightness.
			return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
					== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			return false;
		}
	}

	/**
	 * Turns automatic brightness off for this window, so setBrightness takes effect.
	 */
	public static void stopAutoBrightness(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Sets this window's brightness, 0..255 (255 = full).
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Clamping to 1..255 keeps the value in 0..1 and above 0. For example, 128 gives about
		// 0.50.
		lp.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Writes the bitmap as JPEG (quality 100) to path, creating the folder.
	 */
	public static boolean saveMyBitmap(Context context, Bitmap bitmap, String path) {
		if (bitmap == null || path == null)
			return false;
		// The file exists before encoding, so a failed encode leaves an empty or partial file at
		// path.
		File file = createSDFileImage(path);
		if (file == null)
			return false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress reports a failed encode by returning false, and that result is returned.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates the file (and its folder) if missing.
	 * 
	 * @return the file, or null when it cannot be created
	 */
	public static File createSDFileImage(String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		try {
			// An existing file is returned as it is, and its contents are then overwritten by the
			// caller.
			if (!file.exists())
				file.createNewFile();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---- images: http(s), file:// or a plain local path ----

	private static String toImageUri(String uri) {
		if (uri == null)
			return null;
		uri = uri.trim();
		if (uri.startsWith("/"))
			return "file://" + uri;
		return uri;
	}

	private static ImageLoader imageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// The loader is set up on first use, on the application context, so no screen is kept
		// alive by it.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	public static void setImageData(String uri, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		// There is no error image here, so a failed load leaves whatever the view already showed.
		imageLoader(imageView.getContext()).displayImage(toImageUri(uri), imageView, options);
	}

	public static void setImageData(String uri, ImageView imageView, int errorRes) {
		imageLoader(imageView.getContext()).displayImage(toImageUri(uri), imageView, options(errorRes));
	}

	/**
	 * Loads the image decoded at about width x height px.
	 */
	public static void setImageData(String uri, ImageView imageView, int errorRes, int width, int height) {
		// ImageSize sets the decode target, so a large photo is not decoded at full size.
		imageLoader(imageView.getContext()).displayImage(toImageUri(uri), new ImageViewAware(imageView),
				options(errorRes), new ImageSize(width, height), null, null);
	}

	private static DisplayImageOptions options(int errorRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(errorRes).showImageForEmptyUri(errorRes)
				.showImageOnFail(errorRes).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Loads the image cropped to a circle (avatars); defRes shows while loading and on failure.
	 */
	public static void setImageRoundData(String uri, ImageView imageView, int defRes) {
		// isEmpty covers null and "", and the trim check covers blank strings. Neither reaches
		// Picasso.
		if (TextUtils.isEmpty(uri) || uri.trim().length() == 0) {
			imageView.setImageResource(defRes);
			return;
		}
		RequestCreator request = Picasso.with(imageView.getContext()).load(toImageUri(uri)).transform(new CircleTransform());
		// 0 means no placeholder, since Picasso rejects a 0 resource id.
		if (defRes != 0) {
			request.placeholder(defRes).error(defRes);
		}
		request.into(imageView);
	}

	// ---- web pages ----

	/**
	 * Sets the web view up (JavaScript, DOM storage, links open in place) and loads url.
	 * js is the object the page reaches as window.android: a screen passes itself when it has
	 * its own @JavascriptInterface methods; otherwise (0, or a gateway id) the page gets the
	 * default WebBridge, through which the try-out pages open the test report editor.
	 * 
	 * @param client a WebViewClient to use instead of the default, or null
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	public static void getWebViewSetting(Context context, WebView webView, String url, WebViewClient client, Object js) {
		if (webView == null)
			return;
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// The default client keeps every followed link inside this web view.
		webView.setWebViewClient(client != null ? client : new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		// Any other object is used as it is. The page reaches only its @JavascriptInterface
		// methods.
		if (js == null || js instanceof Number) {
			webView.addJavascriptInterface(new WebBridge(context), JS_INTERFACE_NAME);
		} else {
			webView.addJavascriptInterface(js, JS_INTERFACE_NAME);
		}
		if (url != null)
			webView.loadUrl(url);
	}

	/**
	 * What a page loaded without its own bridge can ask of the app.
	 */
	public static class WebBridge {
		private final Context mContext;

		public WebBridge(Context context) {
			mContext = context;
		}

		/**
		 * Opens the test report editor: type "0" writes a new report for tryOutDetailId, "1" edits
		 * reportId. The opening screen gets resultCode 102 when the report was saved.
		 */
		@JavascriptInterface
		public void createReport(String type, String productId, String tryOutId, String tryOutDetailId, String reportId) {
			Intent intent = new Intent();
			// The class is named as a string, so a wrong name fails only when the editor is
			// started.
			intent.setClassName(mContext, CREATE_TEST_REPORT);
			// Any type other than "1", including null, is sent as "0" and opens a new report.
			intent.putExtra("type", "1".equals(type) ? "1" : "0");
			intent.putExtra("productId", productId);
			intent.putExtra("tryOutId", tryOutId);
			intent.putExtra("tryOutDetailId", tryOutDetailId);
			intent.putExtra("reportId", reportId);
			// Only an Activity context receives the 102 result. Any other context starts the
			// editor in a new task with no result.
			if (mContext instanceof Activity) {
				((Activity) mContext).startActivityForResult(intent, REQUEST_CREATE_TEST_REPORT);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}
	}
}
