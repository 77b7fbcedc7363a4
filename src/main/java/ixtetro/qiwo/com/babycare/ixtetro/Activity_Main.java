/*
 * Hosts the app's main screen: a title bar with the current baby's name and a popup for switching
 * babies, plus four bottom tabs whose pages run as embedded activities inside one container. On
 * creation it starts push, registers a receiver for in-app broadcasts and fetches the user's baby
 * list on a worker thread. The reply reaches handler, which fills list, picks the stored default
 * baby and copies its details into DeviceMessage. Each baby selection then requests that baby's
 * gid on another thread; the reply sets the static gid and sends one of two video broadcasts.
 * Static bb_id, gid and isAllowRefresh share the selection with other code, and BabyEvent
 * callbacks keep list and the popup in step with added, removed or edited babies.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Family_circle_Get_list_Thread;
import ixtetro.qiwo.com.babycare.Thread.Get_gid_by_entity_id_Thread;
import ixtetro.qiwo.com.babycare.Thread.Updata_Version_Data;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.DailyList;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.KkBady;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.handler.BabyEvent;
import ixtetro.qiwo.com.babycare.handler.BabyEventHandler;
import ixtetro.qiwo.com.babycare.models.Baby;
import ixtetro.qiwo.com.babycare.push.Utils;
import ixtetro.qiwo.com.babycare.util.MyCamera;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.cyrorel.custom.library.weight.NestRadioGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with BabyEventHandler, so baby add, remove and info-change events reach
 * onBabyAdd, onBabyRemove and onBabyInfoChanged while the screen exists.
 */
@SuppressLint("SimpleDateFormat")
public class Activity_Main extends BaseActivity implements BabyEvent {
	
	private static final String Tag = "Activity_Main";

	/**
	 * Value the list thread is given for Message.arg1, so that handler reads msg.obj as the baby
	 * list reply.
	 */
	public final static int TAG_GET_LIST = 1000;
	/**
	 * arg1 marker for gid replies from Get_gid_by_entity_id_Thread; handler tells the two kinds of
	 * reply apart only by arg1.
	 */
	private static final int GET_GID_BY_ENTITY_ID_CODE = 0x205;
	
	@InjectView(R.id.container) LinearLayout mContainer;
	/**
	 * Babies from the last list reply, in server order; null until the first reply arrives. The
	 * popup adapter and the BabyEvent callbacks work on this same instance.
	 */
	private List<Baby> list = null;// 数据
	@InjectView(R.id.tabhost_bottom_radiogroup)NestRadioGroup tabhost_bottom_radiogroup;
	@InjectView(R.id.tab_baby)RadioButton tab_baby;
	@InjectView(R.id.tab_guide)RadioButton tab_guide;
	@InjectView(R.id.tab_diary)RadioButton tab_diary;
	@InjectView(R.id.tab_homegroup)RadioButton tab_homegroup;
	/**
	 * Small markers above the four tabs, toggled by setRadioPoint with type 0 to 3.
	 */
	TextView tv_radio_1,tv_radio_2,tv_radio_3,tv_radio_4;
	private TextView baby_name;
	private ImageView imageView_red;
	private ImageView event_message;
	private ImageView setting;
	private PopupWindow popupWindow  = null;
	private FrameLayout main_heading ;
	private BroadcastReceiver reveiver ;
	private Spinner spinner_baby;
	/**
	 * Set by the receiver when a bind-device broadcast names the current baby; onResume consumes
	 * it once and clears it.
	 */
	public static boolean isAllowRefresh = false;
	/**
	 * Id of the current baby, 0 when there is none; written on list load, on popup selection and
	 * on removal.
	 */
	public static int bb_id = 0;
	/**
	 * gid of the current baby, 0 until a gid reply with a non-empty value arrives; reset on every
	 * baby switch and in onDestroy.
	 */
	public static int gid = 0;
	public static String cur_bb_birthday = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Tag", Tag);
		super.onCreate(savedInstanceState);
		BHALDApplication.addMainActivity(this);
		initPush();

		// Starts the online-time window, which is uploaded with lastOnlineBabyId when the user
		// switches baby in the popup. lastOnlineBabyId holds this fixed id until setBabyMsg
		// replaces it with the selected baby's id.
		BHALDApplication.startOnlineTime = System.currentTimeMillis();
		BHALDApplication.lastOnlineBabyId = "123509";
		LogUtils.d("online", "start onLineTime Record!");

		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
		setContentView(R.layout.main);

        MyCamera.init();

		// Each action added here is handled in MyBroadcastReciver.onReceive. The receiver is
		// unregistered in onDestroy, so the two calls must stay paired.
		reveiver = new MyBroadcastReciver();
    	IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("ixtetro.qiwo.com.babycare.action.settabindex");
		intentFilter.addAction("ixtetro.qiwo.com.babycare.action.spinner");
		intentFilter.addAction("ixtetro.qiwo.com.babycare.action.unspinner");
		intentFilter.addAction("ixtetro.qiwo.com.babycare.action.binddevice");
		intentFilter.addAction("ixtetro.qiwo.com.babycare.action.alarm");
		intentFilter.addAction("ixtetro.qiwo.com.babycare.action.remind");
		intentFilter.addAction("ixtetro.qiwo.com.babycare.action.notification");
		intentFilter.addAction("ixtetro.qiwo.com.babycare.action.daily");
		intentFilter.addAction("ixtetro.qiwo.com.babycare.action.kk");
		intentFilter.addAction("detail_changed");
		intentFilter.addAction("com.bbc.family.update.view.action");
		registerReceiver(reveiver, intentFilter);
		
		// Views are looked up before addlist starts the request whose reply writes to them.
		addwidget();
		// Checking the baby tab lets the listener set in initView load the home page into the
		// container.
		tab_baby.setChecked(true);
		
		// Paired with removeBabyEventHandler in onDestroy.
		BabyEventHandler.getInstance().addBabyEventHandler(this);
	}

	//底部标签切换
	@Override
	protected void initView() {
		// Every tab change closes the baby popup and hides the header; only the baby tab shows it
		// again. index records the open tab, so the receiver can skip the red marker for the tab
		// in view.
		tabhost_bottom_radiogroup.setOnNestCheckedChangeListener(new NestRadioGroup.OnNestCheckedChangeListener() {

			@Override
			public void onCheckedChanged(NestRadioGroup group, int checkedId) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				main_heading.setVisibility(View.GONE);

				switch (checkedId) {
				case R.id.tab_baby:
					index = 0;
					main_heading.setVisibility(View.VISIBLE);
					changeUI("home", Intent.FLAG_ACTIVITY_NEW_TASK, Activity_baby_home.class);
					break;
				case R.id.tab_diary:
					index = 1;
					// Opening the diary tab clears its marker; the receiver sets it again only
					// while another tab is open.
					setRadioPoint(1, false);
					changeUI("daily", Intent.FLAG_ACTIVITY_NEW_TASK, DailyList.class);
					break;
				case R.id.tab_guide:
					index = 2;
					changeUI("assistant", Intent.FLAG_ACTIVITY_NEW_TASK, Activity_Assistant.class);
					break;
				case R.id.tab_homegroup:
					index = 3;
					setRadioPoint(3, false);
					changeUI("kk", Intent.FLAG_ACTIVITY_NEW_TASK, KkBady.class);
					break;
				}
			}
		});
	}

	/**
	 * Replaces the container's content with the window of an activity started through the
	 * LocalActivityManager under the key id, filling the container. Each tab uses its own key:
	 * home, daily, assistant or kk.
	 */
	private void changeUI(String id, int flag, Class<?> clasz) {
		mContainer.removeAllViews();
		mContainer
				.addView(
						getLocalActivityManager()
								.startActivity(
										id,
										new Intent(Activity_Main.this, clasz)
												.addFlags(flag)).getDecorView(),
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 启动百度Push服务
	 */
	private void initPush() {
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY,
				Utils.getMetaValue(Activity_Main.this, "api_key"));
	}

	@Override
	protected void onDestroy() {
		// Clears the shared gid and drops the receiver and event handler registered in onCreate;
		// the background upload service is started before the activity goes.
		gid = 0;
		unregisterReceiver(reveiver);
		BHALDApplication.startUploadServiceAtBackground();
		BabyEventHandler.getInstance().removeBabyEventHandler(this);
		super.onDestroy();
	}
	
	//获取控件
	public void addwidget(){

		main_heading = (FrameLayout)findViewById(R.id.main_heading);
		spinner_baby = (Spinner)findViewById(R.id.spinner_baby);
		baby_name = (TextView)findViewById(R.id.baby_name);
		baby_name.setOnClickListener(clickListener);
		imageView_red = (ImageView)findViewById(R.id.imageView_red);
		event_message = (ImageView)findViewById(R.id.event_message);
		event_message.setOnClickListener(clickListener);
		setting = (ImageView)findViewById(R.id.setting);
		setting.setOnClickListener(clickListener);
		
		tv_radio_1 = (TextView) findViewById(R.id.tv_radio_1);
		tv_radio_2 = (TextView) findViewById(R.id.tv_radio_2);
		tv_radio_3 = (TextView) findViewById(R.id.tv_radio_3);
		tv_radio_4 = (TextView) findViewById(R.id.tv_radio_4);
		
		addTab();
		addlist();
	}

	/**
	 * type 0 to 3 picks the marker over tabs 1 to 4; any other type changes nothing.
	 */
	public void setRadioPoint(int type, boolean isShow) {
		switch (type) {
		case 0:
			if (isShow) {
				tv_radio_1.setVisibility(View.VISIBLE);
			} else {
				tv_radio_1.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (isShow) {
				tv_radio_2.setVisibility(View.VISIBLE);
			} else {
				tv_radio_2.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (isShow) {
				tv_radio_3.setVisibility(View.VISIBLE);
			} else {
				tv_radio_3.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (isShow) {
				tv_radio_4.setVisibility(View.VISIBLE);
			} else {
				tv_radio_4.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
	public void addTab(){
	}

	/**
	 * Reads the login token and uid from the b_user preferences, falling back to the text token
	 * and uid 1 when they are absent, and requests the baby list on a new thread. The reply comes
	 * back to handler with arg1 TAG_GET_LIST. Called at startup, on baby add, on the family-circle
	 * update broadcast and from the popup fallback.
	 */
	public void addlist(){
		System.out.println("*********DFGHDFSHRTSJJGHJHDRTT");
		SharedPreferences sp = getSharedPreferences("b_user",0);
		String m_token = sp.getString("b_token", "token");
		int m_uid = sp.getInt("b_uid", 1);
		Log.d(Tag, "token=" + m_token);
		Log.d(Tag, "uid=" + m_uid);
		new Thread(new Family_circle_Get_list_Thread(handler,m_uid,m_token,TAG_GET_LIST)).start();
	}

	public void addVersion(){
		System.out.println("*********验证版本");
		new Thread(new Updata_Version_Data(getApplication(), handler2)).start();
	}

	/**
	 * Shows the red dot over the message icon when DeviceMessage.getUpdata_Version returns true
	 * and hides it otherwise; the message content is not read.
	 */
	public Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(DeviceMessage.getInstance().getUpdata_Version(getApplicationContext())){
				imageView_red.setVisibility(View.VISIBLE);
			}else{
				imageView_red.setVisibility(View.GONE);
			}
			
		};
	};
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@SuppressLint("CommitPrefEdits")
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.arg1 == TAG_GET_LIST) {
					LogUtils.e("handleMessage", "首页宝贝数据："+msg.obj.toString());
					JSONObject json;
					try {
						json = new JSONObject(msg.obj.toString());
						// A reply without status.code throws and is only logged, leaving the
						// previous list and selection in place.
						int code = json.getJSONObject("status").getInt("code");
						if (code == 200) {
							list = new ArrayList<Baby>();
							// The raw reply is cached in ThreadQbbCache before the entities are
							// parsed, so it is stored even if parsing fails later.
							SharedPreferences cachetext = getSharedPreferences("ThreadQbbCache", 0);
							SharedPreferences.Editor ed = cachetext.edit();
							ed.putString("Family_circle_Get_list_Threadstr",msg.obj.toString());
							ed.commit();
							JSONArray jsonarray = json.getJSONArray("entities");
							LogUtils.e("jsonarray.toString()",jsonarray.toString());
							if (jsonarray.length() > 0) {
								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject bb_item = (JSONObject)jsonarray.get(i);
										int id = bb_item.getInt("id");
										int bb_uid = bb_item.getInt("uid");
										String bb_name = bb_item.getString("name");
										String bb_relation =  bb_item.getString("relation");
										int bb_gender = bb_item.getInt("gender");
										String bb_Birthday = bb_item.getString("birthday");
										String blood_type="O";
										String birth_time="00:00";
										String avatar = "";
										// Optional fields are found by searching the item's JSON
										// text for the key name. Absent ones keep the defaults O,
										// 00:00 and empty.
										if(bb_item.toString().contains("blood_type")){
											blood_type = bb_item.getString("blood_type");
										}
										if(bb_item.toString().contains("birth_time")){
											birth_time = bb_item.getString("birth_time");
										}
										if(bb_item.toString().contains("avatar")){
											avatar = bb_item.getString("avatar");
										}
										// id, uid, name, relation, gender, birthday and flag are
										// required. A missing one throws, leaving list with only
										// the babies parsed so far and no change of selection.
										int flag = bb_item.getInt("flag");
										Baby bean_bb = new Baby();
										bean_bb.setId(id);
										bean_bb.setUid(bb_uid);
										bean_bb.setName(bb_name);
										bean_bb.setGender(bb_gender);
										bean_bb.setBirthday(bb_Birthday);
										bean_bb.setBlood_type(blood_type);
										bean_bb.setBirth_time(birth_time);
										bean_bb.setEntity_relation(bb_relation);
										bean_bb.setAvatar(avatar);
										bean_bb.setFlag(flag);
										list.add(bean_bb);
								}
								Sendbroadcasts("com.ixtetro.display.video.broadcast.activity");
								// This local index shadows the tab index field. It points at the
								// stored default baby if that id is in the list, and at 0
								// otherwise. For ids 7, 9 and 12 with a default of 9, index is 1.
								int index = 0;
								String bbid = DeviceMessage.getInstance().getDefaultBabyForUser(getApplicationContext());
								if (!TextUtils.isEmpty(bbid)) {
									for (Baby baby : list) {
										if (baby.getId() == Integer.valueOf(bbid)) {
											index = list.indexOf(baby);
											break;
										}
									}
									if (index < 0) {
										index = 0;
									}
								}
								bb_id = list.get(index).getId();
								
								// setBabyMsg stores the chosen baby as the new default, so the
								// next list load selects it again.
								setBabyMsg(list,index);
								getGid(list.get(index).getId() );
								initPopWindow(list,index);
							} else {
								// list is now empty, while bb_id, the title and the popup keep
								// their previous values.
								Toast.makeText(getApplicationContext(), "没有添加宝宝", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),json.getJSONObject("error").getString("message"),Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}		
				
				}else if(GET_GID_BY_ENTITY_ID_CODE == msg.arg1){
					Log.e("ssss", msg.obj.toString()); 
					// A reply must contain the text status; otherwise only a toast is shown. Code
					// 200 with a non-empty gid stores it in the static gid and sends the
					// playactivity broadcast. An empty gid or any other code sends nplayactivity
					// instead.
					String str = msg.obj.toString().trim();
					try {
						JSONObject json = new JSONObject(str);
						if ( str.contains("status")) {
							int code = json.getJSONObject("status").getInt("code");
							if(code == 200){
								String gid = json.getString("gid");
								LogUtils.d("cookie", "get gid :" + gid);
								if ( !TextUtils.isEmpty(gid)) {
									Activity_Main.gid =  Integer.valueOf(gid);
									Sendbroadcasts("com.ixtetro.display.video.broadcast.playactivity");
								}else{
									Sendbroadcasts("com.ixtetro.display.video.broadcast.nplayactivity");
								}

							}else{
								Sendbroadcasts("com.ixtetro.display.video.broadcast.nplayactivity");
								Toast.makeText(Activity_Main.this, "您的宝宝没有设备，快去绑定吧。", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(Activity_Main.this,"获取摄像头数据失败。", Toast.LENGTH_SHORT).show();							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			
		};
	};

	/**
	 * Handles the three header views. baby_name toggles the popup, which exists only after a list
	 * reply with at least one baby.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting:
				startActivity(new Intent(Activity_Main.this,Activity_Family_circle_Setting.class));
				break;
			case R.id.baby_name:
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					} else {
						showPop();
					}
				}

				break;
			case R.id.event_message:
				// Opening the message list hides the red dot that the receiver and handler2 show.
				imageView_red.setVisibility(View.GONE);
				startActivity(new Intent(Activity_Main.this,Activity_Message_List.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * location keeps its initial 0,0, so the offsets alone place the popup. The popup is 400 px
	 * wide, and shifting it left by half the width difference centres it under baby_name. A 200 px
	 * name gives an x offset of -100 and a y offset of 4.
	 */
	public void showPop() {
		int popupWidth = baby_name.getMeasuredWidth();  //获取宽度
		int []location = new int[2];
		
		popupWindow.showAsDropDown(baby_name,location[0]-(400-popupWidth)/2, location[1]+4);//以下拉的方式显示，并且可以设置显示的位置
	}
	/**
	 * Open tab from 0 to 3, set by the tab listener and read by the receiver.
	 */
	int index = 0;
	private int indexId = 0;
	/**
	 * Sets the title to the baby at index and builds a new 400 px wide popup listing babylist; any
	 * earlier popup object is replaced, not reused. Callers pass the list the handler or callbacks
	 * keep, so the adapter shows its current content.
	 */
	private void initPopWindow(final List<Baby> babylist,final int index) {
		baby_name.setText(babylist.get(index).getName());
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.main_title_baby_list, null);
		
		popupWindow = new PopupWindow(baby_name, 400, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		
		popupWindow.setContentView(contentView);
		// 为某个控件添加下拉

		@SuppressWarnings("deprecation")
		ListView listView = (ListView) contentView.findViewById(R.id.list);
		listView.setDividerHeight(0);
		listAdapter adapter = new listAdapter(babylist);
		listView.setAdapter(adapter);
		// 为每个选项添加事件选择相应的操作
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.e("pop", "popupwindow is dismiss()!");
				popupWindow.dismiss();
				// Entries are compared by name, so picking the baby already shown, or another baby
				// with the same name, changes nothing.
				if(!baby_name.getText().toString().equals(babylist.get(position).getName())){
					// gid is cleared before the new lookup, so the previous baby's gid is not used
					// while the reply is pending.
					gid = 0;
					baby_name.setText(babylist.get(position).getName());
					indexId = position;
					if(babylist.size()>0){
						LogUtils.e("保存宝宝信息------------------");
						// The online time is uploaded before setBabyMsg, because setBabyMsg
						// overwrites lastOnlineBabyId with the newly chosen baby.
						BHALDApplication.uploadUserOnlineTime(BHALDApplication.startOnlineTime, BHALDApplication.lastOnlineBabyId);

						setBabyMsg(babylist,position);
						bb_id = babylist.get(position).getId();
						Sendbroadcasts("com.ixtetro.display.video.broadcast.activity");
						getGid(babylist.get(position).getId() );
					}else{
						addlist();
						Toast.makeText(Activity_Main.this, "获取宝宝列表失败，请再次尝试.", Toast.LENGTH_SHORT).show();
					}  
				}
			}
		});

		// A background drawable is set so that setOutsideTouchable lets outside touches dismiss
		// the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);

		popupWindow.setFocusable(true);// 设置PopupWindow可获得焦点
		popupWindow.setTouchable(true);// 设置PopupWindow可触摸
		popupWindow.setSplitTouchEnabled(true);  
		
	}

	/**
	 * The result reaches handler with arg1 GET_GID_BY_ENTITY_ID_CODE. Replies are not matched to
	 * their request, so after quick switches the last reply to arrive sets gid.
	 */
	public void getGid(final int id) {
		new Thread(new Get_gid_by_entity_id_Thread(handler, id, this,GET_GID_BY_ENTITY_ID_CODE)).start();
	}
	
    // 发送广播
    public void Sendbroadcasts(String action) {

        Intent mIntent = new Intent(action);
        sendBroadcast(mIntent);		
    }
    
    /**
     * Sends the bind-device broadcast through the application context, so it works without an
     * instance of this activity. The receiver here compares babyid with bb_id and, on a match,
     * marks the screen for refresh on the next onResume.
     */
    public static void sendBindAction(int babyid , int eventtype)
    {
    	Intent mIntent = new Intent("ixtetro.qiwo.com.babycare.action.binddevice");
    	mIntent.putExtra("babyid", babyid);
    	mIntent.putExtra("event", eventtype);
        BHALDApplication.context.sendBroadcast(mIntent);
    }

	/**
	 * Adapter over the popup's list; item ids are positions. Rows are recycled through
	 * convertView. Gender 1 shows the boy icon, and every other value shows the girl icon.
	 */
	public class listAdapter extends BaseAdapter {
		private View view;
		private List<Baby> babylist;
		public listAdapter(List<Baby> babylist){
			this.babylist=  babylist;
		}
		
		@Override
		public int getCount() {
			return babylist.size();
		}

		@Override
		public Object getItem(int position) {
			return babylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				view = LayoutInflater.from(Activity_Main.this).inflate(R.layout.main_title_baby_list_item, null);
			}else{
				view = convertView;
			}
			TextView text=(TextView) view.findViewById(R.id.baby_name);
			ImageView image = (ImageView) view.findViewById(R.id.baby_image);
			Baby baby = babylist.get(position);
            if(baby.getGender() == 1){
    			image.setBackgroundResource(R.drawable.babylist_icon_boy);
    		}
            else{
    			image.setBackgroundResource(R.drawable.babylist_icon_girl);
    		}
			text.setText(baby.getName());
			return view;
		}
		
	}

    /**
     * An index outside the list leaves all stored values unchanged. Otherwise the baby's fields go
     * into DeviceMessage, and its id becomes the stored default and lastOnlineBabyId. Its age is
     * recomputed, and the administrator flag is set only when the baby's uid equals the logged-in
     * uid.
     */
    public void setBabyMsg(List<Baby> babylist , int i) {
        if (babylist != null && babylist.size() > i) {
        	LogUtils.e("setBabyMsg",i+"-------------setBabyMsg:"+ babylist);
        	LogUtils.e("setBabyMsg","--头像--"+babylist.get(i).getAvatar());
        	LogUtils.e("setBabyMsg","--Birthday--"+babylist.get(i).getBirthday());
        	LogUtils.e("setBabyMsg","--Name--"+babylist.get(i).getName());
        	LogUtils.e("setBabyMsg","--Id--"+babylist.get(i).getId());
        	LogUtils.e("setBabyMsg","--Uid--"+babylist.get(i).getUid());
            DeviceMessage.getInstance().setBabyUid(getApplicationContext(), babylist.get(i).getUid());
            DeviceMessage.getInstance().setEntity_Id(getApplicationContext(), babylist.get(i).getId()+"");
            DeviceMessage.getInstance().setDefaultBabyForUser(getApplicationContext(), babylist.get(i).getId()+"");
            DeviceMessage.getInstance().setBaby_ImageUrl(getApplicationContext(), babylist.get(i).getAvatar());
            BHALDApplication.lastOnlineBabyId = babylist.get(i).getId() + "";
            DeviceMessage.getInstance().setBaby_Name(getApplicationContext(), babylist.get(i).getName());
            DeviceMessage.getInstance().setBirthday(getApplicationContext(), babylist.get(i).getBirthday());
            DeviceMessage.getInstance().setBlood_Type(getApplicationContext(), babylist.get(i).getBlood_type());
            DeviceMessage.getInstance().setBirth_Time(getApplicationContext(), babylist.get(i).getBirth_time());
            DeviceMessage.getInstance().setBabyFlag(getApplicationContext(), babylist.get(i).getFlag());
            DeviceMessage.getInstance().setBaby_Relation(getApplicationContext(), babylist.get(i).getEntity_relation());
            initBaby_Age(babylist.get(i).getBirthday());
            if(babylist.get(i).getUid() == DeviceMessage.getInstance().getUid(getApplicationContext())){
                DeviceMessage.getInstance().setAdministrator(getApplicationContext(), true);
            }else{
                DeviceMessage.getInstance().setAdministrator(getApplicationContext(), false);
            }
        }
    }
    //宝宝年龄
	private void initBaby_Age(String date){
		// Turns a yyyy-MM-dd birthday into a month-week string, counting 30-day months and 7-day
		// weeks numbered from 1. 100 days gives month 3 and week 10/7+1 = 2, stored as 3-2. Month
		// 0 is shown as 1, and week 5 (days 28 and 29 of a month) is capped at 4, so 29 days gives
		// 1-4. An unparsable date stores nothing.
		Date date2 = Calendar.getInstance().getTime();   
		long now = date2.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dat;
		try {
			dat = sdf.parse(date);
			long birthday = dat.getTime();
		    long asd = (now-birthday)/(1000*24*60*60);
		    int m = (int)(asd/30);
		    int d = (int)(asd%30)/7+1;
		    System.out.println(m+"::*****::"+d+"Day:"+asd);
		    if(m==0){
		    	m=1;
		    }
		    if(d==5){
		    	d=4;
		    }
		    String m_w = String.valueOf(m)+"-"+String.valueOf(d);
		    System.out.println(m+"**"+d+"::*****::"+m_w);
			DeviceMessage.getInstance().setBaby_Age(getApplicationContext(), m_w);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}
    
	/**
	 * Runs on the main thread for each action registered in onCreate. daily and kk mark their tab
	 * only when it is not open, and like alarm, remind and notification they show the red dot.
	 * spinner and unspinner disable or enable spinner_baby.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.e("Activity_Main","广播intent==" + intent.getAction());
			String action = intent.getAction();
			if(action.equals("ixtetro.qiwo.com.babycare.action.settabindex")){		
				intent.getIntExtra("index", 2);
			}else if(action.equals("ixtetro.qiwo.com.babycare.action.spinner")){
				spinner_baby.setEnabled(false);
			}else if(action.equals("ixtetro.qiwo.com.babycare.action.unspinner")){
				spinner_baby.setEnabled(true);
			} else if (action.equals("ixtetro.qiwo.com.babycare.action.daily")) {
                if (index != 1) {
                    setRadioPoint(1, true);
                }
                imageView_red.setVisibility(View.VISIBLE);
			} else if (action.equals("ixtetro.qiwo.com.babycare.action.kk")) {
                if (index != 3) {
                    setRadioPoint(3, true);
                }
                imageView_red.setVisibility(View.VISIBLE);
			} else if (action.equals("ixtetro.qiwo.com.babycare.action.alarm")
					|| action.equals("ixtetro.qiwo.com.babycare.action.remind")
					|| action.equals("ixtetro.qiwo.com.babycare.action.notification")) {
                LogUtils.e("--------通知、警报、提醒push来了----------");
                imageView_red.setVisibility(View.VISIBLE);
			}else if(action.equals("com.bbc.family.update.view.action")){
				LogUtils.e("--------退出家庭圈----------"+action);
				addlist();
			}else if(action.equals("detail_changed")){
				// Switches to the guide tab through the tab listener.
				tab_guide.setChecked(true);
			}else if ( action.equals("ixtetro.qiwo.com.babycare.action.binddevice")) {
				final int babyid = intent.getIntExtra("babyid", 0);
				intent.getIntExtra("event", 0);
				if (babyid == bb_id)
				{
					LogUtils.d("device", "bind device succ!");
					isAllowRefresh = true;
				}
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A bind event for the current baby becomes one refresh broadcast when the screen comes
		// back, and then the flag is cleared.
		if ( isAllowRefresh ) {
			Sendbroadcasts("com.ixtetro.display.video.broadcast.activity");
			isAllowRefresh = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	 /**
	  * Static, so the pending first press is shared by all instances; the Timer thread resets it.
	  */
	 private static Boolean isExit = false;
	 @Override
	 public boolean onKeyDown( int keyCode, KeyEvent event) {

	  // Every key returns false without calling super; Back runs the two-press exit.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	    exitBy2Click();
	  }
	  return false;
	 }

	 /**
	  * A second Back press within 2000 ms closes the main screen (onDestroy then uploads the online
	  * time). The timer resets the static flag after that window.
	  */
	 private void exitBy2Click() {
	  Timer tExit = null;
	  if (isExit == false) {
	   isExit = true; // 准备退出
	   Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	   tExit = new Timer();
	   tExit.schedule(new TimerTask() {
	    @Override
	    public void run() {
	     isExit = false; // 取消退出
	    }
	   }, 2000);
	  } else {
	   finish();
	  }
	 }

	 @Override
	 public void onBabyAdd(Baby baby) {
		 // A new baby reloads the whole list, which reselects the stored default baby.
		 addlist();
	 }

	 @Override
	 public void onBabyRemove(int babyid, boolean isServer) {
		 // Only removals reported by the server are handled; others are ignored here.
		 if (isServer) {
			 String bbid = DeviceMessage.getInstance().getDefaultBabyForUser(getApplicationContext());
			 if (!TextUtils.isEmpty(bbid)) {
				 int id = Integer.valueOf(bbid);
				 if (id == babyid) {
					 // The default is cleared when it was the removed baby, so the next list load
					 // falls back to the first baby.
					 DeviceMessage.getInstance().setDefaultBabyForUser(getApplicationContext(), null);
				 }
			 }
				if (list == null) {
					return;
				}
				// Returning right after list.remove ends the for-each before its iterator advances
				// again, which it would refuse after the list changed size.
				for (Baby baby : list) {
					if (baby.getId() == babyid) {
						list.remove(baby);
						popupWindow = null;
						// After a removal the first baby becomes the current one. The popup is
						// rebuilt so the removed entry disappears. After the last one there is no current
						// baby, as for a user who logs in without one.
						if (!list.isEmpty()) {
							gid = 0;
							bb_id = list.get(0).getId();
							initPopWindow(list,0);
							setBabyMsg(list,0);
							getGid(bb_id);
						} else {
							bb_id = 0;
							DeviceMessage.getInstance().setEntity_Id(getApplicationContext(), null);
							baby_name.setText("宝宝");
						}
						Sendbroadcasts("com.ixtetro.display.video.broadcast.activity");
						return;
					}
				}
		 }
	 }

	 @Override
	 public void onBabyInfoChanged(Baby baby) {
		 // Other screens are told to refresh only when the edited baby is the current one.
		 if (bb_id == baby.getId()) {
			 Sendbroadcasts("com.ixtetro.display.video.broadcast.activity");
		 }
		 // A screen whose list holds no baby (yet) has no popup to rebuild.
		 if (list == null || list.isEmpty()) {
			 return;
		 }
		 int position = 0;
		 // One pass swaps in the edited baby by id and finds the current baby's position. If bb_id
		 // is not in the list, position stays 0 and the title shows the first baby. set keeps the
		 // list size, so changing the list inside the for-each is allowed.
		 for(Baby tmp : list){
			 if (tmp.getId() == bb_id){
				 position = list.indexOf(tmp);
			 }
	          if(tmp.getId() == baby.getId()){
	        	  int index = list.indexOf(tmp);
	        	  list.set(index, baby);
	          }
	         }		 
		 // The popup is rebuilt so that its rows and the title show the edited data.
		 popupWindow = null;
		 LogUtils.d("index","get position:"+position);
		 initPopWindow(list,position);
		 
	 }

}
