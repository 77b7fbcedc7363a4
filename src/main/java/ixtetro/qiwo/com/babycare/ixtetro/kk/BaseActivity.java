/*
 * Base for screens that send JSON requests through a lazily built Volley queue and receive replies
 * as parsed maps. setContentView inflates the layout, fills the subclass's @InjectView fields by
 * reflection, then calls initView, so those fields are ready there. A request shows one shared
 * loading dialog, caches the raw reply under its tag, checks it for an expired-login code and
 * passes it to getHttpResultForTag. A failure sets an error code, may show a toast and calls
 * httpError. Both callbacks dismiss the dialog by default, and onDestroy cancels every pending
 * request and stops the queue.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cyrorel.custom.library.weight.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Login;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;

/**
 * 基类: 注入@InjectView控件, 网络请求(Volley)及其加载框、错误提示、登录过期处理。
 * An ActivityGroup, so that Activity_Main can host its tabs.
 */
public abstract class BaseActivity extends ActivityGroup {

	protected Context mContext;
	protected RequestQueue mVolley;
	private LoadingDialog lodingDialog;
	/**
	 * Holds the latest failure's code. An error of a type not listed in onErrorResponse keeps the
	 * previous value, and the starting -1 shows no toast.
	 */
	private int currentErrorCode = -1;//当前响应码
	private boolean isNeedLoadPressdialog = true;//是否需要加载进度条
	private boolean isGetHttpStaus = true;//是否提示网络错误

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The views must exist before injection looks them up, and initView must run after
		// injection so that its fields are set.
		super.setContentView(layoutResID);
		injectViews();
		initView();
	}

	/** 为子类中带@InjectView的字段找到控件 */
	private void injectViews() {
		// Walks from the concrete class up to, but not including, BaseActivity, so fields declared
		// in intermediate subclasses are injected too. An id missing from the layout leaves its
		// field null.
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView inject = field.getAnnotation(InjectView.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					// Only IllegalAccessException is caught. A view whose type does not fit the
					// field makes Field.set throw IllegalArgumentException.
					field.set(this, findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					LogUtils.e("InjectView", e.toString());
				}
			}
		}
	}

	protected abstract void initView();

	public void setIsNeedLoadPressdialog(boolean isNeedLoadPressdialog) {
		this.isNeedLoadPressdialog = isNeedLoadPressdialog;
	}

	public void setIsGetHttpStaus(boolean isGetHttpStaus) {
		this.isGetHttpStaus = isGetHttpStaus;
	}

	public void httpResquest(String tag, String url, HashMap<String, Object> params) {
		LogUtils.e("RequestURL：", url);
		JSONObject jsonObject = new JSONObject(params);
		LogUtils.e("params:" + jsonObject);
		getHttpResquest(tag, Request.Method.POST, url, jsonObject, null);
	}

	public void httpResquest(String tag, String url, JSONObject params) {
		LogUtils.e("RequestURL：", url);
		LogUtils.e("params:" + params);
		getHttpResquest(tag, Request.Method.POST, url, params, null);
	}

	/** method 0 (GET): the query is in the url, params go as request headers */
	public void httpResquest(int method, String tag, String url, HashMap<String, Object> params) {
		LogUtils.e("RequestURL：", url);
		if (method == Request.Method.GET) {
			// A GET sends no body. The map goes to getHeaders instead, where each value is turned
			// into a string.
			getHttpResquest(tag, method, url, null, params);
		} else {
			getHttpResquest(tag, method, url, new JSONObject(params), null);
		}
	}

	private void getHttpResquest(final String tag, int method, String url, final JSONObject params,
			final HashMap<String, Object> heads) {
		if (mVolley == null) {
			mVolley = Volley.newRequestQueue(getApplication());
		}
		showLoading();
		JsonObjectRequest jr = new JsonObjectRequest(method, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							LogUtils.e("onResponse：" + response.toString());
							// The raw reply is stored under the request tag before parsing, so it
							// is kept even when parsing fails and httpError runs.
							DeviceMessage.getInstance().putString(getBaseContext(), tag, response.toString());
							HashMap<String, Object> result = (HashMap<String, Object>) JSONUtil
									.parseJsonResponse(response.toString());
							// filterNull returns the map unchanged, so the subclass still receives
							// a reply that carried an expired-login code.
							getHttpResultForTag(tag, filterNull(result));
						} catch (JSONException e) {
							httpError(tag);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.e("onErrorResponse：" + error.toString());
						// Order matters here. NoConnectionError extends NetworkError in Volley, so
						// it must be tested first to get code 3 rather than 2.
						if (error instanceof TimeoutError) {
							currentErrorCode = 1;
						} else if (error instanceof NoConnectionError) {
							currentErrorCode = 3;
						} else if (error instanceof NetworkError) {
							currentErrorCode = 2;
						} else if (error instanceof ParseError) {
							currentErrorCode = 4;
						} else if (error instanceof ServerError) {
							currentErrorCode = 5;
						} else if (error instanceof AuthFailureError) {
							currentErrorCode = 6;
						}
						if (isGetHttpStaus) {
							filterHttp(currentErrorCode);
						}
						httpError(tag);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				// Custom heads are added after the two fixed entries, so a head with the same name
				// replaces a fixed one.
				headers.put("Content-Type", "application/json; charset=UTF-8");
				if (heads != null) {
					for (Map.Entry<String, Object> e : heads.entrySet()) {
						headers.put(e.getKey(), String.valueOf(e.getValue()));
					}
				}
				return headers;
			}
		};
		// The first attempt times out after 20 s, with one retry. With backoff 1.0 the retry waits
		// 20000 + 20000 × 1.0 = 40000 ms.
		jr.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		jr.setTag(tag);
		mVolley.add(jr);
	}

	/** 根据错误码提示网络错误 */
	private void filterHttp(int errorCode) {
		// Codes 1 to 5 each show a toast. Code 6 (AuthFailureError) and -1 show nothing.
		switch (errorCode) {
		case 1:
			GToast.show(this, R.string.ixtetro_3);
			break;
		case 2:
			GToast.show(this, R.string.ixtetro_4);
			break;
		case 3:
			GToast.show(this, R.string.ixtetro_5);
			break;
		case 4:
			GToast.show(this, R.string.ixtetro_6);
			break;
		case 5:
			GToast.show(this, R.string.ixtetro_7);
			break;
		}
	}

	/** 登录过期(3114/3232)时打开登录页 */
	private HashMap<String, Object> filterNull(HashMap<String, Object> result) {
		if (result != null && result.get("_status") instanceof HashMap) {
			HashMap<String, Object> statusMaps = (HashMap<String, Object>) result.get("_status");
			Object code = statusMaps.get("_code");
			// The code is compared as a string, so it matches whether the JSON held a number or
			// text. Both codes open the login screen with type "3114".
			if (code != null && ("3114".equals(String.valueOf(code)) || "3232".equals(String.valueOf(code)))) {
				GToast.show(this, R.string.token_timeout);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "3114");
				IntentUtils.startActivity(this, Activity_Login.class, params);
			}
		}
		return result;
	}

	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// A subclass that overrides this or httpError must call super, or the loading dialog stays
		// up.
		dismissLoading();
	}

	protected void httpError(String tag) {
		dismissLoading();
	}

	private void showLoading() {
		// One dialog is reused for every request, so with two requests in flight the first reply
		// already dismisses it. It is never shown over a finishing activity.
		if (isNeedLoadPressdialog && !isFinishing()) {
			if (lodingDialog == null) {
				lodingDialog = new LoadingDialog(this);
			}
			lodingDialog.show();
		}
	}

	private void dismissLoading() {
		if (lodingDialog != null && !isFinishing()) {
			lodingDialog.dismiss();
		}
	}

	/** 拍照后把照片加入媒体库 */
	protected void addCameraImage(Uri uri) {
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}

	/** 相册返回的Uri转为文件路径 */
	protected String getPickPhotoPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path. Other Uris are looked up in the media store's DATA
		// column, and null comes back when the query returns no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/** 分享视频: 标题, 内容, 视频标题, 视频地址, 视频预览图, 页面地址 */
	public void shareVideoUM(String title, String body, String videoTitle, String videoUrl, String thumbUrl, String pageUrl) {
		// The shared text is the body, the video title and the page address joined by single
		// spaces, sent through the system share chooser.
		share(title, body + " " + videoTitle + " " + pageUrl);
	}

	/** 分享网络图片: 标题, 内容, 图片地址, 页面地址 */
	public void shareImageUM(String title, String body, String imageUrl, String pageUrl) {
		share(title, body + " " + pageUrl);
	}

	private void share(String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, title));
	}

	/** 退出登录时清除本地缓存的图片 */
	protected void deleteData() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	@Override
	protected void onDestroy() {
		if (mVolley != null) {
			// The filter accepts every request, so all pending requests of this activity are
			// cancelled and their listeners are not called once it is gone.
			mVolley.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			mVolley.stop();
		}
		super.onDestroy();
	}
}
