/*
 * Lists phone contacts so one can be invited to a family circle: getSMSlist reads the contacts and
 * their numbers, and addWidget turns them into one Address per number shown in a list view.
 * Tapping an entry passes its number to BHALD_CommonM.sendSMS and starts
 * Family_circle_Send_invited_apply_Thread on a new thread, with handler and the caller's
 * entity_id. handler reads the response, shows a toast and finishes, returning the invited number
 * with RESULT_OK on success; invitedPhone carries that number from the tap to the response.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.Family_circle_Address_Adapter;
import ixtetro.qiwo.com.babycare.Thread.Family_circle_Send_invited_apply_Thread;
import ixtetro.qiwo.com.babycare.common.BHALD_CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Family_circle_AddressList extends Activity implements android.view.View.OnClickListener {

	private ListView addresslist_listview;

	private ImageView back;

	private List<Map<String, String>> list = null;

	private List<Address> addresslist = null;

	private static final String Tag = "Activity_Family_circle_AddressList";

	private String mPhone;

	private int entity_id;

	/**
	 * Set on each tap and read by handler to return the number to the caller; a later tap
	 * overwrites it.
	 */
	private String invitedPhone = null;

	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Tag", "Activity_Family_circle_AddressList");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.family_circle_addresslist);
		addWidget();
	}

	public void addWidget() {
		mPhone = DeviceMessage.getInstance().getUserName(
				getApplicationContext());

		// The user name is matched against contact numbers, so a "+86" prefix and spaces are
		// removed, e.g. "+86 123 45" becomes "12345".
		if (mPhone.startsWith("+86")) {
			mPhone = mPhone.substring(3, mPhone.length()).replace(" ", "");
		}

		// The caller passes entity_id as a string; a missing or non-numeric extra makes parseInt
		// throw, so the screen fails to open.
		entity_id = Integer.parseInt(getIntent().getStringExtra("entity_id"));

		back = (ImageView) findViewById(R.id.back);

		addresslist_listview = (ListView) findViewById(R.id.addresslist_listview);

		getSMSlist();
		addresslist = new ArrayList<Address>();
		for (int i = 0; i < list.size(); i++) {
			// Each number string holds every phone of the contact joined by spaces, e.g. "123 456
			// " trims to "123 456", so each number gets its own entry and contacts without one are skipped.
			for (String aaa : list.get(i).get("number").trim().split(" ")) {
				if (aaa.length() == 0) {
					continue;
				}
				Address address = new Address();
				// Ids follow insertion order, so each id equals the entry's position in
				// addresslist and in the list view.
				address.setId(addresslist.size());
				address.setIsmore(false);
				address.setName(list.get(i).get("name").trim());
				address.setPhone(aaa);
				address.setIsmore(false);
				addresslist.add(address);
			}
		}

		Family_circle_Address_Adapter _adapter = new Family_circle_Address_Adapter(
				Activity_Family_circle_AddressList.this, addresslist);
		addresslist_listview.setAdapter(_adapter);
		addresslist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// addWidget sets ismore false on every entry it builds; arg2 is the tapped row,
				// used directly as an index into addresslist.
				if (!addresslist.get(arg2).isIsmore()) {
					String phone = addresslist.get(arg2).getPhone();
					SharedPreferences sp = getSharedPreferences("b_user",
							Context.MODE_PRIVATE);
					int uid = sp.getInt("b_uid", 0);
					String token = sp.getString("b_token", null);
					BHALD_CommonM.sendSMS(Activity_Family_circle_AddressList.this, phone);
					new Thread(new Family_circle_Send_invited_apply_Thread(
							handler, uid, token, phone, entity_id)).start();
					// handler was created on the main thread, so its handleMessage cannot run
					// until this callback returns and the number is stored before any response is
					// read.
					invitedPhone = phone;
				}
			}
		});

		back.setOnClickListener(this);
	};

	/**
	 * Runs one query for all contacts, then one phone query per contact, keeping each contact as a
	 * name plus a string of its numbers.
	 */
	public void getSMSlist() {
		list = new ArrayList<Map<String, String>>();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, null);

		while (cur.moveToNext()) {

			int nameIndex = cur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

			String name = cur.getString(nameIndex);

			String contactId = cur.getString(cur
					.getColumnIndex(ContactsContract.Contacts._ID));

			Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
									+ contactId, null, null);
			String number = "";
			while (phones.moveToNext()) {
				String strPhoneNumber = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

				// Each number loses its inner spaces and gains one trailing space, e.g. numbers
				// "12 3" and "45" give "123 45 ".
				number = new StringBuilder(String.valueOf(number))
						.append(strPhoneNumber.replace(" ", "")).append(" ")
						.toString();
			}
			phones.close();

			// Drops any contact whose joined numbers contain the user's own number as a substring,
			// so the user is not offered; a contact with no numbers is kept with an empty string.
			if (!number.contains(mPhone)) {
				Map<String, String> contacts = new HashMap<String, String>();
				contacts.put("name", name);
				contacts.put("number", number);
				list.add(contacts);
			}
		}
		cur.close();
	}

	/**
	 * Keys of the invite response JSON; a status.code of 200 marks success.
	 */
	public static final String ERROR="error";
	public static final String STATUS = "status";
	public static final String CODE = "code";
	public static final String MESSAGE="message";
	public static final int SUCCESSCODE=200;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			JSONObject json = null;
			try {
				String str = msg.obj.toString();

				Log.d("family", "get invite response:" + str);
				json = new JSONObject(str);
				// A response with a status object carries a result code; one without it is
				// expected to carry error.message, which becomes the toast text.
				if (str.contains(STATUS)) {
					if (json.getJSONObject(STATUS).getInt(CODE) == SUCCESSCODE) {
						Toast.makeText(Activity_Family_circle_AddressList.this,
								getString(R.string.invite_successful),
								Toast.LENGTH_SHORT).show();
						// The launching intent is reused as the result, so the caller gets its own
						// extras back plus "mobile".
						Intent data = getIntent();
						data.putExtra("mobile", invitedPhone);
						setResult(Activity.RESULT_OK, data);
						finish();
					} else {

						Toast.makeText(Activity_Family_circle_AddressList.this,
								getString(R.string.invite_no_successful),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					Toast.makeText(Activity_Family_circle_AddressList.this,
							json.getJSONObject(ERROR).getString(MESSAGE),
							Toast.LENGTH_SHORT).show();
					finish();
				}

			} catch (JSONException e) {
				// A malformed response is only logged and the screen stays open.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 14126 is the result code set by the baby list and SMS invite screens
		if (14126 == resultCode) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
}
