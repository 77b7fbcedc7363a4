/*
 * Shows seven readings as radio buttons split across two groups, with warning icons beside some of
 * them. Values come either from the first entry of Activity_Status's static lists (setButText,
 * setRed) or from a batch of type/value/level maps (UpdataText). Each path writes formatted text
 * onto a button and sends message codes through the view's Handler to show or hide the icons.
 * Checking a button highlights its label, clears the other group and reports to the
 * ButOnCheckedCallback, which must be registered through setOnClickListener first. setRed checks
 * the latest value against stored per-baby limits on a worker thread and leaves the icon change to
 * the Handler.
 */
package ixtetro.qiwo.com.babycare.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Status;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.DefaultValueManage;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The widgets of the inflated panel are held as fields; the radio groups and buttons are public,
 * so callers can reach them directly.
 */
public class TypeLayout extends FrameLayout{
	private Context context;
	private LayoutInflater mLayoutInflater;
	/**
	 * Set only through setOnClickListener. The refresh click and every handled check call it
	 * directly, so it must be set before the user can touch the panel.
	 */
	ButOnCheckedCallback butOnCheckedCallback;
	public RadioGroup genderGroup1,genderGroup2;
	public RadioButton but_1,but_2,but_3,but_4,but_5,but_6,but_7,but_8;
	TextView TextView01,TextView02,TextView03,TextView04,TextView06,TextView07;
	private ImageView imageView_heart,imageView_body,imageView_height,imageView_weight,imageView_air,imageView_temp,imageView_humidity;
	private Button but_refresh;
	/**
	 * Set and cleared within one onCheckedChanged call. Check events arrive on the UI thread, so
	 * the nested call made by clearCheck sees it set and returns.
	 */
	private Boolean changeedGroup=false;
	/**
	 * Written by UpdataText. The worker runnable declares its own fields with the same names, so
	 * setRed never changes these.
	 */
	int upNum,downNum;
	float upNumF,downNumF;
	private String uid=null;
	/**
	 * Only the constructors that take an AttributeSet exist, so the view is built from XML or with
	 * explicit attributes; both run init.
	 */
	public TypeLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		init(context,attrs, 0);
	}
	public TypeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		this.context=context;
		init(context,attrs, defStyle);
	}
	private void init(Context context, AttributeSet attrs, int defStyle) {
		mLayoutInflater=LayoutInflater.from(context);
		this.context=context;
		// Inflated with no parent, so the layout's root becomes a single child added at the end of
		// init. Until then every lookup must go through view.findViewById rather than this
		// FrameLayout.
		View view = mLayoutInflater.inflate(R.layout.type_layout, null);
		// The baby's id (the key the thresholds are saved under) is read once at construction; the
		// threshold lookups keep using it even if the baby changes later.
		uid=String.valueOf(DeviceMessage.getInstance().getEntity_Id(context));
		genderGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
		genderGroup2 = (RadioGroup) view.findViewById(R.id.radioGroup2);
		// Each group gets its own listener instance, but the re-entry flag is a field of the outer
		// view, so both instances share it; that shared flag is what stops the two groups from
		// clearing each other in a loop.
		genderGroup1.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		genderGroup2.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());
		TextView01 = (TextView) view.findViewById(R.id.TextView01);
		TextView02 = (TextView) view.findViewById(R.id.TextView02);
		TextView03 = (TextView) view.findViewById(R.id.TextView03);
		TextView04 = (TextView) view.findViewById(R.id.TextView04);
		TextView06 = (TextView) view.findViewById(R.id.TextView06);
		TextView07 = (TextView) view.findViewById(R.id.TextView07);
		imageView_heart = (ImageView) view.findViewById(R.id.imageView_heart);
		imageView_body = (ImageView) view.findViewById(R.id.imageView_body);
		imageView_height = (ImageView) view.findViewById(R.id.imageView_height);
		imageView_weight = (ImageView) view.findViewById(R.id.imageView_weight);
		imageView_air = (ImageView) view.findViewById(R.id.imageView_air);
		imageView_temp = (ImageView) view.findViewById(R.id.imageView_temp);
		imageView_humidity = (ImageView) view.findViewById(R.id.imageView_humidity);
		
		// The buttons map to the lists in this order, as the setButText branches write them: but_1
		// to list_heart, but_2 to list_body, but_3 to list_height, but_4 to list_weight, but_5 to
		// list_air, but_6 to list_temp and but_7 to list_humidity.
		this.but_1 = (RadioButton) view.findViewById(R.id.radioButton1);
		but_2 = (RadioButton) view.findViewById(R.id.radioButton2);
		but_3 = (RadioButton) view.findViewById(R.id.radioButton3);
		but_4 = (RadioButton) view.findViewById(R.id.radioButton4);
		but_5 = (RadioButton) view.findViewById(R.id.radioButton5);
		but_6 = (RadioButton) view.findViewById(R.id.radioButton6);
		but_7 = (RadioButton) view.findViewById(R.id.radioButton7);
		but_refresh=(Button) view.findViewById(R.id.but_refresh);
		
		// The refresh button reports through the eighth callback method, not through any radio
		// check.
		but_refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				butOnCheckedCallback.OnCheckedChangedBut8();
			}
		});
		
		addView(view);
	}
	
	/**
	 * Overloads View.setOnClickListener with a different parameter type, so it registers the check
	 * and refresh callback rather than a click listener on the frame. Passing null is accepted,
	 * but the next check or refresh then throws NullPointerException.
	 */
	public void setOnClickListener(ButOnCheckedCallback butOnCheckedCallback){
		this.butOnCheckedCallback=butOnCheckedCallback;
	}
	
	/**
	 * Methods 1 to 7 match the radio buttons of the same number, and method 8 is fired by the
	 * refresh button.
	 */
	public interface ButOnCheckedCallback{
		void OnCheckedChangedBut1();
		void OnCheckedChangedBut2();
		void OnCheckedChangedBut3();
		void OnCheckedChangedBut4();
		void OnCheckedChangedBut5();
		void OnCheckedChangedBut6();
		void OnCheckedChangedBut7();
		void OnCheckedChangedBut8();
	}
	
	/**
	 * Paints the selected reading's label white and resets every other label to its own color
	 * resource, so only one label stands out at a time. Types 1 to 4, 6 and 7 whiten TextView01 to
	 * 04, 06 and 07 respectively. Type 5 leaves every label in its own color, and any other value
	 * changes nothing.
	 */
	@SuppressLint("ResourceAsColor")
	public void setTextColor(int type){
		switch (type) {
		case 1:
			TextView01.setTextColor(context.getResources().getColor(R.color.white));
			TextView02.setTextColor(context.getResources().getColor(R.color.text_boby_temp));
			TextView03.setTextColor(context.getResources().getColor(R.color.text_height));
			TextView04.setTextColor(context.getResources().getColor(R.color.text_weight));
			TextView06.setTextColor(context.getResources().getColor(R.color.text_room_temp));
			TextView07.setTextColor(context.getResources().getColor(R.color.text_humidity));
			break;
		case 2:
			TextView01.setTextColor(context.getResources().getColor(R.color.text_heart));
			TextView02.setTextColor(context.getResources().getColor(R.color.white));
			TextView03.setTextColor(context.getResources().getColor(R.color.text_height));
			TextView04.setTextColor(context.getResources().getColor(R.color.text_weight));
			TextView06.setTextColor(context.getResources().getColor(R.color.text_room_temp));
			TextView07.setTextColor(context.getResources().getColor(R.color.text_humidity));
			break;
		case 3:
			TextView01.setTextColor(context.getResources().getColor(R.color.text_heart));
			TextView02.setTextColor(context.getResources().getColor(R.color.text_boby_temp));
			TextView03.setTextColor(context.getResources().getColor(R.color.white));
			TextView04.setTextColor(context.getResources().getColor(R.color.text_weight));
			TextView06.setTextColor(context.getResources().getColor(R.color.text_room_temp));
			TextView07.setTextColor(context.getResources().getColor(R.color.text_humidity));
			break;
		case 4:
			TextView01.setTextColor(context.getResources().getColor(R.color.text_heart));
			TextView02.setTextColor(context.getResources().getColor(R.color.text_boby_temp));
			TextView03.setTextColor(context.getResources().getColor(R.color.text_height));
			TextView04.setTextColor(context.getResources().getColor(R.color.white));
			TextView06.setTextColor(context.getResources().getColor(R.color.text_room_temp));
			TextView07.setTextColor(context.getResources().getColor(R.color.text_humidity));
			break;
		case 5:
			TextView01.setTextColor(context.getResources().getColor(R.color.text_heart));
			TextView02.setTextColor(context.getResources().getColor(R.color.text_boby_temp));
			TextView03.setTextColor(context.getResources().getColor(R.color.text_height));
			TextView04.setTextColor(context.getResources().getColor(R.color.text_weight));
			TextView06.setTextColor(context.getResources().getColor(R.color.text_room_temp));
			TextView07.setTextColor(context.getResources().getColor(R.color.text_humidity));
			break;
		case 6:
			TextView01.setTextColor(context.getResources().getColor(R.color.text_heart));
			TextView02.setTextColor(context.getResources().getColor(R.color.text_boby_temp));
			TextView03.setTextColor(context.getResources().getColor(R.color.text_height));
			TextView04.setTextColor(context.getResources().getColor(R.color.text_weight));
			TextView06.setTextColor(context.getResources().getColor(R.color.white));
			TextView07.setTextColor(context.getResources().getColor(R.color.text_humidity));
			break;
		case 7:
			TextView01.setTextColor(context.getResources().getColor(R.color.text_heart));
			TextView02.setTextColor(context.getResources().getColor(R.color.text_boby_temp));
			TextView03.setTextColor(context.getResources().getColor(R.color.text_height));
			TextView04.setTextColor(context.getResources().getColor(R.color.text_weight));
			TextView06.setTextColor(context.getResources().getColor(R.color.text_room_temp));
			TextView07.setTextColor(context.getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the view, normally the UI thread; setRed's worker thread relies on this to
	 * change visibility. In each code the tens digit picks the icon (1 heart, 2 body, 3 temp, 4
	 * humidity, 5 air) and the units digit picks the state: 1 shows the icon and 2 hides it. For
	 * example, 41 shows imageView_humidity; codes outside these are ignored.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				imageView_heart.setVisibility(View.VISIBLE);
				System.out.println("View.VISIBLE");
				break;
			case 12:
				imageView_heart.setVisibility(View.GONE);
				System.out.println("View.GONE");
				break;
			case 21:
				imageView_body.setVisibility(View.VISIBLE);
				break;
			case 22:
				imageView_body.setVisibility(View.GONE);
				break;
			case 31:
				imageView_temp.setVisibility(View.VISIBLE);
				break;
			case 32:
				imageView_temp.setVisibility(View.GONE);
				break;
			case 41:
				imageView_humidity.setVisibility(View.VISIBLE);
				break;
			case 42:
				imageView_humidity.setVisibility(View.GONE);
				break;
			case 51:
				imageView_air.setVisibility(View.VISIBLE);
				break;
			case 52:
				imageView_air.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Checking a button in one group recolors the labels, fires the matching callback and then
	 * clears the other group, so at most one button across both groups stays checked.
	 */
	class MyRadioGroupOnCheckedChangedListener implements
	RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// guards against re-entry caused by clearCheck() on the other group
			if(!changeedGroup){
				changeedGroup=true;
				// A checkedId of -1, or an id from the other group, matches no case; then only the
				// clearing of the other group runs.
				if (group==genderGroup1) {
					switch (checkedId) {
					case R.id.radioButton1:
						setTextColor(1);
						butOnCheckedCallback.OnCheckedChangedBut1();
						break;
					case R.id.radioButton2:
						setTextColor(2);
						butOnCheckedCallback.OnCheckedChangedBut2();
						break;
					case R.id.radioButton3:
						setTextColor(3);
						butOnCheckedCallback.OnCheckedChangedBut3();
						break;
					case R.id.radioButton4:
						setTextColor(4);
						butOnCheckedCallback.OnCheckedChangedBut4();
						break;
					}
					// When this other group had a checked button, clearCheck fires the listener
					// again with checkedId -1. It runs after the callback, so the callback still
					// sees the other group's previous state.
					genderGroup2.clearCheck();
				}else if (group==genderGroup2) {
					switch (checkedId) {
					case R.id.radioButton5:
						setTextColor(5);
						butOnCheckedCallback.OnCheckedChangedBut5();
						break;
					case R.id.radioButton6:
						setTextColor(6);
						butOnCheckedCallback.OnCheckedChangedBut6();
						break;
					case R.id.radioButton7:
						setTextColor(7);
						butOnCheckedCallback.OnCheckedChangedBut7();
						break;
					}
					genderGroup1.clearCheck();
				}
				// Reset after both branches so the next user check is handled. If the callback
				// throws, this reset is skipped and every later check is ignored.
				changeedGroup=false;
			}
		}
	};
	/**
	 * Refreshes one button from the first entry of the matching Activity_Status list. Codes: 7
	 * heart to but_1, 6 body to but_2, 5 height to but_3, 4 weight to but_4, 3 air to but_5, 2
	 * humidity to but_7, 1 temp to but_6. A null list leaves the button untouched, and an empty
	 * list shows a placeholder string.
	 */
	public void setButText(int type){
		switch (type) {
		case 7:
			if (Activity_Status.list_heart!=null) {
				if (Activity_Status.list_heart.size()>0) {
					// Values are parsed from strings. A non-numeric value throws
					// NumberFormatException, and a null value throws NullPointerException from
					// Float.valueOf.
					float hea=Float.valueOf(Activity_Status.list_heart.get(0).get("value"));
					// Level 0 hides the heart icon and shows the raw value. Level -3 shows
					// status_text10 and leaves the icon as it was. Any other level shows the icon
					// and, for a value of 65535 or more, shows status_text9 instead of the value.
					// Comparing the Integer with == against an int literal unboxes it, so numbers
					// are compared.
					if (Integer.valueOf(Activity_Status.list_heart.get(0).get("level"))==0) {
						handler.sendEmptyMessage(12);
						but_1.setText(Activity_Status.list_heart.get(0).get("value"));
					}else if (Integer.valueOf(Activity_Status.list_heart.get(0).get("level"))==-3) {
						but_1.setText(getResources().getString(R.string.status_text10));
					}else{
						handler.sendEmptyMessage(11);
						if (hea>=65535) {
							but_1.setText(context.getString(R.string.status_text9));
						}else{
							but_1.setText(Activity_Status.list_heart.get(0).get("value"));
						}
					}
				}else {
					but_1.setText(context.getString(R.string.status_text0));
				}
			}
			break;
		case 6:
			if (Activity_Status.list_body!=null) {
				if (Activity_Status.list_body.size()>0) {
					float data=Float.valueOf(Activity_Status.list_body.get(0).get("value"));
					// The body cut-off is 3100: "3099.5" is displayed as is, while "3100" is
					// replaced by status_text9. No level is read and no icon is changed in this
					// path.
					if (data>=3100) {
						but_2.setText(context.getString(R.string.status_text9));
					}else {
						but_2.setText(Activity_Status.list_body.get(0).get("value"));
					}
				}else {
					but_2.setText(context.getString(R.string.status_text0));
				}
			}
			break;
		case 5:
			if (Activity_Status.list_height!=null) {
				if (Activity_Status.list_height.size()>0) {
					// Height and weight are shown exactly as stored, with no cut-off and no unit.
					but_3.setText(Activity_Status.list_height.get(0).get("value"));
				}else {
					but_3.setText(context.getString(R.string.status_text0));
				}
			}
			break;
		case 4:
			if (Activity_Status.list_weight!=null) {
				if (Activity_Status.list_weight.size()>0) {
					but_4.setText(Activity_Status.list_weight.get(0).get("value"));
				}else {
					but_4.setText(context.getString(R.string.status_text0));
				}
			}
			break;
		case 3:
			if (Activity_Status.list_air!=null) {
				if (Activity_Status.list_air.size()>0) {
					// Parsed as an integer, so a decimal string such as "2.0" throws
					// NumberFormatException. 0xFF (255) shows status_text9, 1 to 4 map to the
					// symbol_air strings, and any other number leaves the previous text. An empty
					// list shows status_text5 rather than status_text0.
					int air=Integer.valueOf(Activity_Status.list_air.get(0).get("value"));
					if (air==0xFF) {
						but_5.setText(context.getString(R.string.status_text9));
					}else if (air==1) {
						but_5.setText(getResources().getString(R.string.symbol_air_1));
					}else if (air==2) {
						but_5.setText(getResources().getString(R.string.symbol_air_2));
					}else if (air==3) {
						but_5.setText(getResources().getString(R.string.symbol_air_3));
					}else if (air==4) {
						but_5.setText(getResources().getString(R.string.symbol_air_4));
					}
				}else {
					but_5.setText(context.getString(R.string.status_text5));
				}
			}
			break;
		case 2:
			if (Activity_Status.list_humidity!=null) {
				if (Activity_Status.list_humidity.size()>0) {
					float data=Float.valueOf(Activity_Status.list_humidity.get(0).get("value"));
					// Humidity and temperature only apply the 65535 cut-off here; their level is
					// not read and no icon changes.
					if (data>=65535) {
						but_7.setText(context.getString(R.string.status_text9));				
					}else {
						but_7.setText(Activity_Status.list_humidity.get(0).get("value"));
					}
				}else {
					but_7.setText(context.getString(R.string.status_text0));
				}
			}
			break;
		case 1:
			if (Activity_Status.list_temp!=null) {
				if (Activity_Status.list_temp.size()>0) {
					float data=Float.valueOf(Activity_Status.list_temp.get(0).get("value"));
					if (data>=65535) {
						but_6.setText(context.getString(R.string.status_text9));				
					}else {
						but_6.setText(Activity_Status.list_temp.get(0).get("value"));
					}
				}else {
					but_6.setText(context.getString(R.string.status_text0));
				}
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Refreshes all seven buttons in one pass using the same rules as the typed overload, from
	 * humidity through to heart; only the heart branch posts icon messages. Each list is checked
	 * on its own, so a null list skips only its own button.
	 */
	public void setButText(){
		if (Activity_Status.list_humidity!=null) {
			if (Activity_Status.list_humidity.size()>0) {
				float data=Float.valueOf(Activity_Status.list_humidity.get(0).get("value"));
				if (data>=65535) {
					but_7.setText(context.getString(R.string.status_text9));				
				}else {
					but_7.setText(Activity_Status.list_humidity.get(0).get("value"));
				}
			}else {
				but_7.setText(context.getString(R.string.status_text0));
			}
		}
		if (Activity_Status.list_temp!=null) {
			if (Activity_Status.list_temp.size()>0) {
				float data=Float.valueOf(Activity_Status.list_temp.get(0).get("value"));
				if (data>=65535) {
					but_6.setText(context.getString(R.string.status_text9));				
				}else {
					but_6.setText(Activity_Status.list_temp.get(0).get("value"));
				}
			}else {
				but_6.setText(context.getString(R.string.status_text0));
			}
		}
		if (Activity_Status.list_air!=null) {
			if (Activity_Status.list_air.size()>0) {
				int air=Integer.valueOf(Activity_Status.list_air.get(0).get("value"));
				if (air==0xFF) {
					but_5.setText(context.getString(R.string.status_text9));
				}else if (air==1) {
					but_5.setText(getResources().getString(R.string.symbol_air_1));
				}else if (air==2) {
					but_5.setText(getResources().getString(R.string.symbol_air_2));
				}else if (air==3) {
					but_5.setText(getResources().getString(R.string.symbol_air_3));
				}else if (air==4) {
					but_5.setText(getResources().getString(R.string.symbol_air_4));
				}
			}else {
				but_5.setText(context.getString(R.string.status_text5));
			}
		}
		if (Activity_Status.list_weight!=null) {
			if (Activity_Status.list_weight.size()>0) {
				but_4.setText(Activity_Status.list_weight.get(0).get("value"));
			}else {
				but_4.setText(context.getString(R.string.status_text0));
			}
		}
		if (Activity_Status.list_height!=null) {
			if (Activity_Status.list_height.size()>0) {
				but_3.setText(Activity_Status.list_height.get(0).get("value"));
			}else {
				but_3.setText(context.getString(R.string.status_text0));
			}
		}
		if (Activity_Status.list_body!=null) {
			if (Activity_Status.list_body.size()>0) {
				float data=Float.valueOf(Activity_Status.list_body.get(0).get("value"));
				if (data>=3100) {
					but_2.setText(context.getString(R.string.status_text9));
				}else {
					but_2.setText(Activity_Status.list_body.get(0).get("value"));
				}
			}else {
				but_2.setText(context.getString(R.string.status_text0));
			}
		}
		if (Activity_Status.list_heart!=null) {
			if (Activity_Status.list_heart.size()>0) {
				float hea=Float.valueOf(Activity_Status.list_heart.get(0).get("value"));
				if (Integer.valueOf(Activity_Status.list_heart.get(0).get("level"))==0) {
					handler.sendEmptyMessage(12);
					but_1.setText(Activity_Status.list_heart.get(0).get("value"));
				}else if (Integer.valueOf(Activity_Status.list_heart.get(0).get("level"))==-3) {
					but_1.setText(getResources().getString(R.string.status_text10));
				}else{
					handler.sendEmptyMessage(11);
					if (hea>=65535) {
						but_1.setText(context.getString(R.string.status_text9));
					}else{
						but_1.setText(Activity_Status.list_heart.get(0).get("value"));
					}
				}
			}else {
				but_1.setText(context.getString(R.string.status_text0));
			}
		}
	}
	
	/**
	 * Applies a batch of readings, each map holding "type", "value" and "level" strings. Type
	 * codes match setButText (1 to but_6, 2 to but_7, 3 to but_5, 4 to but_4, 5 to but_3, 6 to
	 * but_2, 7 to but_1), and unknown types are skipped. Entries are handled in list order, so a
	 * later entry of the same type overwrites an earlier one. Unlike setButText, the level decides
	 * the icon for temperature, humidity, body and heart.
	 */
	public void UpdataText(ArrayList<HashMap<String, String>> list){
		for (int i = 0; i < list.size(); i++) {
			if (Integer.valueOf(list.get(i).get("type"))==1) {//温度
				upNum=DefaultValueManage.getTempUpValue(context,uid);
				downNum=DefaultValueManage.getTempDownValue(context,uid);
				float data=Float.valueOf(list.get(i).get("value"));
				// Level 0 hides the temperature icon and shows the value, and -3 shows
				// status_text10 without touching the icon. Any other level shows the icon, and a
				// value of 65535 or more shows status_text9.
				if (Integer.valueOf(list.get(i).get("level"))==0) {
					handler.sendEmptyMessage(32);
					but_6.setText(list.get(i).get("value"));
				}else if (Integer.valueOf(list.get(i).get("level"))==-3) {
					but_6.setText(getResources().getString(R.string.status_text10));
				}else{
					handler.sendEmptyMessage(31);
					if (data>=65535) {
						but_6.setText(context.getString(R.string.status_text9));
					}else{
						but_6.setText(list.get(i).get("value"));
					}
				}
			}else if (Integer.valueOf(list.get(i).get("type"))==2) {//湿度
				upNumF=DefaultValueManage.getHumidityUpValue(context,uid);
				downNumF=DefaultValueManage.getHumidityDownValue(context,uid);
				float data=Float.valueOf(list.get(i).get("value"));
				// Only the level-0 text gets the symbol_1 suffix; the other branches show the bare
				// value or a status string.
				if (Integer.valueOf(list.get(i).get("level"))==0) {
					handler.sendEmptyMessage(42);
						but_7.setText(list.get(i).get("value")
								+ getResources().getString(R.string.symbol_1));
				}else if (Integer.valueOf(list.get(i).get("level"))==-3) {
					but_7.setText(getResources().getString(R.string.status_text10));
				}else{
					handler.sendEmptyMessage(41);
					if (data>=65535) {
						but_7.setText(context.getString(R.string.status_text9));
					}else{
						but_7.setText(list.get(i).get("value"));
					}
				}
			}else if (Integer.valueOf(list.get(i).get("type"))==3) {//空气
				// Here 0, not 0xFF, selects status_text9, so the same stored value can render
				// differently than through setButText; for example, 255 leaves the text unchanged
				// here. No icon message is sent for this type.
				int data=Integer.valueOf(list.get(i).get("value"));
				if (data==0) {
					but_5.setText(context.getString(R.string.status_text9));
				}else{
					if (data==1) {
						but_5.setText(getResources().getString(R.string.symbol_air_1));
					} else if (data==2) {
						but_5.setText(getResources().getString(R.string.symbol_air_2));
					} else if (data==3) {
						but_5.setText(getResources()
								.getString(R.string.symbol_air_3));
					} else if (data==4) {
						but_5.setText(getResources().getString(R.string.symbol_air_4));
					}
				}
			}else if (Integer.valueOf(list.get(i).get("type"))==4) {//体重
				// Weight and height append symbol_kg and symbol_cm straight onto the value string,
				// with no parsing and no level check.
				but_4.setText(list.get(i).get("value")+getResources().getString(R.string.symbol_kg));
			}else if (Integer.valueOf(list.get(i).get("type"))==5) {//身高
				but_3.setText(list.get(i).get("value")+getResources().getString(R.string.symbol_cm));
			}else if (Integer.valueOf(list.get(i).get("type"))==6) {//身体
				upNumF=DefaultValueManage.getBodyUpFloatValue(context,uid);
				downNumF=DefaultValueManage.getBodyDownFloatValue(context,uid);
				float data=Float.valueOf(list.get(i).get("value"));
				// Levels 0, -4, -3 and -2 all hide the body icon: 0 shows the value plus
				// symbol_temo, -4 and -3 show status_text10, and -2 shows status_text11. Other
				// levels show the icon, and a value above 100 (100.5, but not 100) is replaced by
				// status_text11.
				if (Integer.valueOf(list.get(i).get("level"))==0) {
					handler.sendEmptyMessage(22);
					but_2.setText(list.get(i).get("value")+getResources().getString(R.string.symbol_temo));
				}else if (Integer.valueOf(list.get(i).get("level"))==-4) {
					handler.sendEmptyMessage(22);
					but_2.setText(getResources().getString(R.string.status_text10));
				}else if(Integer.valueOf(list.get(i).get("level"))==-3) {
					handler.sendEmptyMessage(22);
					but_2.setText(getResources().getString(R.string.status_text10));
				}else if(Integer.valueOf(list.get(i).get("level"))==-2) {
					handler.sendEmptyMessage(22);
					but_2.setText(getResources().getString(R.string.status_text11));
				}else{
					handler.sendEmptyMessage(21);
					if (data>100) {
						but_2.setText(context.getString(R.string.status_text11));
					}else{
						but_2.setText(list.get(i).get("value"));
					}
				}
			}else if (Integer.valueOf(list.get(i).get("type"))==7) {//心
				upNum=DefaultValueManage.getHeartUpValue(context,uid);
				downNum=DefaultValueManage.getHeartDownValue(context,uid);
				float hea=Float.valueOf(list.get(i).get("value"));
				// Same level handling as the body branch, but with no unit. Its 65535 cut-off
				// shows status_text11, whereas setButText shows status_text9 for the same value.
				if (Integer.valueOf(list.get(i).get("level"))==0) {
					handler.sendEmptyMessage(12);
					but_1.setText(list.get(i).get("value"));
				}else if (Integer.valueOf(list.get(i).get("level"))==-4) {
					handler.sendEmptyMessage(12);
					but_1.setText(getResources().getString(R.string.status_text10));
				}else if (Integer.valueOf(list.get(i).get("level"))==-3) {
					handler.sendEmptyMessage(12);
					but_1.setText(getResources().getString(R.string.status_text10));
				}else if(Integer.valueOf(list.get(i).get("level"))==-2) {
					handler.sendEmptyMessage(12);
					but_1.setText(getResources().getString(R.string.status_text11));
				}else{
					handler.sendEmptyMessage(11);
					if (hea>=65535) {
						but_1.setText(context.getString(R.string.status_text11));
					}else{
						but_1.setText(list.get(i).get("value"));
					}
				}
			}
		}
	}
	/**
	 * Starts a new thread on every call. The worker only reads stored values and limits and sends
	 * handler messages, so the visibility change runs on the handler's thread. Separate calls are
	 * not ordered, so two quick calls for the same type may post in either order.
	 */
	public void setRed(int type){
		System.out.println("setRed()---------");
		new Thread(new runnable(type)).start();
	}
	/**
	 * Decides one warning icon from the first entry of a static list and the stored per-baby
	 * limits. Its type codes differ from setButText: 1 is humidity, 2 temperature, 3 air, 6 body
	 * and 7 heart, while 4, 5 and any other value do nothing. The fields below shadow the outer
	 * view's fields with the same names.
	 */
	class runnable implements Runnable{
		int type=0;
		int upNum,downNum;
		float upNumF,downNumF;
		runnable(int type){
			this.type=type;
		}
		@Override
		public void run() {
			switch (type) {
			case 1:
				if (Activity_Status.list_humidity!=null) {
					if (Activity_Status.list_humidity.size()>0) {
						upNumF=DefaultValueManage.getHumidityUpValue(context,uid);
						downNumF=DefaultValueManage.getHumidityDownValue(context,uid);
						float data=Float.valueOf(Activity_Status.list_humidity.get(0).get("value"));
						// A value of 65535 or more sends nothing, leaving the icon in its last
						// state. Otherwise a value outside the closed range [down, up] shows the
						// icon. Example: with down 30 and up 70, a value of 75 posts 41 and shows
						// the icon, while 70 posts 42 and hides it.
						if (data>=65535){
							
						}else if (data>upNumF||data<downNumF) {
							handler.sendEmptyMessage(41);
						}else {
							handler.sendEmptyMessage(42);
						}
					}
				}
				break;
			case 2:
				if (Activity_Status.list_temp!=null) {
					if (Activity_Status.list_temp.size()>0) {
						upNum=DefaultValueManage.getTempUpValue(context,uid);
						downNum=DefaultValueManage.getTempDownValue(context,uid);
						float data=Float.valueOf(Activity_Status.list_temp.get(0).get("value"));
						if (data>=65535){
							
						}else if(data>upNum||data<downNum) {
							handler.sendEmptyMessage(31);
						}else{
							handler.sendEmptyMessage(32);
						}
					}
				}
				break;
			case 3:
				if (Activity_Status.list_air!=null) {
					if (Activity_Status.list_air.size()>0) {
						// Air uses fixed limits of 0 to 2 instead of stored ones. A value of 255
						// or more hides the icon, 3 or 4 shows it, and 0 to 2 hide it.
						upNumF=2;
						downNumF=0;
						float data=Float.valueOf(Activity_Status.list_air.get(0).get("value"));
						if (data>=255) {
							handler.sendEmptyMessage(52);	
						}else if (data>upNumF||data<downNumF) {
							handler.sendEmptyMessage(51);
						}else{
							handler.sendEmptyMessage(52);
						}
					}
				}
				break;
			case 6:
				if (Activity_Status.list_body!=null) {
					if (Activity_Status.list_body.size()>0) {
						upNumF=DefaultValueManage.getBodyUpFloatValue(context,uid);
						downNumF=DefaultValueManage.getBodyDownFloatValue(context,uid);
						float data=Float.valueOf(Activity_Status.list_body.get(0).get("value"));
						// Body values of 3100 or more send nothing, the same cut-off setButText
						// uses for this list.
						if (data>=3100) {
						
						}else if (data>upNumF||data<downNumF) {
							handler.sendEmptyMessage(21);
						}else{
							handler.sendEmptyMessage(22);
						}
					}
				}
				break;
			case 7:
				if (Activity_Status.list_heart!=null) {
					if (Activity_Status.list_heart.size()>0) {
						upNum=DefaultValueManage.getHeartUpValue(context,uid);
						downNum=DefaultValueManage.getHeartDownValue(context,uid);
						 System.out.println("upNum:"+upNum);
						 System.out.println("downNum:"+downNum);
						// Heart limits are read for every run, so a limit changed in
						// DefaultValueManage takes effect on the next setRed(7) call.
						float data=Float.valueOf(Activity_Status.list_heart.get(0).get("value"));
						if (data>=65535){
							
						}else if(data>upNum||data<downNum) {
							handler.sendEmptyMessage(11);
						}else{
							handler.sendEmptyMessage(12);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Null or empty text is ignored (TextUtils.isEmpty is true for both), so the button keeps its
	 * previous text. The following setTextN methods apply the same rule to their own buttons.
	 */
	public void setText1(String text){
		if (!TextUtils.isEmpty(text)) {
			but_1.setText(text);
		}
	}
	public void setText2(String text){
		if (!TextUtils.isEmpty(text)) {
			but_2.setText(text);
		}
	}
	public void setText3(String text){
		if (!TextUtils.isEmpty(text)) {
			but_3.setText(text);
		}
	}
	public void setText4(String text){
		if (!TextUtils.isEmpty(text)) {
			but_4.setText(text);
		}
	}
	public void setText5(String text){
		if (!TextUtils.isEmpty(text)) {
			but_5.setText(text);
		}
	}
	public void setText6(String text){
		if (!TextUtils.isEmpty(text)) {
			but_6.setText(text);
		}
	}
	public void setText7(String text){
		if (!TextUtils.isEmpty(text)) {
			but_7.setText(text);
		}
	}
	public void setText8(String text){
		if (!TextUtils.isEmpty(text)) {
			but_8.setText(text);
		}
	}
}
