/*
 * Displays one kind of measurement record as list rows, with the kind chosen by the status code
 * given to the constructor; each record is a string map keyed date, time, time2, value, level and
 * key. getView formats the value with a unit and shows it in red with the alarm button when its
 * level and the stored bounds for the device's entity id mark it out of range. It also greys the
 * row chosen by setSelection and wires a delete button to a confirmation dialog, whose OK button
 * hands the row's key and position to Status_Delete_Data on a new thread. setData, remove and
 * setSelection each refresh the list through notifyDataSetChanged.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.Thread.Status_Delete_Data;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.DefaultValueManage;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyIndexAdapter extends BaseAdapter {
	Context context;
	/**
	 * -1 skips the unit and every alarm check; values 1 to 7 select the unit text, the bounds and
	 * the value formatting in getView, setUnit, getUpNum and getDownNum.
	 */
	int status=-1;
	String myUid; 
	public BabyIndexAdapter(Context context,int status,Handler handler) {
		this.inflater = LayoutInflater.from(context);
		this.status=status;
		this.context=context;
		this.handler=handler;
		// Read once here, so later bound lookups use the entity id as it was at construction.
		myUid=String.valueOf(DeviceMessage.getInstance().getEntity_Id(context));
	}

	private Handler handler;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> datas = null;
	public void setData(ArrayList<HashMap<String, String>> datass) {
		datas = datass;
		this.notifyDataSetChanged();
	}
	/**
	 * Needs a list from setData and an index within it.
	 */
	public void remove(int position){
		datas.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null both when no data has been set and when the list is empty.
		return (datas != null && datas.size() != 0) ? (HashMap<String, String>) datas
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 
	/**
	 * Index of the highlighted row; -1 highlights none.
	 */
	int selection=-1;
	public void setSelection(int position){
		selection=position;
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.data = (TextView) convertView.findViewById(R.id.data);
			holder.unit = (TextView) convertView.findViewById(R.id.textView3);	
			holder.relativeLayout=(RelativeLayout) convertView.findViewById(R.id.front);
			holder.alarm=(Button) convertView.findViewById(R.id.alarm);
			holder.delete=(Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.date.setText((String) datas.get(position).get("date"));

		// Status 2 rows show the span time–time2 followed by a fixed label; other statuses show
		// time alone.
		if(status==2){
			holder.time.setText((String) datas.get(position).get("time")+"-"
							+ datas.get(position).get("time2")+"平均体温");
		}else{
			holder.time.setText((String) datas.get(position).get("time"));
		}

		// Any parse failure below (missing or non-numeric value or level) is caught, and the row's
		// value, alarm, background and delete action are then reset.
		try{
			// Only status 5 turns the literal text "null" into 0; for any other status that text
			// makes Float.valueOf throw, and the row falls to the catch block.
			float data2=(status==5&&"null".equals(datas.get(position).get("value")))?0:Float.valueOf(datas.get(position).get("value"));
		
			// Truncates toward zero, so 36.9 compares as 36 against the bounds; status 2 compares
			// the unrounded value instead.
			int data =(int) data2;
			holder.data.setTextColor(context.getResources().getColor(R.color.seekbar_blue));

			if (status != -1) {
				setUnit(status,holder.unit);
					// Statuses 3, 4 and 5 never show the alarm, whatever their level.
					if (status==3||status==4||status==5) {
						holder.alarm.setVisibility(View.INVISIBLE);
					}else{
						// Level 0 or -3 hides the alarm without looking at the bounds; any other
						// level is checked against them below.
						if (Integer.valueOf(datas.get(position).get("level"))==0||Integer.valueOf(datas.get(position).get("level"))==-3) {
							holder.alarm.setVisibility(View.INVISIBLE);
						} else {
						// The row is marked as alarming first, then cleared again below if the
						// value lies within the bounds.
						holder.data.setTextColor(context.getResources().getColor(R.color.text_red));
						holder.alarm.setVisibility(View.VISIBLE);
						// For status 2 the value is checked against the stored fractional bounds
						// without truncation.
						if (status == 2 ? (DefaultValueManage.getBodyUpFloatValue(context, myUid) >= data2 && data2 >= DefaultValueManage.getBodyDownFloatValue(context, myUid))
								: (getUpNum(status) >= data && data >= getDownNum(status))) {
							holder.data.setTextColor(context.getResources().getColor(R.color.seekbar_blue));
							holder.alarm.setVisibility(View.INVISIBLE);
						
								
							} else {
								
								holder.data.setTextColor(context.getResources().getColor(R.color.text_red));
								holder.alarm.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			
			// Both branches set the background, so a recycled row does not keep the grey of
			// another position.
			if(selection==position){
				holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));
				
			}else{
			
				holder.relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			}

			// Status 5 maps the record to a level from 0 to 4. The text "null" gives 4; a level
			// field of -2 shows status_text8 and leaves level at -1; otherwise value itself is
			// parsed as the level. Level 0 clears the text, 1 to 4 each pick a symbol and colour,
			// and any other number leaves the text as it was.
			if (status==5) {
				int level=-1;
				if (datas.get(position).get("value").equals("null")) {
					level=4;
				} else {
						if (Integer.valueOf(datas.get(position).get("level")) == -2) {
						holder.data.setText(context.getString(R.string.status_text8));
						} else {
							System.out.println("DevicesString.VALUE:"+datas.get(position).get("value"));
							// Needs an integer string; a decimal value such as "2.0" throws and
							// sends the row to the catch block.
							level=(Integer.valueOf(datas.get(position).get("value")));
					}
				}
				
				if (level==0) {
					holder.data.setText("");
					
				} else if (level==1) {
					holder.data.setText(context.getResources().getString(R.string.symbol_air_1));
					holder.data.setTextColor(context.getResources().getColor(R.color.status_green));
				} else if (level==2) {
					holder.data.setText(context.getResources().getString(R.string.symbol_air_2));
					holder.data.setTextColor(context.getResources().getColor(R.color.status_violet));
				} else if (level==3) {
					holder.data.setText(context.getResources().getString(R.string.symbol_air_3));
					holder.data.setTextColor(context.getResources().getColor(R.color.status_yelow));
				} else if(level==4){

					holder.data.setText(context.getResources().getString(R.string.symbol_air_4));
					holder.data.setTextColor(context.getResources().getColor(R.color.seekbar_pink));
				}

			}
			else if (status==2) {
				System.out.println("体温："+position+"--::"+datas.get(position).get("value"));
				 // The raw value string is shown, so decimals appear exactly as stored.
				 holder.data.setText((String) datas.get(position).get("value"));
			
			}
			else if (status==1) {
				// Level -3 shows status_text10 in orange and hides the alarm, even if the bound
				// check above showed it; so does any value above 1000 at another level. Level -2
				// shows status_text8.
				if (Integer.valueOf(datas.get(position).get("level"))==-3) {
					holder.data.setTextColor(context.getResources().getColor(R.color.text_orange));
					holder.alarm.setVisibility(View.INVISIBLE);
					holder.data.setText(context.getString(R.string.status_text10));
				}
				else if (Integer.valueOf(datas.get(position).get("level")) == -2) {
					holder.data.setText(context.getString(R.string.status_text8));
				} else {
						 if (Integer.valueOf(datas.get(position).get("value"))>1000) {
							holder.data.setText(context.getString(R.string.status_text10));
							holder.data.setTextColor(context.getResources().getColor(R.color.text_orange));
							holder.alarm.setVisibility(View.INVISIBLE);
						}else{
							 holder.data.setText(datas.get(position).get("value"));
						}
					}

				}
			
			else{
				// Statuses 3, 4, 6, 7 and -1 share this branch; a missing level makes
				// Integer.valueOf throw, which sends the row to the catch block.
				if (Integer.valueOf(datas.get(position).get("level"))==-3) {
					
					holder.data.setText(context.getString(R.string.status_text10));
				}
				else if (Integer.valueOf(datas.get(position).get("level")) == -2) {
					holder.data.setText(context.getString(R.string.status_text8));
				} else {
					 holder.data.setText(datas.get(position).get("value"));
				}
			}
			
			// A fresh dialog and content view are made on each bind, and the listeners below
			// capture this row's position and this dialog.
			final View layout = inflater.inflate(R.layout.dialog_delete, null);
			Button but_cancel = (Button) layout.findViewById(R.id.but_cancel);
			Button but_ok = (Button) layout.findViewById(R.id.but_ok);
			final Dialog alertDialog = new AlertDialog.Builder(context).create();
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					default:
						return;
					}
				}
			};

			but_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {

					alertDialog.dismiss();
				}
			});

			but_ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("删除"+position);
					// The key is read when OK is clicked, so it belongs to whatever record sits at
					// this position at that moment. The adapter does not drop the row here; remove
					// is a separate call.
					String key=datas.get(position).get("key");
					
					new Thread(new Status_Delete_Data(key,handler,context,position)).start();
			
					alertDialog.dismiss();
				}
			});
			
			holder.delete.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					alertDialog.show();
					// The content view is set after show because AlertDialog builds its own
					// content when first shown, which would replace a view set earlier.
					alertDialog.getWindow().setContentView(layout);
					WindowManager.LayoutParams lp = alertDialog
							.getWindow().getAttributes();
					// Fixed width and height, in pixels, for the dialog window.
					lp.width = 700;
					lp.height = 700;
					alertDialog.getWindow().setAttributes(lp);
					
				}
				
			});


			
			
		} catch (Exception e) {
			// Resets what the try block may have set partway and detaches the delete listener, so
			// a row that failed to parse opens no dialog.
			holder.data.setText("");
			holder.alarm.setVisibility(View.INVISIBLE);
			holder.relativeLayout.setBackgroundColor(context.getResources().getColor(selection==position ? R.color.gray : R.color.white));
			holder.delete.setOnClickListener(null);
			e.printStackTrace();
		}

		return convertView;

	}

	/**
	 * Holds the row's views in the convertView tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView date, time, data, unit;
		public Button alarm,delete;
		public RelativeLayout relativeLayout;
	}

	/**
	 * Statuses 2 and 6 share the same symbol and 5 blanks the unit; any status outside 1 to 7
	 * leaves the previous text in place.
	 */
	public void setUnit(int status,TextView text){
		switch(status){
		case 1:
			
			text.setText(context.getResources().getString(R.string.heart_text_item));
			break;
		case 2:
		
			text.setText(context.getResources().getString(R.string.symbol_temo));
			break;
		case 3:
			
			text.setText(context.getResources().getString(R.string.symbol_cm));
			break;
		case 4:
			
			text.setText(context.getResources().getString(R.string.symbol_kg));


			break;
		case 5:
			
			text.setText("");
		
			break;
		case 6:
			
			text.setText(context.getResources().getString(R.string.symbol_temo));
			break;
		case 7:

			text.setText(context.getResources().getString(R.string.symbol_1));
	
			break;
		}
		
	}
	
	/**
	 * Returns 0 for statuses other than 1, 2, 6 and 7. The status 2 bound is truncated, so 37.5
	 * becomes 37, but getView compares status 2 against the float bounds directly.
	 */
	public int getUpNum(int status){
		int upNum = 0;
		switch(status){
		case 1:
			upNum= DefaultValueManage.getHeartUpValue(context,myUid);
			break;
		case 2:
			upNum = (int) DefaultValueManage.getBodyUpFloatValue(context, myUid);
			break;
		case 6:
			upNum=  DefaultValueManage.getTempUpValue(context, myUid);
			break;
		case 7:
			upNum= DefaultValueManage.getHumidityUpValue(context, myUid);
			break;
	
		}
		return upNum;
	}
	/**
	 * Lower-bound counterpart of getUpNum, with the same status mapping and the same default of 0.
	 */
	public int getDownNum(int status){
		int downNum = 0;
		switch(status){
		case 1:
			downNum=DefaultValueManage.getHeartDownValue(context,myUid);
			break;
		case 2:
			downNum= (int) DefaultValueManage.getBodyDownFloatValue(context, myUid);
			break;
		case 6:
			downNum= DefaultValueManage.getTempDownValue(context, myUid);
			break;
		case 7:
			downNum= DefaultValueManage.getHumidityDownValue(context, myUid);
			break;
	
		}
		return downNum;
	}


}
