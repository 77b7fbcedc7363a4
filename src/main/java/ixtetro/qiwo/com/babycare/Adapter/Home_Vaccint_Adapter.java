/*
 * Drives a ListView of upcoming vaccinations through the inner MyAdapter and can post a system
 * reminder notification. setlist sorts by days remaining and keeps up to two entries that are not
 * negative. init attaches the adapter once, rebinds the click listener that opens the detail
 * screen, and calls initDate when auto vaccine reminders are on for the user. getBabyList starts
 * one Vaccin_Get_List_Data thread per baby found in cached JSON. Each thread reports back to
 * handler2 with INITDATA, and initlist then posts a notification for that baby's nearest
 * vaccination.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Vaccin_Get_List_Data;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Vaccin_Content_No_Edit;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.MyVaccin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Home_Vaccint_Adapter {
	ListView listview;
	MyAdapter adapter;
	Context context;

	public Home_Vaccint_Adapter(Context context, ListView listview) {
		this.context = context;
		this.listview = listview;
		// ns is a field initializer, and those run before the constructor body, so it already
		// holds NOTIFICATION_SERVICE here.
		mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
	}

	public void setlist(List<MyVaccin> list) {
		// Sorts the caller's list in place, ascending by getNear_time().
		Collections.sort(list, new Comparator<MyVaccin>() {
			public int compare(final MyVaccin arg0, final MyVaccin arg1) {
				return arg0.getNear_time() == arg1.getNear_time() ? 0 : ((arg0
						.getNear_time() > arg1.getNear_time()) ? 1 : -1);
			}
		});
		// num counts the kept entries and the loop stops once it passes 1, so datas holds at most
		// two. For example, sorted times [-3, 0, 5, 9] keep 0 and 5.
		int num = 0;
		ArrayList<MyVaccin> datas = new ArrayList<MyVaccin>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getNear_time() >= 0) {
				++num;
				datas.add(list.get(i));
			}
			if (num > 1) {
				break;
			}
		}

		init(datas);

	}

	public void init(final ArrayList<MyVaccin> datas) {
		// The adapter is created only on the first call; later calls pass new data through
		// setList. The click listener is replaced each time so that arg2 indexes the latest datas.
		if (adapter == null) {
			adapter = new MyAdapter(datas);
			listview.setAdapter(adapter);
		} 
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundleSerializable = new Bundle();
				bundleSerializable.putSerializable("MyVaccin", datas.get(arg2));
				Intent intent = new Intent();
				intent.putExtras(bundleSerializable);
				intent.setClass(context, Activity_Vaccin_Content_No_Edit.class);
				context.startActivity(intent);
			}
		});
		adapter.setList(datas);
		
		if(DeviceMessage.getInstance().getAuto_Vaccine(context, DeviceMessage.getInstance().getUid(context))){
		initDate();
		}
	}

	class MyAdapter extends BaseAdapter {

		MyAdapter(ArrayList<MyVaccin> datas) {
			this.datas = datas;
		}

		void setList(ArrayList<MyVaccin> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		ArrayList<MyVaccin> datas = null;

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return datas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.acty_vaccin_home_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.text_vaccint_name);
				holder.day = (TextView) convertView
						.findViewById(R.id.text_day);
				holder.date = (TextView) convertView
						.findViewById(R.id.text_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(datas.get(position).getVaccine_name());
			System.out.println("holder.name.setText:::"
					+ datas.get(position).getVaccine_name());
			// A near time of 0 means the vaccination is due today. The colored span covers as many
			// leading characters as text_remind0 has.
			if (datas.get(position).getNear_time() == 0) {
				int color = context.getResources().getColor(
						R.color.pink_background);
				SpannableStringBuilder builder = new SpannableStringBuilder(
						context.getResources()
								.getString(R.string.text_remind_home1));
				builder.setSpan(new ForegroundColorSpan(color), 0, context
						.getResources().getString(R.string.text_remind0)
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.day.setText(builder);
			} else {
				setDays(
						holder.day,
						datas.get(position)
								.getNear_time());
			}
			holder.date.setText(datas.get(position).getVaccine_time());
			return convertView;
		}

		private void setDays(TextView textView, int day) {
			String days_after = context.getString(
					R.string.text_remind_home2, day);
			int start = context.getString(R.string.text_remind_home2).indexOf(
					"%d");
			int end = start + (String.valueOf(day)).length();
			int color = context.getResources().getColor(R.color.pink_background);
			SpannableStringBuilder builder = new SpannableStringBuilder(
					days_after);
			builder.setSpan(new ForegroundColorSpan(color), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(builder);
		}

		public final class ViewHolder {
			public TextView name;
			public TextView date;
			public TextView day;
			
		}
	}

	private final int INITDATA = 125;
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so worker
	 * results run on that thread and the object must be created where a Looper exists.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITDATA:
				@SuppressWarnings("unchecked")
				List<MyVaccin> list = (List<MyVaccin>) msg.obj;
				// An INITDATA message carries one baby's List<MyVaccin>; a null payload is
				// skipped.
				if (list != null) {
					System.out.println("getBabyName:"+list.get(0).getBabyName());
					System.out.println("getBabyName:"+list.get(0).getBabyName());
					initlist(list);
				}
				break;

			default:
				break;
			}
		}

	};
	NotificationManager mNotificationManager;
	Notification notification;

	public void initDate() {
		String date = "";
		int uid = DeviceMessage.getInstance().getUid(context);
		DeviceMessage.getInstance().getVaccintDay(context, uid);
		if(!date.equals(DeviceMessage.getInstance().getVaccintDay(context, uid))){
			getBabyList();
			DeviceMessage.getInstance().setVaccintDay(context, date, uid);
		}
	}
	public void getBabyList() {
		// Expects cached JSON that is an object with an "entities" array of objects holding "id"
		// and "name". A missing or empty value does nothing. A JSON error is printed, and threads
		// already started for earlier entities keep running.
		final SharedPreferences prefs = context.getSharedPreferences("ThreadQbbCache", Context.MODE_PRIVATE);
		String strJson = prefs.getString("Family_circle_Get_list_Threadstr", null);
		JSONArray jsonarray;
		try {
			if(!TextUtils.isEmpty(strJson)){
			JSONObject bb_jsonObject = new JSONObject(strJson);
			jsonarray = bb_jsonObject.getJSONArray("entities");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject bb_item = (JSONObject) jsonarray.get(i);
				String id = bb_item.getString("id");
				String bb_name = bb_item.getString("name");
				System.out.println(id+"**"+bb_name+"**"+i);

				// One worker runs per baby, and each answers through handler2 with INITDATA, so
				// several answers may arrive in any order.
				new Thread(new Vaccin_Get_List_Data(bb_name, id,18, context, handler2,
						INITDATA)).start();
			}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	public void initlist(List<MyVaccin> list) {

		// After sorting ascending, only the first entry with a near time of 0 or more triggers a
		// notification. For example, [-1, 3, 7] notifies for 3 days.
		Collections.sort(list, new Comparator<MyVaccin>() {
			public int compare(final MyVaccin arg0, final MyVaccin arg1) {
				return arg0.getNear_time() == arg1.getNear_time() ? 0 : ((arg0
						.getNear_time() > arg1.getNear_time()) ? 1 : -1);
			}
		});
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getNear_time() >=0) {
				System.out.println("发送通知----"+list.get(i).getBabyName()+"        --"+i+"*"+list.get(i).getEntity_id());
				// The entity id serves as the notification id, so a later call for the same entity
				// replaces the earlier notification.
				sendNotification("亲，距离"+list.get(i).getBabyName()+"打"+list.get(i).getVaccine_name()+"还有"+list.get(i).getNear_time()+"天", list.get(i),list.get(i).getEntity_id());
				System.out.println("发送通知完毕----"+list.get(i).getBabyName()+"        --"+i+"*"+list.get(i).getEntity_id());

				break;
			}
		}

	}
	String ns = Context.NOTIFICATION_SERVICE;

	@SuppressWarnings("deprecation")
	void sendNotification(String data,MyVaccin myVaccin,int id) {

		int icon = R.drawable.icon;
		CharSequence tickerText = "疫苗提醒";
		long when = System.currentTimeMillis();
		Context context = this.context;
		CharSequence contentTitle = "疫苗提醒";
		CharSequence contentText = data;

		Intent notificationIntent = new Intent();
		notificationIntent.setClass(this.context,
				Activity_Vaccin_Content_No_Edit.class);
		Bundle bundleSerializable = new Bundle();
		bundleSerializable.putSerializable("MyVaccin", myVaccin);
		notificationIntent.putExtras(bundleSerializable);

		// With FLAG_CANCEL_CURRENT, a pending intent with the same request id is cancelled and
		// rebuilt, so a tap delivers the newest MyVaccin.
		PendingIntent contentIntent = PendingIntent.getActivity(this.context,
				id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Above API 15 the Builder API is used; older versions fall back to the deprecated
		// constructor and setLatestEventInfo.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			notification = new Notification.Builder(this.context)
					.setAutoCancel(true).setTicker(contentTitle)
					.setSmallIcon(icon).setContentTitle(contentTitle)
					.setContentText(data).setWhen(System.currentTimeMillis())
					.setContentIntent(contentIntent).build();
		} else {
			notification = new Notification(icon, tickerText, when);
			notification.flags = Notification.FLAG_AUTO_CANCEL
					| Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);
		}
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// In Android vibration patterns the entries alternate wait and vibrate: 0 ms wait, 100 ms
		// buzz, 200 ms pause, 300 ms buzz.
		long[] vibrate = {0,100,200,300};
		notification.vibrate = vibrate;
		mNotificationManager.notify(id, notification);

	}

	/**
	 * Builds the same highlighted text as MyAdapter.setDays but returns it through toString(),
	 * which yields plain text.
	 */
	private String setDays(int days) {
		String days_after = context.getString(R.string.text_remind_home2, days);
		int start = context.getString(R.string.text_remind_home2).indexOf("%d");
		int end = start + (String.valueOf(days)).length();
		int color = context.getResources().getColor(R.color.pink_background);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				days_after);
		builder.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder.toString();
	}
}
