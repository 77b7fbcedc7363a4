/*
 * Fetches the zodiac, animal and blood-type readings for the stored birthday and blood type and
 * sends them to the Handler as a MingYun, with the caller's type as what. The MingYun also gets a
 * birth-hour label and the birthday. The request is a query-string fragment, not JSON. Each of the
 * three sections is parsed on its own, so a missing section leaves only its own fields null.
 * Nothing is sent when the status code is not 200 or the top-level JSON fails to parse.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.CommonM;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.MingYun;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料——命运
 *
 */

public class Get_MingYun_Date implements Runnable {

	Handler handler;
	String StrJson;
	int hand_type;
	Context mContext;

	public Get_MingYun_Date(Handler handler, int type, Context context) {
		this.handler = handler;
		this.hand_type = type;
		this.mContext = context;

		// Blood type and birthday are read once here, so later changes do not affect this request.
		StrJson = "&a=getConstellation&bloodtype="
				+ DeviceMessage.getInstance().getBlood_Type(context)
				+ "&birthday="
				+ DeviceMessage.getInstance().getBirthday(context);
	}



	@Override
	public void run() {
		try {
			JSONObject jObject = new JSONObject(
					CommonM.Get_MingYun_Data(StrJson));
			JSONObject objectStatus = jObject.getJSONObject("status");
			int strCode = objectStatus.getInt("code");
			if (strCode == 200) {

				// Every field starts as null, so a section that fails to parse leaves its values
				// null in the MingYun instead of ending run().
				String zodiac = null, zodiac_content = null, animal = null, animal_content = null, bloodtype = null, bloodtype_content = null,lunarday=null;
				try {
					JSONObject zodiacJObject = jObject.getJSONObject("data")
							.getJSONObject("zodiac");
					zodiac = zodiacJObject.getString("title");
					zodiac_content = zodiacJObject.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					JSONObject animalJObject = jObject.getJSONObject("data")
							.getJSONObject("animal");
					// lunarday is read first, so if it is missing, the animal title and content
					// are skipped as well.
					lunarday=animalJObject.getString("lunarday");
					animal = animalJObject.getString("title");
					animal_content = animalJObject.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					JSONObject bloodtypeJObject = jObject.getJSONObject("data")
							.getJSONObject("bloodtype");
					bloodtype = bloodtypeJObject.getString("title");
					bloodtype_content = bloodtypeJObject.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				MingYun mingYun=new MingYun();
				mingYun.setZodiac(zodiac);
				mingYun.setAnimal(animal);
				mingYun.setBloodtype(bloodtype);
				mingYun.setZodiac_content(zodiac_content);
				mingYun.setAnimal_content(animal_content);
				mingYun.setBloodtype_content(bloodtype_content);

				mingYun.setTime(initTime());
				mingYun.setLunarday(lunarday);
				
				// The birthday is read again at send time, so it can differ from the one used in
				// the request if it changed in between.
				mingYun.setDate(DeviceMessage.getInstance().getBirthday(mContext));

				
				Message message = new Message();
				message.what = hand_type;
				message.obj = mingYun;
				handler.sendMessage(message);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the stored birth time into a label from R.array.my_hour. The index comes from the hour
	 * before the first ':', computed as id / 2 + id % 2. For example, 13 gives 6 + 1 = 7 and 14
	 * gives 7 + 0 = 7, so hours 1–2 share index 1 and 3–4 share index 2. A time without ':'
	 * returns an empty string, and a non-numeric hour throws NumberFormatException.
	 */
	public String initTime() {
		String times = DeviceMessage.getInstance().getBirth_Time(mContext);
		int id = -1;
		String mytime = "";

		if (times.contains(":")) {
			String[] opp = times.split(":");
			id = Integer.valueOf(opp[0]);
		}
		if (id == -1) {
			mytime = "";
		} else {
			String[] my_time = mContext.getResources().getStringArray(
					R.array.my_hour);

			int item;
			// Hour 23 gives the first label (子); hour 0 falls through and gives item 0 too.
			if (id == 23) {
				// 23:00-01:
				mytime = my_time[0];
			} else {
				item = id / 2 + id % 2;
				System.out.println("item:" + item + "---"
						+ DeviceMessage.getInstance().getBirth_Time(mContext));
				System.out.println(" my_time[item]:" + my_time[item]);
				mytime = my_time[item];
			}

		}
		return mytime;
	}

}
