/*
 * Shows a helper home page in a pull-to-refresh WebView and routes taps on helper categories to
 * the screens for each category. onCreate registers a broadcast receiver and a baby event
 * listener, and loads the page with the uid, token and entity id read from DeviceMessage;
 * onDestroy undoes both registrations and destroys the WebView. Worker threads post JSON replies
 * to one Handler, which tells them apart by msg.arg1. A catalog reply is cached, parsed into a
 * sorted Helper list and bound to the grid, and then starts a gateway lookup followed by a device
 * status query, which can set airpurifierState. gohelp later reads that flag when the air purifier
 * category is chosen.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.Assistant_Adapter;
import ixtetro.qiwo.com.babycare.Thread.Device_get_status_Thread;
import ixtetro.qiwo.com.babycare.Thread.Get_gw_by_uid_Thread;
import ixtetro.qiwo.com.babycare.Thread.Getcatalog_Thread;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.Comprehensive;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.TestReport;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.ThingInventory;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.handler.BabyEvent;
import ixtetro.qiwo.com.babycare.handler.BabyEventHandler;
import ixtetro.qiwo.com.babycare.models.Baby;
import ixtetro.qiwo.com.babycare.models.Helper;
import ixtetro.qiwo.com.babycare.models.Helper_Information;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import library.PullToRefreshBase;
import library.PullToRefreshWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Assistant extends BaseActivity implements BabyEvent{

	private static final String Tag = "Activity_Assistant";
	/**疫苗*/
	public static final int VaccinationCode =17;
	/**生长发育*/
	public static final int GrowthCode = 20;
	/**日常护理*/
	public static final int Daily_careCode = 21;
	/**辅食添加*/
	public static final int Complementary_foodCode = 22;
	/**大事件*/	
	public static final int big_eventCode = 23;
	/**综合*/
	public static final int ComprehensiveCode = 24;
	/**算命先生*/
	public static final int NumerologyCode = 25;
	/**空气净化器*/
	public static final int AirPurifierCode = 88;
	/**物品账单*/
	public static final int ThingInventoryCode =91;
	/**测评报告*/
	public static final int productTestReport = 97;
	
	private GridView Assistant_gridview;
	private List<Helper> helperlist = null;
	/**
	 * Values compared against msg.arg1 in the handler to tell a device status reply and a gateway
	 * lookup reply apart from a catalog reply.
	 */
	public static final int DEVICE_GETSTATUSCODE =  601;
	public static final int GETGIDCODE = 422;
	/**
	 * Set to true only when a device status reply reports status 1 for its device entry; it is
	 * never reset to false here, and gohelp reads it to decide whether the air purifier screen may
	 * open.
	 */
	private boolean airpurifierState = false;
	private MyBroadcastReciver mlocalReceiver;
	WebView	 mWebView;
	@InjectView(R.id.mRefresWebView)
	PullToRefreshWebView mRefresWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag", "Activity_Assistant");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		setContentView(R.layout.activity_assistant);
		registerReceiver();
		getUrl();
		BabyEventHandler.getInstance().addBabyEventHandler(this);
	}

	/**
	 * Runs on the thread that created the activity, so worker threads can post replies here and
	 * the grid can be updated directly.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// A null msg.obj is treated as a network failure, and the last cached catalog is shown
			// instead.
			if(msg.obj != null){
				String daily;
				try {
					LogUtils.e("Activity_Assistant----"+msg.obj.toString());
					JSONObject json = new JSONObject(msg.obj.toString());
					// Only replies whose status code is 200 are acted on; any other code is
					// ignored without a message.
					int code = json.getJSONObject("status").getInt("code");
					switch (code) {
					case 200:
						switch (msg.arg1) {
						case GETGIDCODE:
							if(code ==  200){
								// Uses only the first gateway in the data array; an empty array
								// throws JSONException, and the catch block then falls back to the
								// cached catalog.
								String Gid = json.getJSONArray("data").getJSONObject(0).getString("gateway_id");
								getstateThread(Gid);
							}else {
								Toast.makeText(Activity_Assistant.this, "您的宝宝没有设备，快去绑定吧。", Toast.LENGTH_SHORT).show();
							}
							break;
						case DEVICE_GETSTATUSCODE:
							if(code ==  200){ 
								if(json.getJSONObject("data").getJSONObject("172").getInt("status") == 1)
									airpurifierState = true;
							}else {
								Toast.makeText(Activity_Assistant.this, "您的宝宝没有设备，快去绑定吧。", Toast.LENGTH_SHORT).show();
							}
							break;

						// Any arg1 other than the two device codes is treated as a catalog reply.
						default:
							daily = msg.obj.toString();
							// The raw reply is stored under the key Activity_Assistant so that
							// setJson can rebuild the grid when a later request fails.
							DeviceMessage.getInstance().putString(getBaseContext(),"Activity_Assistant", daily);
							JSONArray dataArray = json.getJSONArray("data");
							helperlist = gethelperlistbyJson(dataArray);
							
							WindowManager  wm = (Activity_Assistant.this).getWindowManager();	
							int width = wm.getDefaultDisplay().getWidth();
							// Each grid cell is given a height of one third of the screen width,
							// for example 1080 pixels wide gives 360.
							int height = width/3;
							Assistant_Adapter _adapter = new Assistant_Adapter(height,Activity_Assistant.this, helperlist);
							Assistant_gridview.setAdapter(_adapter);
							Assistant_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									gohelp(helperlist.get(position));
								}
							});
							
							// The gateway lookup starts only after a catalog has been shown, and
							// its reply in turn starts the device status query.
							getGid();
							break;
						}
						break;

					default:
						break;
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					setJson();
				}
			}else {
				Toast.makeText(Activity_Assistant.this, "获取网络数据失败。", Toast.LENGTH_SHORT).show();
				setJson();
			}
		}
		
	};

	
	@Override
	protected void onDestroy() {
		unregisterReceiver();
		BabyEventHandler.getInstance().removeBabyEventHandler(this);
		// The WebView is destroyed before super.onDestroy, after the receiver and listener have
		// been removed, so no late broadcast can load it again.
		mWebView.destroy();
		super.onDestroy();
	}
	
	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void getUrl() {
		mWebView = mRefresWebView.getRefreshableView();
		// Pull-to-refresh reloads the page and closes the indicator after a fixed 2000 ms, without
		// waiting for the page to finish loading.
		mRefresWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<WebView> refreshView) {
				mWebView.reload();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mRefresWebView.onRefreshComplete();
					}
				}, 2000);
			
			}
		});
		String url = "http://helper.app.example/v1/helper/index.php?s=mobi&c=helper&a=index&devicetype=1";
	 	// The query string carries the stored uid, token and entity id, so the server returns the
	 	// page for the current user and baby.
	 	String linkUrl = "&uid="+DeviceMessage.getInstance().getUid(this)+"&token="+DeviceMessage.getInstance().getToken(this)+"&devicetype=1&entity_id="+DeviceMessage.getInstance().getEntity_Id(this);
	 	LogUtils.e("访问接口："+url);
 		Utils.getWebViewSetting(this, mWebView, url+linkUrl,null,0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// pauseTimers stops the timers of every WebView in the process; onResume resumes them.
		mWebView.pauseTimers();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps back through the page history; only when there is no history left does
		// the activity handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void setHelperListType(int type){
		switch (type) {
		
		case ThingInventoryCode://跳转物品账单
			break;
		default:
			break;
		}
	}
	private void addWidget() {
		Assistant_gridview = (GridView) findViewById(R.id.Assistant_gridview);
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.resumeTimers();
		// Called after resumeTimers on every resume.
		BHALDApplication.killWebViewProcess(this);
	}

	


	private void getcatalogThread(){
		new Thread(new Getcatalog_Thread(handler,this)).start();
	}
	
 public void getGid(){
		new Thread(new Get_gw_by_uid_Thread(handler,this)).start();
	}
 
 private void getstateThread(String gid){
	new Thread(new Device_get_status_Thread(gid, handler, this)).start();
}
	
	/**
	 * Rebuilds the grid from the last cached catalog; with no cache it does nothing, and a corrupt
	 * cache is only logged.
	 */
	private void setJson(){
		try {
			String data = DeviceMessage.getInstance().getString(this, "Activity_Assistant", null);
			LogUtils.e("data:"+data);
			if(data !=null){
				JSONArray dataArray = new JSONObject(data).getJSONArray("data");
				// No click listener is attached on this path, so cells built from the cache do not
				// respond to taps.
				helperlist = gethelperlistbyJson(dataArray);
				
				WindowManager  wm = (Activity_Assistant.this).getWindowManager();	
				int width = wm.getDefaultDisplay().getWidth();
				int height = width/3;
				Assistant_Adapter _adapter = new Assistant_Adapter(height,Activity_Assistant.this, helperlist);
				Assistant_gridview.setAdapter(_adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**跳转到对应方法*/
	@SuppressWarnings("rawtypes")
	public void gohelp(Helper helper){
		Class aa = null;
		// catid must be numeric; Integer.parseInt throws NumberFormatException otherwise.
		int catid = Integer.parseInt(helper.getCatid());
		Intent intent = new Intent();
		switch (catid) {
		case VaccinationCode:
			aa = Activity_Vaccine.class;
			break;
		case ComprehensiveCode:
			aa = Comprehensive.class;
			intent.putExtra("ComplementaryFoodExtra", helper.getCatname());
			intent.putExtra("ComplementaryFoodCatidExtra", catid);
			break;
		case NumerologyCode:
			aa = Activity_Numerology.class;
			break;
		case GrowthCode:
		// Growth and daily care share one activity, and the catid extra tells it which of the two
		// was chosen.
		case Daily_careCode://生长发育/日常护理
			aa = Activity_GrowthCode.class;
			intent.putExtra("GrowthExtra", helper.getCatname());
			intent.putExtra("GrowthCatidExtra", catid);
			break;
		case Complementary_foodCode://辅食
			aa = Activity_ComplementaryFood.class;
			intent.putExtra("ComplementaryFoodExtra", helper.getCatname());
			intent.putExtra("ComplementaryFoodCatidExtra", catid);
			break;
		case big_eventCode://大事件
			aa = Activity_Big_Event.class;
			intent.putExtra("Big_EventExtra", helper.getCatname());
			intent.putExtra("Big_EventCatidExtra", catid);
			break;
		case ThingInventoryCode://物品账单
			// The category fields are passed as a string map through IntentUtils, which starts the
			// screen itself, so aa stays null and no second start happens.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("catid", helper.getCatid());
			map.put("catname", helper.getCatname());
			map.put("image", helper.getImage());
			map.put("listorder", helper.getListorder());
			IntentUtils.startActivity(this, ThingInventory.class, map);
			break;
		case AirPurifierCode://空气净化器
			// Opens only after a device status reply has set the flag; otherwise a toast is shown
			// and nothing starts.
			if(airpurifierState){
				aa = Activity_AirPurifier.class;
			}else {
				Toast.makeText(this, R.string.kongqi_null, Toast.LENGTH_SHORT).show();
			}
			break;
		case productTestReport://测评
			IntentUtils.startActivity(this, TestReport.class);
			break;
		default:
			break;
		}
		// Unknown catids leave aa null, so a tap on them does nothing.
		if(aa != null){
			intent.setClass(this, aa);
			startActivity(intent);
		}
		
	}

	/**解析所有helper信息*/
	public static List<Helper> gethelperlistbyJson(JSONArray dataArray){
		// Returns null, not an empty list, when the array is empty; entries missing any of the
		// four fields are logged and skipped.
		int count =dataArray.length();
		List<Helper> helperlists = null;
		if(count >0){
			helperlists= new ArrayList<Helper>();
			for (int i = 0; i < count; i++) {
				try {
					JSONObject jsonObject = dataArray.getJSONObject(i);
					Helper helper =new Helper();
					helper.setCatid(jsonObject.getString("catid"));
					helper.setCatname(jsonObject.getString("catname"));
					helper.setImage(jsonObject.getString("image"));
					helper.setListorder(jsonObject.getString("listorder"));
					helperlists.add(helper);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
		if(helperlists != null){
			Collections.sort(helperlists, new Comparator<Helper>() {
	            @Override
	            public int compare(Helper arg0, Helper arg1) {
	                // listorder is compared as a string, so "10" sorts before "9".
	                return arg0.getListorder().compareTo(arg1.getListorder());
	            }
	        });
		}
		
		return helperlists;
	}
	
	/**解析信息详情*/
	public static List<Helper_Information> gethelperinformationbyJson(JSONArray dataArray){
		int count =dataArray.length();
		// Unlike gethelperlistbyJson, this returns an empty list when the array is empty.
		List<Helper_Information> helperlists = new ArrayList<Helper_Information>();
		if(count >0){	
			for (int i = 0; i < count; i++) {
				try {
					JSONObject jsonObject = dataArray.getJSONObject(i);
					Helper_Information helper =new Helper_Information();
					helper.setId(jsonObject.getInt("id"));
					helper.setCatid(jsonObject.getInt("catid"));
					helper.setModelid(jsonObject.getString("modelid"));
					helper.setTitle(jsonObject.getString("title"));
					helper.setThumb(jsonObject.getString("thumb"));
					helper.setKeywords(jsonObject.getString("keywords"));
					helper.setDescription(jsonObject.getString("description"));
					helper.setUrl(jsonObject.getString("url"));
					helper.setListorder(jsonObject.getInt("listorder"));
					helper.setStatus(jsonObject.getString("status"));
					helper.setHits(jsonObject.getString("hits"));
					helper.setSysadd(jsonObject.getString("sysadd"));
					helper.setUserid(jsonObject.getInt("userid"));
					helper.setUsername(jsonObject.getString("username"));
					helper.setInputtime(jsonObject.getString("inputtime"));
					helper.setUpdatetime(jsonObject.getString("updatetime"));
					// The optional fields are detected by searching the serialized object for
					// their quoted key names; the check for showtitle searches for the bare word.
					if(jsonObject.toString().contains("\"content\"")){
						helper.setContent(jsonObject.getString("content"));
					}
					if(jsonObject.toString().contains("\"tag\"")){
						helper.setTag(jsonObject.getString("tag"));
					}
					if(jsonObject.toString().contains("showtitle")){
						helper.setShowtitle(jsonObject.getString("showtitle"));
					}
					
					helperlists.add(helper);
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
		
		 Comparator comparator = new ComparatorUser();
		 // Sorts in ascending order of the numeric listorder.
		 Collections.sort(helperlists, comparator);
		 
		return helperlists;
	}
	
	public static class ComparatorUser implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			Helper_Information user0 = (Helper_Information) arg0;
			Helper_Information user1 = (Helper_Information) arg1;
			// The difference of the two listorder values gives the order, for example 3 against 7
			// gives -4, so 3 comes first.
			int flag = user0.getListorder()-user1.getListorder();
			if(flag ==0){
				flag = user0.getListorder();
			}
			return flag;
		}
	
	};

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ixtetro.qiwo.com.babycare.action.daily");
		intentFilter.addAction("com.ixtetro.display.video.broadcast.activity");
		intentFilter.addAction("com.bbc.family.update.view.action");
		mlocalReceiver = new MyBroadcastReciver();
		// Registered in onCreate and removed in onDestroy, so page reloads from broadcasts can
		// only happen while the WebView exists.
		registerReceiver(mlocalReceiver, intentFilter);

	}

	private void unregisterReceiver() {
		unregisterReceiver(mlocalReceiver);
		mlocalReceiver = null;
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only these two actions reload the page; the other registered action gets no handling
			// here.
			if(action.equals("com.ixtetro.display.video.broadcast.activity")||action.equals("com.bbc.family.update.view.action")){
				String url = "http://helper.app.example/v1/helper/index.php?s=mobi&c=helper&a=index&devicetype=1";
				String entity_id = DeviceMessage.getInstance().getEntity_Id(Activity_Assistant.this);
				String linkUrl;
				// For this one stored entity id the entity_id parameter is left out of the query;
				// every other id sends it.
				if("123509".equals(entity_id)){
					linkUrl = "&uid="+DeviceMessage.getInstance().getUid(Activity_Assistant.this)+"&token="+DeviceMessage.getInstance().getToken(Activity_Assistant.this)+"&devicetype=1";
				}else {
					linkUrl = "&uid="+DeviceMessage.getInstance().getUid(Activity_Assistant.this)+"&token="+DeviceMessage.getInstance().getToken(Activity_Assistant.this)+"&devicetype=1&entity_id="+DeviceMessage.getInstance().getEntity_Id(Activity_Assistant.this);
				}
			 	LogUtils.e("访问接口："+url);
		 		Utils.getWebViewSetting(Activity_Assistant.this, mWebView, url+linkUrl,null,0);
			}
		}
	}

	@Override
	public void onBabyAdd(Baby baby) {
	}

	@Override
	public void onBabyRemove(int babyid,boolean isExist) {
		// Reloads the page only when the removed baby is the one whose entity id is stored; a
		// stored id that is not numeric throws NumberFormatException.
		if(Integer.valueOf(DeviceMessage.getInstance().getEntity_Id(this))==babyid){
			String url = "http://helper.app.example/v1/helper/index.php?s=mobi&c=helper&a=index&devicetype=1";
			String linkUrl;
			int bid=Integer.valueOf(DeviceMessage.getInstance().getEntity_Id(this));
			linkUrl = "&uid="+DeviceMessage.getInstance().getUid(this)+"&token="+DeviceMessage.getInstance().getToken(this)+"&devicetype=1&entity_id="+bid;
		 	LogUtils.e("访问接口："+url);
	 		Utils.getWebViewSetting(Activity_Assistant.this, mWebView, url+linkUrl,null,0);
		}
	}

	@Override
	public void onBabyInfoChanged(Baby baby) {
	}
	
}
