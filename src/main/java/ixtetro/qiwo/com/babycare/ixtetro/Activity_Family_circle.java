/*
 * Shows the family members of the user's babies, ranked by online time, and invites new members by
 * SMS. The list comes from a JSON POST whose path depends on whether an entity_id extra was
 * passed. The response is screened by filterNull, then parseFamilyList turns it into one flat list
 * grouped per baby, which an adapter shows. An invite starts at a contact pick or a re-invite,
 * goes through the system SMS screen and a sent-box check, then a background thread posts the
 * invite and reports back through handler. The fields holding the mobile number, baby id and
 * repeat flag carry one invite across these asynchronous callbacks, so only one invite can be in
 * flight at a time.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.MyFamily_circle_Adapter;
import ixtetro.qiwo.com.babycare.Thread.Family_circle_Send_invited_apply_Thread;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.handler.BabyEvent;
import ixtetro.qiwo.com.babycare.handler.BabyEventHandler;
import ixtetro.qiwo.com.babycare.models.Baby;
import ixtetro.qiwo.com.babycare.models.Family;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Family_circle extends FragmentActivity implements
		View.OnClickListener, BabyEvent {
	private Button btn_add_family;
	private ListView family_circle_listview;
	private ImageView family_circle_title_back_image;

	/* --------Volley ------ */
	protected RequestQueue mVolley;
	/**
	 * Rebuilt on each successful list response, and used by addFamilyMemberToList to refresh the
	 * view after an insert.
	 */
	private MyFamily_circle_Adapter _adapter;
	/**
	 * Created on first use by showLoading and reused after that; httpError dismisses it.
	 */
	private LoadingDialog lodingDialog;
	/**
	 * Taken from the launching intent. When empty, the list of every baby is loaded; otherwise
	 * only this entity's list is loaded.
	 */
	private String entity_id = null;
	public static final String BABYLIST = "baby_list";
	private static final String Tag = "Activity_Family_circle";
	public static final int BABYLISTCODE = 14126;
	private List<Family> familyList;
	private static final int GET_DEAL_APPLY_CODE = 102424;
	public static final String ENTITY_ID = "entity_id";

	/**
	 * Its single entry is both the Volley request tag and the key under which the raw response is
	 * cached in DeviceMessage.
	 */
	private static final String[] tag = {"getFamilyOnlineTime"};

	private static final String CODE = "code";
	private static final String ENTITIES = "entities";
	private static final String MESSAGE = "message";
	private static final String USER = "user";
	private static final String STATUS = "status";
	public static final String ERROR = "error";

	//invite member to family circle
	private boolean isInviteFamilyMember = false;
	/**
	 * Number of the invite in progress, with spaces and any leading +86 removed. The sent-box
	 * address and the duplicate check compare against this form.
	 */
	private String mCurrinviteMobile = "";
	/**
	 * Baby id of the invite in progress, kept as text and parsed with Integer.valueOf when the
	 * invite is sent and when the new row is inserted.
	 */
	private String mCurrinviteBabyId = "";
	/**
	 * True for a re-invite. It skips the duplicate-number check and stops handler from adding a
	 * second row for the same member.
	 */
	private boolean isRepeatInvited = false;
	/**
	 * Ten seconds: only sent-box messages dated within this window before the query count as the
	 * invite just sent.
	 */
	private static final long DELAY = 1000 * 10;

	public static final int REQUEST_CODE_GETCONTACTS = 259;
	public static final int REQUEST_CODE_SENDSMS = 260;
	public static final String updateviewaction = "com.bbc.family.update.view.action";

	public static final String PHONE = "phone";
	private static final int GET_LIST_CODE = 102401;
	public static final int SUCCESSCODE = 200;
	private static final int SUCCESSFUL_CODE1 = 200;
	private static final int SUCCESSFUL_CODE2 = 16004;
	/**
	 * Set by the Volley error listener and read by filterHttp to choose which toast to show.
	 */
	private int currentErrorCode = -1;//当前响应码

	/**
	 * When false, showLoading shows no dialog.
	 */
	private boolean isNeedLoadPressdialog = true;//是否需要加载进度条
	/**
	 * Registers with BabyEventHandler so baby removals reload the list; onDestroy removes the
	 * registration.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag", "Activity_Family_circle");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.family_circle);
		addWidget();
		BabyEventHandler.getInstance().addBabyEventHandler(this);
	}

	/**
	 * Binds the views and starts the first list request, so the list fills in asynchronously after
	 * onCreate.
	 */
	public void addWidget() {
		entity_id = getIntent().getStringExtra(ENTITY_ID);
		btn_add_family = (Button) findViewById(R.id.btn_add_family);
		btn_add_family.setOnClickListener(this);
		family_circle_title_back_image = (ImageView) findViewById(R.id.family_circle_title_back_image);
		family_circle_listview = (ListView) findViewById(R.id.family_circle_listview);
		family_circle_title_back_image.setOnClickListener(this);
		if(TextUtils.isEmpty(entity_id)){
			getAllFamilyList();
		}else{
			getSingleFamilyList();
		}
	}

	/**
	 * Wraps the parameter map in a JSONObject and always sends it as a POST.
	 */
	public void httpResquest(String tag, String url,
			HashMap<String, Object> params) {
		LogUtils.e("RequestURL：", url);
		JSONObject jsonObject = new JSONObject(params);
		LogUtils.e("params:" + jsonObject);
		getHttpResquest(tag, Request.Method.POST, url, jsonObject);

	}

	/**
	 * Creates the request queue on first use and shows the loading dialog before queueing. The
	 * result arrives on the main thread through getHttpResultForTag, and failures go through
	 * filterHttp and httpError.
	 */
	public void getHttpResquest(final String tag, int method, String url,
			final JSONObject params) {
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
							// Caches the raw response text under the request tag before parsing
							// it.
							DeviceMessage.getInstance().putString(getBaseContext(), tag, response.toString());
							HashMap<String, Object> result = (HashMap<String, Object>) JSONUtil
									.parseJsonResponse(response.toString());
							// filterNull may return null; getHttpResultForTag treats that as a
							// failed load.
							getHttpResultForTag(tag, filterNull(result));
						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.e("onErrorResponse：" + error.toString());
						// Maps the Volley error class to the small code that filterHttp switches
						// on.
						if (error instanceof TimeoutError) {
							currentErrorCode = 1;
						} else if (error instanceof NetworkError) {
							currentErrorCode = 2;
						} else if (error instanceof NoConnectionError) {
							currentErrorCode = 3;
						} else if (error instanceof ParseError) {
							currentErrorCode = 4;
						} else if (error instanceof ServerError) {
							currentErrorCode = 5;
						} else if (error instanceof AuthFailureError) {
							currentErrorCode = 6;
						}
						filterHttp(currentErrorCode);
						httpError(tag);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		// 20 000 ms timeout with one retry and a backoff multiplier of 1.0, so the retry also
		// waits 20 s, up to about 40 s in all.
		jr.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		// Tagging lets the queue identify requests of this kind.
		jr.setTag(tag);
		mVolley.add(jr);

	}
	/**
	 * 根据错误码提示网络错误
	 * @param errorCode
	 */

	private void filterHttp(int errorCode) {
		// Codes 1 to 5 each show their own string resource; code 6 is handled silently.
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
		case 6:
			break;

		}

	}

	/**
	 * 过滤异常数据
	 *
	 * @param result
	 */
	private HashMap<String, Object> filterNull(HashMap<String, Object> result) {
		// Only a result carrying a _status map is inspected; any other result is passed through
		// unchanged.
		if(result != null && result.get("_status") != null){
			HashMap<String, Object> statusMaps = (HashMap<String, Object>) result.get("_status");
			if(statusMaps != null && statusMaps.get("_code") != null){
				// Codes 3114 and 3232 show the token_timeout message and open the login screen
				// with type 3114. The result is still returned and processed.
				if(Integer.parseInt(String.valueOf(statusMaps.get("_code"))) == 3114 || Integer.parseInt(String.valueOf(statusMaps.get("_code"))) == 3232){
					GToast.show(this, R.string.token_timeout);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("type", "3114");
					IntentUtils.startActivity(this, Activity_Login.class, params);
				}
			}else {
				// A _status map without _code turns the whole result into null.
				return null;
			}

		}

		return result;
	}

	/**
	 * Only dismisses the loading dialog; the tag is ignored, so passing null is allowed.
	 */
	protected void httpError(String tag) {
		if (lodingDialog != null && !isFinishing()) {
			lodingDialog.dismiss();
		}
	}

	private void showLoading() {
		if(isNeedLoadPressdialog){
			if (!isFinishing()) {
				if (lodingDialog == null) {
					lodingDialog = new LoadingDialog(this);
				}

				lodingDialog.show();
			}
		}
	}


	/**
	 * Sends uid and token from DeviceMessage. The + "" turns a null value into the text "null"
	 * rather than leaving it null.
	 */
	public void getAllFamilyList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String uids = DeviceMessage.getInstance().getUid(getApplicationContext()) + "";
		String tokens = DeviceMessage.getInstance().getToken(getApplicationContext()) + "";

		params.put("uid", uids);
		params.put("token", tokens);

		httpResquest(tag[0],
				"https://api.babycare.example/entity/v1/OnlineTime/" + "getAllUserOnlineTop",
				params);
	}
	/**
	 * Like getAllFamilyList, plus the entity_id extra, so the server returns one baby's circle.
	 */
	public void getSingleFamilyList() {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		String uids = DeviceMessage.getInstance().getUid(getApplicationContext()) + "";
		String tokens = DeviceMessage.getInstance().getToken(getApplicationContext()) + "";
		
		params.put("uid", uids);
		params.put("token", tokens);
		params.put("entity_id", entity_id);
		
		httpResquest(tag[0],
				"https://api.babycare.example/entity/v1/OnlineTime/" + "getUserOnlineTop",
				params);
	}

	/**
	 * Returns true only when the base URL contains one of the two markers. The URL shown contains
	 * neither, so querySendedSMS takes the sent-box branch.
	 */
	private boolean isDev() {
		return "https://api.babycare.example/entity/v1/".contains("dev.bbc") ||
				"https://api.babycare.example/entity/v1/".contains("test.bbc");
	}

	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// Dismisses the dialog first, whatever the outcome.
		httpError(null);
		// This expects status.code in the result. A null result or a missing status code is
		// reported as a list failure.
		if (result == null || !(result.get("status") instanceof HashMap)
				|| ((HashMap) result.get("status")).get("code") == null) {
			GToast.show(getApplicationContext(), "获取列表失败!");
			return;
		}
		int resultCode = Integer.parseInt(((HashMap) result.get("status")).get("code").toString());
		if (resultCode == Activity_Family_circle.SUCCESSCODE) {
			// data maps each baby to its member map; a missing data object is reported as no baby
			// added yet.
			Map<String, Object> dataList = (Map<String, Object>) result.get("data");
			if (dataList != null) {
				List<Family> familyLists = parseFamilyList(dataList);
				familyList = familyLists;
				// The screen width in pixels is passed to the adapter.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				_adapter = new MyFamily_circle_Adapter(familyLists, this, width);
				family_circle_listview.setAdapter(_adapter);
			} else {
				GToast.show(getApplicationContext(), "请先添加宝宝!");
			}
		} else {
			GToast.show(getApplicationContext(), "获取列表失败!");
		}
	}

	/**
	 * Flattens the per-baby maps into one list. Each baby's group has the admin first, the top
	 * online member marked as winner and, when the current user is the admin, the other members
	 * marked deletable.
	 */
	private List<Family> parseFamilyList(Map<String, Object> dataList) {
		List<Family> familyLists = new ArrayList<Family>();
		Iterator<Map.Entry<String, Object>> iterators;
		String uids = DeviceMessage.getInstance().getUid(getApplicationContext()) + "";
		iterators = dataList.entrySet().iterator();
		List<Family> tempFamily = null;
		while (iterators.hasNext()) {
			Map.Entry<String, Object> entry = iterators.next();
			// Inside each baby map, the baby_name key holds the name; every other value is a
			// member map, used only if it has a uid.
			Map<String, Object> single_baby = (Map<String, Object>) entry.getValue();
			Iterator<Map.Entry<String, Object>> iterator;
			Family singleFamily = null;
			String AdminUid = "";
			int maxIndex = 0;
			String babyname = "";
			if(tempFamily != null){
				// Clearing the previous group does not touch familyLists, because addAll already
				// copied the references.
				tempFamily.clear();
			}
			tempFamily = new ArrayList<Family>();
			iterator = single_baby.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entrys = iterator.next();
				if(entrys.getKey().equals("baby_name")){
					babyname = (String) entrys.getValue();
					continue;
				}else {
					Map<String, Object> single = (Map<String, Object>) entrys.getValue();
					if (single.get("uid") != null) {
						singleFamily = new Family();
						singleFamily.setAdmin(single.get("admin").toString());
						singleFamily.setInto_time(single.get("into_time").toString());
						singleFamily.setEntity_id(single.get("entity_id").toString());
						singleFamily.setEntity_relation(single.get("entity_relation").toString());
						// Online time may arrive as a decimal; it is truncated to int both for
						// storage and for the maximum. Example: online 12.0, 30.5 and 30.0 give
						// maxIndex 30, and both 30.5 and 30.0 are stored as 30.
						float onlineTemp = Float.valueOf(single.get("online").toString());
						if(onlineTemp > maxIndex){
							maxIndex = (int)onlineTemp;
						}
						singleFamily.setOnline((int)onlineTemp);
						singleFamily.setUid(single.get("uid").toString());
						singleFamily.setName(single.get("nickname") == null ? "" : single.get("nickname").toString());
						singleFamily.setNum_phone(single.get("username").toString());
						// The admin goes to index 0 so it is visited first in the loops below.
						if(singleFamily.getAdmin().equals("1")){
							AdminUid = singleFamily.getUid();
							tempFamily.add(0, singleFamily);
						}else {
							tempFamily.add(singleFamily);
						}
					}else {
						continue;
					}
				}
			}
			if(tempFamily.size() > 1){
				// Walks in group order: the admin row takes the baby's name, and the first row
				// whose online time equals maxIndex becomes the winner. The loop then stops, so in
				// the example above the 30.5 member wins if it comes before the 30.0 one.
				for(Family family : tempFamily){
					if(family.getAdmin().equals("1")){
						family.setName(babyname);
					}
					if(family.getOnline() == maxIndex){
						family.setWiner(1);
						break;
					}
				}
				for(Family family : tempFamily){
					// Only when the logged-in uid is the group's admin are the non-admin rows
					// flagged deletable.
					if(uids.equals(AdminUid)){
						if(family.getAdmin().equals("0")){
							family.setDelete("1");
						}
					}
				}
			}else {
				// A group with one row gets the baby's name on that row.
				tempFamily.get(0).setName(babyname);
			}

			familyLists.addAll(tempFamily);
		}
		
		return familyLists;
	}



	@Override
	protected void onDestroy() {
		BabyEventHandler.getInstance().removeBabyEventHandler(this);
		// Stopping the queue stops its worker threads when the screen goes away.
		if (mVolley != null) {
			mVolley.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		  case R.id.family_circle_title_back_image:
			  finish();
			  break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked contact is resolved asynchronously by parseContacts.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_GETCONTACTS){
			if (data != null) {
				LogUtils.d("contact", "onactivityResult parseContacts:" + data.getData().toString());
				parseContacts(data.getData());
			}
		}
		// The SMS screen's result code is not checked; the sent-box query decides. The flag is
		// cleared first, so a second result for the same invite is ignored.
		if(isInviteFamilyMember && requestCode == REQUEST_CODE_SENDSMS){
			isInviteFamilyMember = false;
			querySendedSMS();
		}
	}

	/**
	 * Inserts a placeholder row after the last row of the same baby, assuming that baby's rows are
	 * contiguous. Example: entity ids [5, 5, 7] and babyid 5 give preIndex 0, seqIndex 1,
	 * insertIndex 1, and the row lands at index 2, giving [5, 5, new, 7]. For babyid 7,
	 * insertIndex 2 equals size-1, so the row is appended.
	 */
	private void addFamilyMemberToList(String mobile,int babyid){
		int preIndex = -1;
		int seqIndex = 0;
		Family family;
		for(Iterator iter = familyList.iterator();iter.hasNext();){
			family = (Family) iter.next();
			if(babyid == Integer.valueOf(family.getEntity_id())){
				if(preIndex == -1){
					preIndex = familyList.indexOf(family);
				}else{
					seqIndex++;
				}
			}
		}
		int insertIndex = preIndex+seqIndex;
		family = new Family();
		family.setAdmin("0");
		family.setEntity_id(babyid+"");
		family.setEntity_relation("");
		family.setOnline(0);
        family.setGender("3");
		family.setUid("");
		family.setNum_phone(mobile);
		family.setName("");
		// The new row is marked deletable, with gender "3" and no uid or name until the member
		// joins.
		family.setDelete("1");
		if(insertIndex == (familyList.size()-1)){
			familyList.add(family);
		}else{
			familyList.add(insertIndex+1,family);
		}
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void onBabyAdd(Baby baby) {

	}

	@Override
	public void onBabyRemove(int babyid, boolean isExist) {
		if (TextUtils.isEmpty(entity_id)) {
			getAllFamilyList();
		}else {
			getSingleFamilyList();
		}
	}



	@Override
	public void onBabyInfoChanged(Baby baby) {
		
	}
    
        /**
         * Starts a fresh invite: stores the baby id, clears the repeat flag, and opens the contact
         * picker, whose result goes to onActivityResult.
         */
        public void browseContacts(String babyid){
        	mCurrinviteBabyId = babyid;
        	isRepeatInvited = false;
			Intent choosePhoneInt = new Intent();
			choosePhoneInt.setAction(Intent.ACTION_PICK);
			choosePhoneInt.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(choosePhoneInt, REQUEST_CODE_GETCONTACTS);
    	}

		/**
		 * Re-sends to a known number, skipping the contact picker and the duplicate check. replace
		 * removes every "+86" in the string, not only the prefix.
		 */
		public void reInvite(String babyid,String mobile){
			mCurrinviteBabyId = babyid;
			isRepeatInvited = true;
			isInviteFamilyMember = true;
			mCurrinviteMobile = mobile;
			if (mCurrinviteMobile.startsWith("+86")) {
				mCurrinviteMobile = mCurrinviteMobile.replace("+86","");
			}
			String SmsBody = "亲，来加入" +
					DeviceMessage.getInstance().getBaby_Name(getApplicationContext()) +
					"宝的家庭圈吧，点击http://dwz.cn/FuMBJ下载趣宝宝APP并登录，跟我来一起参与宝宝的成长！";
			sendSMS(mCurrinviteMobile, SmsBody);
		}

        /**
         * Opens the platform SMS composer with the body prefilled; the user still has to send it.
         * The return comes back under REQUEST_CODE_SENDSMS.
         */
        protected void sendSMS(String phoneNumber, String message) {
        	Uri smsToUri = Uri.parse("smsto:"+phoneNumber);
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            mIntent.putExtra("sms_body", message);
    		LogUtils.e(phoneNumber+"---------调用系统发送短信--------"+message );
    		startActivityForResult(mIntent, REQUEST_CODE_SENDSMS);
        }

    	/**
    	 * True only when the number matches a row of the baby being invited to, so the same number
    	 * may still be invited to another baby. Spaces are removed from a stored number only when
    	 * it starts with +86.
    	 */
    	private boolean leachMobileExists(String mobile){
			boolean isMobileExist = false;
			for(Family family:familyList){
				String tempMobile = family.getNum_phone();
				if(tempMobile.startsWith("+86")){
					tempMobile = family.getNum_phone().substring(3).replace(" ", "");
				}
				if(mobile.equalsIgnoreCase(tempMobile)) {
					if(family.getEntity_id().equals(mCurrinviteBabyId)){
						isMobileExist = true;
						break;
					}
				}
			}
    		return isMobileExist;
    	}

		/**
		 * Strips +86 and spaces from the user's own number, then matches by substring, so any
		 * picked number that contains it counts as self.
		 */
		private boolean isMySelf(String mobile){
			String mPhone = DeviceMessage.getInstance().getUserName(getApplicationContext());
			if(mPhone.startsWith("+86")){
				mPhone = mPhone.substring(3, mPhone.length()).replace(" ", "");
			}
			boolean isSelf = false;
			if(mobile.contains(mPhone)){
				isSelf = true;
			}
			return isSelf;
		}
	
    	/**
    	 * Loader id 0 is destroyed after every result because initLoader reuses an existing loader
    	 * with the same id, which would keep the first contact's URI.
    	 */
    	private void parseContacts(final Uri uri){
			getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>(){
				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
					LogUtils.e("onCreateLoader", "uri===="+String.valueOf(uri));
					return new CursorLoader(Activity_Family_circle.this,
							uri, null, null, null, null);
				}
				@Override
				public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {										
					LogUtils.e("onLoadFinished", "query contact finished !");
					if(cursor.moveToFirst()) {	
						String mobile="";
						// has_phone_number "1" becomes true; anything else means no phone, and the
						// invite goes ahead with an empty number.
						String tmphasPhone = cursor.getString(cursor.getColumnIndex("has_phone_number"));
						String id        = cursor.getString(cursor.getColumnIndex("_id"));
						if(tmphasPhone.equalsIgnoreCase("1"))
							tmphasPhone = "true";
						else
							tmphasPhone = "false";
						if (Boolean.parseBoolean(tmphasPhone)) 
		                {
							LogUtils.d("contact", "onLoadFinished has phone");
		                   // Reads the contact's phone rows and takes only the first row's data1
		                   // column as the number.
		                   Cursor phones = getContentResolver().query(
		                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
		                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
		                    new String[]{id}, null);
		                    phones.moveToFirst();
		                     mobile = phones.getString(phones.getColumnIndex("data1"));
							LogUtils.d("contact","onLoadFinished get mobile:"+mobile);
		                    phones.close();
		                }
						mCurrinviteMobile = mobile.replace(" ", "");
						if (mCurrinviteMobile.startsWith("+86")) {
							mCurrinviteMobile = mCurrinviteMobile.replace("+86","");
						}
						if(isMySelf(mCurrinviteMobile)){
							GToast.show(getApplicationContext(),"不能邀请自己!",0);
							getSupportLoaderManager().destroyLoader(0);
							return;
						}
						// A repeat invite skips the duplicate check. The SMS goes to the stripped
						// number, the form the sent box is later compared with.
						if(!leachMobileExists(mCurrinviteMobile)||isRepeatInvited){
							isInviteFamilyMember = true;
							String	SmsBody = "亲，来加入"+DeviceMessage.getInstance().getBaby_Name(getApplicationContext())+"宝的家庭圈吧，点击http://dwz.cn/FuMBJ下载趣宝宝APP并登录，跟我来一起参与宝宝的成长！";
							sendSMS(mCurrinviteMobile, SmsBody);
						}else{
							GToast.show(getApplicationContext(),"您邀请的号码已存在!",0);
						}
					}
					getSupportLoaderManager().destroyLoader(0);
				}
				@Override
				public void onLoaderReset(Loader<Cursor> loader) {
					LogUtils.e("contact", "onLoaderReset");
				}			
			});		
    	}

    	/**
    	 * Loader id 1 lists the sent box for the last DELAY milliseconds, newest first, to confirm
    	 * the invite SMS was really sent before asking the server.
    	 */
    	private void querySendedSMS(){
    		//query sended sms
			getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>(){
				@Override
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
					return new CursorLoader(Activity_Family_circle.this,
							Uri.parse("content://sms/sent"), null,"date > ? ",new String[]{""+(System.currentTimeMillis() - DELAY)},"date desc");
				}
				
				@Override
				public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
					LogUtils.e("sms", "query sms sent list finish,get count:"+cursor.getCount());
					if(isDev()){
						inviteJoinFamilyCircle(mCurrinviteMobile.replace("+","").replace(" ", ""));
						getSupportLoaderManager().destroyLoader(1);
					}else{
						// Only the newest message is checked. A different address does nothing, a
						// status of -1 or 0 counts as sent, any other status shows a failure
						// toast, and no message in the window means the user cancelled.
						if(cursor.moveToFirst()){
							String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
							String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
							int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
							String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
							LogUtils.e("sms","get address:"+address);
							LogUtils.e("sms","get date:"+date);
							LogUtils.e("sms","get status:"+status);
							LogUtils.e("sms","get body:"+body);
							if(mCurrinviteMobile.equalsIgnoreCase(address)){
								if(status == -1 || status == 0){
									inviteJoinFamilyCircle(mCurrinviteMobile.replace("+","").replace(" ", ""));
								}else{
									GToast.show(getApplicationContext(),"发送短信邀请失败!",0);
								}
							}
						}else{
							GToast.show(getApplicationContext(),"已取消邀请!",0);
						}
						getSupportLoaderManager().destroyLoader(1);			
					}
				}
				@Override
				public void onLoaderReset(Loader<Cursor> loader) {
				}			
			});	  
    	}
    	
    	/**
    	 * Unlike the list requests, the uid and token come from the b_user preferences. The
    	 * request runs on its own thread and reports back through handler.
    	 */
    	private void inviteJoinFamilyCircle(String inivteMobile){
    		SharedPreferences sp = getSharedPreferences("b_user",MODE_PRIVATE);
			int uid = sp.getInt("b_uid",0);
			String token = sp.getString("b_token",null);
    		new Thread(new Family_circle_Send_invited_apply_Thread(handler,uid,token,inivteMobile,Integer.valueOf(mCurrinviteBabyId))).start();
    		showLoading();
    	}
    	
    	/**
    	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
    	 * thread and may touch views. msg.obj is expected to hold the server's response text.
    	 */
    	Handler handler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			httpError(null);
    			if(msg!=null){
    				try {
        				String responses = msg.obj.toString();
    					Log.d("family","get invite response:"+responses);
    					JSONObject obj = new JSONObject(responses);
    					// Checks the raw text for "status"; without it, the response is read as an
    					// error object and its message is shown.
    					if(responses.contains("status")){
    						JSONObject statusJob = obj.getJSONObject("status");
    						if(statusJob.getInt("code") == SUCCESSCODE){
    	        				Toast.makeText(Activity_Family_circle.this, getString(R.string.invite_successful), Toast.LENGTH_SHORT).show();
    							// Re-invites already have a row, so only a first invite adds the
    							// placeholder row.
    							if(!isRepeatInvited){
    								addFamilyMemberToList(mCurrinviteMobile,Integer.valueOf(mCurrinviteBabyId));
    							}
    	        			}else{
    	        				Toast.makeText(Activity_Family_circle.this, getString(R.string.invite_no_successful), Toast.LENGTH_SHORT).show();
    	        			}
    					}else{
    						JSONObject dateJob = obj.getJSONObject("error");
    						Toast.makeText(Activity_Family_circle.this, dateJob.getString("message"), Toast.LENGTH_SHORT).show();
    					}
	  				} catch (JSONException e) {
	  					e.printStackTrace();
	  				}
    			}
    		}
    	};
}
