/*
 * Shows the signed-in user's babies in a spinner and, for the selected baby, the devices bound to
 * its gateway, with controls to unbind, rebind or reset wifi. Worker threads post JSON replies to
 * one Handler, which dispatches on msg.arg1. The baby list reply (arg1 1000) fills the spinner and
 * calls setBabyInfo, which asks for the baby's gateway id (0x205). That reply stores gid and
 * requests the device list (DEVICELISTCODE), whose reply lights the four device tiles. The fields
 * index, list, bb_id, gid and admin_uid are shared by every step. The static
 * Get_scan_device_Thread.state flag decides whether a device-list reply is applied or dropped.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Family_circle_Get_list_Thread;
import ixtetro.qiwo.com.babycare.Thread.Gateway_reset_Thread;
import ixtetro.qiwo.com.babycare.Thread.Get_gid_by_entity_id_Thread;
import ixtetro.qiwo.com.babycare.Thread.Get_scan_device_Thread;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.BabyUserSetting;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.BHALD_Common;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.Baby;
import ixtetro.qiwo.com.babycare.models.Devices;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the back arrow, Device_Del and reset_wifi. The onClick
 * switch dispatches on the view id.
 */
public class Activity_BabyOrDevices extends BaseActivity implements View.OnClickListener {
    private static final String Tag = "Activity_BabyOrDevices";
    private ImageView equlpment_and_baby_icon_weightscale_gray, equlpment_and_baby_icon_band_gray, equlpment_and_baby_camera_gray,
            equlpment_and_baby_icon_airpurifier_gray, binding_a_back;
    private Spinner baby_spinner;
    private TextView Device_Del, reset_wifi, kqjhq_txt, kqjhq_id,
            kbq_id, kbq_txt, wxd_id, wxd_txt, czc_id, czc_txt;
    /**
     * Value the handler matches on msg.arg1 for device-list replies (0x1cb = 459).
     */
    private static final int DEVICELISTCODE = 0x1cb;
    private ArrayAdapter<Baby> adapter;
    private List<Baby> list;
    String avatar;
    /**
     * Value the handler matches on msg.arg1 for gateway-id replies (0x205 = 517).
     */
    private static final int GET_GID_BY_ENTITY_ID_CODE = 0x205;
    /**
     * Public and static, so it keeps the last selected baby's id (as a string) after this screen
     * closes. setBabyInfo writes it.
     */
    public static String BindingEntityID = "";
    /**
     * Uid of the last selected baby's owner. setBabyInfo sets it together with BindingEntityID.
     */
    public static int BindingUID = 0;
    /**
     * Holds the selected baby's id once setBabyInfo runs. While the list reply is parsed, it is
     * overwritten by each entity's id in turn. It starts at 0, which onResume treats as no baby
     * chosen yet.
     */
    private int bb_id;
    @InjectView(R.id.binding_a_home)
    TextView binding_a_home;
    @InjectView(R.id.layout_baby_detail)
    LinearLayout layout_baby_detail;
    @InjectView(R.id.iv_baby_image)
    ImageView iv_baby_image;
    @InjectView(R.id.tv_baby_name)
    TextView tv_baby_name;
    @InjectView(R.id.tv_baby_time)
    TextView tv_baby_time;
    /**
     * Signed-in user's uid, read in addlist from the "b_user" preferences with a default of 1. The
     * list reply uses it to keep only this user's babies.
     */
    private int uid;
    /**
     * Owner uid of the selected baby, held as a string. It is compared with DeviceMessage's uid
     * plus "" to decide whether the unbind and rebind controls appear. For example, owner 7 gives
     * "7", which matches a DeviceMessage uid of 7.
     */
    private String admin_uid = "";
    /**
     * Request code for BabyUserSetting (1001). A result of UPDATA_BABYINFO_CODE_OK (1002) carrying
     * a "baby" extra replaces the edited entry.
     */
    public static final int UPDATA_BABYINFO_CODE = 0x3E9;
    public static final int UPDATA_BABYINFO_CODE_OK = 0x3EA;
    /**
     * Gateway id of the selected baby, taken from the 0x205 reply. It starts as "" and is set to
     * null after an unbind or a failed lookup. TextUtils.isEmpty treats both "" and null as empty.
     */
    private String gid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("", Tag);
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.equipment_and_baby);
        // Binds the views and schedules the first retry of the baby list 5000 ms from now.
        addwidget();
    }

    @Override
    protected void initView() {
        // Opens the settings screen for the baby at index, passing it as a Serializable extra and
        // its name as the title. The edited baby comes back through onActivityResult.
        layout_baby_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the list has loaded, or when it is empty, a tap does nothing, so
                // list.get(index) is never reached.
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent(Activity_BabyOrDevices.this, BabyUserSetting.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("baby", (Serializable) list.get(index));
                    intent.putExtras(mBundle);
                    intent.putExtra("title", list.get(index).getName());
                    startActivityForResult(intent, UPDATA_BABYINFO_CODE);
                }
            }
        });
        binding_a_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Passes type "1" to Activity_CreatBaby through IntentUtils' map of extras.
                map.put("type","1");
                IntentUtils.startActivity(Activity_BabyOrDevices.this, Activity_CreatBaby.class,map);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("----------resultCode:" + resultCode + "____list:" + list.toString());
        // requestCode is not checked, so any result of 1002 that carries data replaces the entry
        // at index. Only the adapter and the header are refreshed. setBabyInfo is not called, so
        // gid and the device tiles are left as they are.
        if (resultCode == UPDATA_BABYINFO_CODE_OK && data != null) {
            Baby baby = (Baby) data.getSerializableExtra("baby");
            if (list != null && list.size() > 0) {
                list.set(index, baby);
                adapter.notifyDataSetChanged();
                setBaby(baby);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void addwidget() {
        // Lets device-list replies through from the start.
        Get_scan_device_Thread.state = true;
        equlpment_and_baby_icon_weightscale_gray = (ImageView) findViewById(R.id.equlpment_and_baby_icon_weightscale_gray);
        equlpment_and_baby_icon_band_gray = (ImageView) findViewById(R.id.equlpment_and_baby_icon_band_gray);
        equlpment_and_baby_camera_gray = (ImageView) findViewById(R.id.equlpment_and_baby_camera_gray);
        equlpment_and_baby_icon_airpurifier_gray = (ImageView) findViewById(R.id.equlpment_and_baby_icon_airpurifier_gray);
        binding_a_back = (ImageView) findViewById(R.id.binding_a_back);
        reset_wifi = (TextView) findViewById(R.id.reset_wifi);
        baby_spinner = (Spinner) findViewById(R.id.baby_spinner);
        binding_a_back.setOnClickListener(this);
        Device_Del = (TextView) findViewById(R.id.Device_Del);
        Device_Del.setOnClickListener(this);

        kbq_id = (TextView) findViewById(R.id.kbq_id);
        kbq_txt = (TextView) findViewById(R.id.kbq_txt);
        wxd_id = (TextView) findViewById(R.id.wxd_id);
        wxd_txt = (TextView) findViewById(R.id.wxd_txt);
        czc_id = (TextView) findViewById(R.id.czc_id);
        czc_txt = (TextView) findViewById(R.id.czc_txt);
        kqjhq_id = (TextView) findViewById(R.id.kqjhq_id);
        kqjhq_txt = (TextView) findViewById(R.id.kqjhq_txt);
        reset_wifi.setOnClickListener(this);
        // The runnable then re-posts itself every startTime ms until list holds at least one baby.
        handlers.postDelayed(runnable, startTime);
    }

    /**
     * Starts the family-circle request with the stored token and uid (defaults "token" and 1). It
     * passes 1000, the same value the handler's baby-list branch matches on msg.arg1.
     */
    public void addlist() {
        System.out.println("*********DFGHDFSHRTSJJGHJHDRTT");
        SharedPreferences sp = getSharedPreferences("b_user", Context.MODE_PRIVATE);
        String m_token = sp.getString("b_token", "token");
        uid = sp.getInt("b_uid", 1);
        // Reopens the gate for device-list replies before the list is reloaded.
        Get_scan_device_Thread.state = true;
        new Thread(new Family_circle_Get_list_Thread(handler, uid, m_token, 1000)).start();
    }

    /**
     * On first entry, or while no baby is loaded, this fetches the list. Otherwise it refreshes
     * the current baby's devices, for example after returning from the binding screen. It reuses a
     * known gid, or looks it up again when gid is empty. bb_id of 0 means nothing has been
     * selected, so no request is made.
     */
    @Override
    protected void onResume() {
        LogUtils.e(bb_id + ":------onResume---------:" + gid);
        if (list == null || list.size() == 0) {
            addlist();
        } else {
            if (bb_id > 0) {
                if (!TextUtils.isEmpty(gid)) {
                    Get_scan_device_Thread.state = true;
                    getCarmera(gid);
                } else {
                    getGid(bb_id);
                }
            }
        }
        super.onResume();
    }

    /**
     * Returns all four tiles to their unbound look: grey or default icon, id view hidden, and the
     * default label from resources. setBabyInfo calls it before each new lookup so the previous
     * baby's devices do not stay shown. The air-purifier tile uses airpurifier_s here and
     * airpurifier when a device of that type is listed.
     */
    public void setDbg() {
        equlpment_and_baby_camera_gray.setBackgroundResource(R.drawable.camera_gray);
        kbq_id.setVisibility(View.GONE);
        kbq_txt.setText(getResources().getString(R.string.kbq));
        equlpment_and_baby_icon_band_gray.setBackgroundResource(R.drawable.icon_band_gray);
        wxd_id.setVisibility(View.GONE);
        wxd_txt.setText(getResources().getString(R.string.wxd));
        equlpment_and_baby_icon_weightscale_gray.setBackgroundResource(R.drawable.icon_weightscale_gray);
        czc_id.setVisibility(View.GONE);
        czc_txt.setText(getResources().getString(R.string.czc));
        equlpment_and_baby_icon_airpurifier_gray.setBackgroundResource(R.drawable.airpurifier_s);
        kqjhq_id.setVisibility(View.GONE);
        kqjhq_txt.setText(getResources().getString(R.string.airpurifier));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding_a_back:
                finish();
                break;
            case R.id.create_baby_relation:
                startActivityForResult(new Intent(this, Activity_CreatBaby_Relation.class).putExtra("Activity_CreatBaby_Relation", "1"), CREATE_BABY_RELATION_CODE);
                break;
            case R.id.Device_Del:
                // The button's label doubles as its state. The "del" label means unbind the
                // gateway, and the "binding_equipment" label means open the binding screen.
                String strDel = Device_Del.getText().toString();
                if (strDel.equals(getResources().getString(R.string.del))) {
                    // The button is disabled so repeated taps cannot start a second unbind. The
                    // device-list and unbind replies enable it again.
                    Device_Del.setText("正在解绑");
                    Device_Del.setEnabled(false);
                    // The reset thread gets the baby id as a string, the gateway id, this handler
                    // and the activity.
                    if (!TextUtils.isEmpty(gid))
                        new Thread(new Gateway_reset_Thread(bb_id + "", gid, handler, this)).start();
                } else if (strDel.equals(getResources().getString(R.string.binding_equipment))) {
                    // Sets BHALD_Common.startMainstate to 1, then opens Activity_Binding_B_s with
                    // bindingacode 1 and the selected baby's id. The reset_wifi case does the
                    // same.
                    BHALD_Common.startMainstate = 1;
                    startActivity(new Intent(this, Activity_Binding_B_s.class).putExtra("bindingacode", 1).putExtra("babyid", bb_id));
                }
                break;
            case R.id.reset_wifi:
                BHALD_Common.startMainstate = 1;
                startActivity(new Intent(this, Activity_Binding_B_s.class).putExtra("bindingacode", 1).putExtra("babyid", bb_id));
                break;
        }
    }

    /**
     * Request code used for Activity_CreatBaby_Relation (0x481 = 1153). onActivityResult does not
     * tell it apart from other codes.
     */
    public final static int CREATE_BABY_RELATION_CODE = 0x481;

    /**
     * Built as a field on the UI thread, so it binds to the main looper and its branches may touch
     * views. Messages with a null obj are ignored. Each branch is chosen by msg.arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("msg===baby=====" + msg);
            if (msg != null && msg.obj != null) {
                JSONObject json;
                if (msg.arg1 == 1000) {
                    try {
                        json = new JSONObject(msg.obj.toString());
                        LogUtils.e("宝宝Json======：" + json.toString());
                        JSONObject status = json.getJSONObject("status");
                        int code = status.getInt("code");
                        if (code == 200) {
                            JSONArray jsonarray = json.getJSONArray("entities");
                            // Id of the default baby, read from DeviceMessage and parsed to an
                            // int. The loop below uses it to choose the initial spinner position.
                            int baby_id = Integer.parseInt(DeviceMessage.getInstance().getEntity_Id(Activity_BabyOrDevices.this));
                            JSONObject bb_item;
                            if (jsonarray.length() > 0) {
                                // A fresh list replaces the previous one on every reply that has
                                // at least one entity.
                                list = new ArrayList<Baby>();
                                int length = jsonarray.length();
                                for (int i = 0; i < length; ++i) {
                                    bb_item = (JSONObject) jsonarray.get(i);
                                    bb_id = bb_item.getInt("id");
                                    int bb_uid = bb_item.getInt("uid");
                                    String bb_name = bb_item.getString("name");
                                    int bb_gender = bb_item.getInt("gender");
                                    String relation = bb_item.getString("relation");
                                    String bb_Birthday = bb_item.getString("birthday");
                                    String blood_type = "O";
                                    String birth_time = "00:00";
                                    // The optional fields are detected by searching the item's
                                    // JSON text for the key. The defaults are blood type "O",
                                    // birth time "00:00" and a null avatar.
                                    if (bb_item.toString().contains("blood_type")) {
                                        blood_type = bb_item.getString("blood_type");
                                    }
                                    if (bb_item.toString().contains("birth_time")) {
                                        birth_time = bb_item.getString("birth_time");
                                    }
                                    String avatar = null;
                                    if (bb_item.toString().contains("avatar")) {
                                        avatar = bb_item.getString("avatar");
                                    }
                                    // Only entities whose uid equals the signed-in uid are kept.
                                    // For example, with uid 7 and entities owned by 7, 9 and 7,
                                    // the list gets two babies.
                                    if (uid == bb_uid) {
                                        Baby bean_bb = new Baby();
                                        bean_bb.setId(bb_id);
                                        bean_bb.setUid(bb_uid);
                                        bean_bb.setName(bb_name);
                                        bean_bb.setGender(bb_gender);
                                        bean_bb.setBirthday(bb_Birthday);
                                        bean_bb.setBirth_time(birth_time);
                                        bean_bb.setBlood_type(blood_type);
                                        bean_bb.setAvatar(avatar);
                                        bean_bb.setEntity_relation(relation);
                                        bean_bb.setFlag(bb_item.getInt("flag"));
                                        list.add(bean_bb);
                                        LogUtils.e(index + ":----:" + i, baby_id + ":----------设置默认宝宝-----------:" + bb_id);
                                        // index is the position in the filtered list, not in the
                                        // JSON array. For example, with entities [uid 9, uid 7 id
                                        // 42], uid 7 and default 42, i is 1 but index becomes 0.
                                        // When no entity matches, index keeps its previous value,
                                        // which starts at 0.
                                        if (baby_id == bb_id) {
                                            index = list.size() - 1;
                                        }
                                    }
                                }

                                LogUtils.e(list.size() + ":----------宝宝的列表-----------:" + list.toString());
                                // None of the entities belong to this user. A toast is shown, the
                                // screen closes 5000 ms later, and the return skips the spinner
                                // setup.
                                if (list.size() < 1) {
                                    Toast.makeText(Activity_BabyOrDevices.this, R.string.no_baby_null, Toast.LENGTH_SHORT).show();
                                    Handler sHandler = new Handler();
                                    sHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.e("----------wwwwww没有宝宝数据-----------:" + list.toString());
                                            finish();
                                        }
                                    }, 5000);
                                    return;
                                }

                                // The adapter is created once. Its drop-down rows use a custom
                                // layout with a boy icon for gender 1 and a girl icon for any
                                // other value. The closed spinner shows each Baby through
                                // spinner_item_layout.
                                if (adapter == null) {
                                    adapter = new ArrayAdapter<Baby>(Activity_BabyOrDevices.this, R.layout.spinner_item_layout, list) {
                                        public View getDropDownView(int position, View view, ViewGroup parent) {
                                            if (view == null) {
                                                view = LayoutInflater.from(Activity_BabyOrDevices.this)
                                                        .inflate(R.layout.main_title_baby_list_item, null);
                                            }
                                            view.setBackgroundResource(R.drawable.main_title_baby_listitem_bg);
                                            TextView text = (TextView) view.findViewById(R.id.baby_name);
                                            ImageView image = (ImageView) view.findViewById(R.id.baby_image);
                                            Baby baby = list.get(position);
                                            if (baby.getGender() == 1) {
                                                image.setBackgroundResource(R.drawable.babylist_icon_boy);
                                            } else {
                                                image.setBackgroundResource(R.drawable.babylist_icon_girl);
                                            }
                                            text.setText(baby.getName());
                                            return view;
                                        }
                                    };
                                    adapter.setDropDownViewResource(R.layout.main_title_baby_list_item);
                                    baby_spinner.setAdapter(adapter);
                                } else
                                    adapter.notifyDataSetChanged();
                                LogUtils.e("-----默认选择的所以------:" + index);
                                // The default baby is selected, then setBabyInfo runs directly for
                                // it before the selection listener is attached.
                                baby_spinner.setSelection(index, true);
                                setBabyInfo();
                                baby_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        // When the user picks another baby, index moves to that
                                        // row. setBabyInfo then resets the tiles and starts that
                                        // baby's gateway lookup.
                                        index = arg2;
                                        setBabyInfo();
                                    }

                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                });

                            } else {
                                // The entities array is empty, so list is left as it was. On the
                                // first load it stays null and the retry runnable keeps polling.
                                Toast.makeText(getApplicationContext(), "没有添加宝宝", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any status other than 200 shows the server's error message.
                            JSONObject error = json.getJSONObject("error");
                            Toast.makeText(getApplicationContext(), error.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (DEVICELISTCODE == msg.arg1) {
                    String str = msg.obj.toString();
                    // The reply is dropped when it is empty or while the gate is closed. getGid, a
                    // failed gateway lookup, a successful unbind and onDestroy all close the gate.
                    // So a device list requested for a previous baby is discarded if it arrives
                    // before the new baby's gid is resolved.
                    if (!str.equals("") && Get_scan_device_Thread.state) {
                        try {
                            json = new JSONObject(str);
                            JSONObject status = json.getJSONObject("status");
                            int code = status.getInt("code");
                            if (code == 200) {
                                JSONArray strArray = json.getJSONArray("device_list");
                                // An empty device_list changes no tile and no label. The button is
                                // still re-enabled below.
                                if (strArray.length() > 0) {
                                    List<Devices> devicelist = new ArrayList<Devices>();
                                    int length = strArray.length();
                                    LogUtils.e(length + ":--------设备------------:" + devicelist.toString());
                                    for (int i = 0; i < length; i++) {
                                        JSONObject object = strArray.getJSONObject(i);
                                        Devices device = new Devices();
                                        int did = object.getInt("did");
                                        String bta = object.getString("bta");
                                        String type = object.getString("type");
                                        String device_name = object.getString("device_name");
                                        String device_remark = object.getString("device_remark");
                                        String create_time = object.getString("create_time");
                                        device.setDid(did);
                                        device.setBta(bta);
                                        device.setType(type);
                                        device.setDevice_name(device_name);
                                        device.setDevice_remark(device_remark);
                                        device.setCreate_time(create_time);
                                        devicelist.add(device);
                                        LogUtils.e("-----设备类别-----type：" + type);
                                        // Each known type string updates one tile: its icon
                                        // switches to the coloured drawable, its id view gets did,
                                        // and its label gets device_name. A later device of the
                                        // same type overwrites an earlier one. Devices of other
                                        // types are collected but change no view.
                                        if (type.equals("187")) {
                                            equlpment_and_baby_camera_gray.setBackgroundResource(R.drawable.camera);
                                            kbq_id.setText(did + "");
                                            kbq_txt.setText(device_name);
                                        } else if (type.equals("191")) {
                                            equlpment_and_baby_icon_band_gray.setBackgroundResource(R.drawable.icon_band);
                                            wxd_id.setText(did + "");
                                            wxd_txt.setText(device_name);
                                        } else if (type.equals("188")) {
                                            equlpment_and_baby_icon_weightscale_gray.setBackgroundResource(R.drawable.icon_weightscale);
                                            czc_id.setText(did + "");
                                            czc_txt.setText(device_name);
                                        } else if (type.equals("172")) {
                                            equlpment_and_baby_icon_airpurifier_gray.setBackgroundResource(R.drawable.airpurifier);
                                            kqjhq_id.setText(did + "");
                                            kqjhq_txt.setText(device_name);
                                        }

                                    }
                                    LogUtils.e(devicelist.size() + "：设备数量----------用户的设备-------------devicelist：" + devicelist.toString());
                                    if (devicelist.size() != 3 && devicelist.size() == 0) {
                                        setDbg();
                                    }
                                    // Only the selected baby's owner sees the unbind label and the
                                    // reset-wifi control.
                                    if (admin_uid.equals(DeviceMessage.getInstance().getUid(Activity_BabyOrDevices.this) + "")) {
                                        Device_Del.setText(getResources().getString(R.string.del));
                                        Device_Del.setVisibility(View.VISIBLE);
                                        reset_wifi.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // A non-200 device reply offers the owner the binding option and
                                // hides reset-wifi. For other users the controls are left
                                // unchanged.
                                if (admin_uid.equals(DeviceMessage.getInstance().getUid(Activity_BabyOrDevices.this) + "")) {
                                    Device_Del.setText(getResources().getString(R.string.binding_equipment));
                                    Device_Del.setVisibility(View.VISIBLE);
                                    reset_wifi.setVisibility(View.GONE);
                                }
                            }
                            // Reached after any device reply that parses, whatever its status.
                            // This re-enables a button that an unbind tap disabled.
                            Device_Del.setEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (GET_GID_BY_ENTITY_ID_CODE == msg.arg1) {
                    // The reply is trimmed before parsing. The "status" text check decides between
                    // reading the status and showing a fetch-failed toast.
                    String str = msg.obj.toString().trim();
                    LogUtils.d("bind", "get baby gid response:" + str);
                    try {
                        json = new JSONObject(str);
                        if (str.contains("status")) {
                            JSONObject status = json.getJSONObject("status");
                            int code = status.getInt("code");
                            if (code == 200) {
                                // A non-empty gid is saved under "geteway_id" as an int. The gate
                                // is then reopened and this gateway's device list is requested.
                                gid = json.getString("gid");
                                if (!TextUtils.isEmpty(gid)) {
                                    SharedPreferences.Editor ed = getSharedPreferences("b_user", MODE_PRIVATE).edit();
                                    ed.putInt("geteway_id", Integer.parseInt(gid));
                                    ed.commit();
                                    Get_scan_device_Thread.state = true;
                                    getCarmera(gid);
                                } else {
                                    // A 200 reply with an empty gid means no gateway. The tiles
                                    // are reset, gid is cleared and device replies are blocked.
                                    setDbg();
                                    gid = null;
                                    Get_scan_device_Thread.state = false;
                                }
                            } else {
                                // On a failed lookup the tiles are reset and the gate is closed.
                                // The owner is offered the binding option, while for anyone else
                                // Device_Del is hidden.
                                setDbg();
                                gid = null;
                                Get_scan_device_Thread.state = false;
                                Log.e("Tag", DeviceMessage.getInstance().getUid(Activity_BabyOrDevices.this) + "");
                                if (admin_uid.equals(DeviceMessage.getInstance().getUid(Activity_BabyOrDevices.this) + "")) {
                                    Device_Del.setText(getResources().getString(R.string.binding_equipment));
                                    Device_Del.setVisibility(View.VISIBLE);
                                    reset_wifi.setVisibility(View.GONE);
                                } else {
                                    Device_Del.setVisibility(View.GONE);
                                }
                                Toast.makeText(Activity_BabyOrDevices.this, "您的宝宝没有设备，快去绑定吧。", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Activity_BabyOrDevices.this, "获取摄像头数据失败。", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (548 == msg.arg1) {
                    try {
                        JSONObject strJson = new JSONObject(msg.obj.toString());
                        LogUtils.d("bind", "get unbind response:" + msg.obj.toString());
                        JSONObject status = strJson.getJSONObject("status");
                        int code = status.getInt("code");
                        // After a successful unbind, gid is cleared and device replies are
                        // blocked. The button goes back to the binding label, the tiles are reset,
                        // and Activity_Main is notified with the baby id and 1.
                        if (code == 200) {
                            gid = null;
                            Get_scan_device_Thread.state = false;
                            Toast.makeText(Activity_BabyOrDevices.this, "解绑成功。", Toast.LENGTH_SHORT).show();
                            Device_Del.setText(getResources().getString(R.string.binding_equipment));
                            Device_Del.setVisibility(View.VISIBLE);
                            reset_wifi.setVisibility(View.GONE);
                            Device_Del.setEnabled(true);
                            setDbg();
                            Activity_Main.sendBindAction(bb_id, 1);
                        } else {
                            // On failure the unbind label comes back and the button is re-enabled
                            // so the user can try again.
                            Toast.makeText(Activity_BabyOrDevices.this, "解绑失败，请检查网络，再次尝试。", Toast.LENGTH_SHORT).show();
                            Device_Del.setText(getResources().getString(R.string.del));
                            Device_Del.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (1148 == msg.arg1) {
                    try {
                        JSONObject strJson = new JSONObject(msg.obj.toString());
                        JSONObject status = strJson.getJSONObject("status");
                        int code = status.getInt("code");
                        // Status 16002 counts as a successful save here. In both outcomes the baby
                        // list is then reloaded through addlist.
                        if (code == 16002) {
                            Toast.makeText(Activity_BabyOrDevices.this, "保存成功。", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Activity_BabyOrDevices.this, "保存失败。", Toast.LENGTH_SHORT).show();
                        }
                        addlist();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Position of the selected baby in list. The detail click, onActivityResult, the list reply
     * and setBabyInfo all read or write it.
     */
    int index = 0;

    /**
     * Its gid parameter shadows the field. Callers open the gate (Get_scan_device_Thread.state =
     * true) before calling, or the reply, tagged DEVICELISTCODE, is dropped.
     */
    public void getCarmera(String gid) {
        LogUtils.e("-----getCarmera------gid:" + gid);
        new Thread(new Get_scan_device_Thread(handler, Activity_BabyOrDevices.this, DEVICELISTCODE, gid)).start();

    }

    public void getGid(int id) {
        // The gate is closed first, so device replies for an earlier gateway are ignored until
        // this lookup's reply reopens it.
        Get_scan_device_Thread.state = false;
        new Thread(new Get_gid_by_entity_id_Thread(handler, id, this, GET_GID_BY_ENTITY_ID_CODE)).start();
    }

    /**
     * Updates only the header. tv_baby_time keeps its previous text when the birthday is null or
     * fails Utils.isNotNull. The avatar is loaded into a circle without reading Picasso's memory
     * cache, so a changed picture at the same URL is fetched again. A missing avatar shows the
     * default image.
     */
    public void setBaby(Baby baby) {
        tv_baby_name.setText(baby.getName());
        if (baby.getBirthday() != null && Utils.isNotNull(baby.getBirthday())) {
            tv_baby_time.setText(TimeUtils.getBabysAge(baby.getBirthday()));
        }
        avatar = baby.getAvatar();
        if (avatar != null && Utils.isNotNull(avatar)) {
            Picasso.with(this).load(avatar).transform(new CircleTransform()).skipMemoryCache().placeholder(R.drawable.image_baby_user_error).error(R.drawable.image_baby_user_error).into(iv_baby_image);
        } else {
            iv_baby_image.setImageResource(R.drawable.image_baby_user_error);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the gate so device replies arriving after the screen is gone are not applied.
        Get_scan_device_Thread.state = false;
        super.onDestroy();
    }

    /**
     * num counts runs of the runnable and is only logged. startTime is the retry interval in
     * milliseconds.
     */
    int num = 0, startTime = 5000;
    Handler handlers = new Handler();
    // Keeps reloading the baby list every startTime ms until it is non-empty
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.e("---------再次获取宝宝信息---------" + num);

            num++;
            // Once the activity is finishing, the runnable shows a toast and returns without
            // re-posting, which ends the polling.
            if (isFinishing()) {
                GToast.show(Activity_BabyOrDevices.this, R.string.no_baby_null);
                return;
            }
            // A loaded list removes any pending run and ends the loop. Otherwise the next run is
            // posted before the request, so polling continues even if this request brings no
            // babies.
            if (list != null && list.size() != 0) {
                handlers.removeCallbacks(runnable);
            } else {
                handlers.postDelayed(runnable, startTime);
                addlist();
            }
        }
    };

    /**
     * Order matters here. The static binding fields and admin_uid are set first, then the tiles
     * are reset before the new gateway lookup begins. bb_id is updated before getGid so later
     * onResume refreshes use this baby. The header is filled last.
     */
    private void setBabyInfo() {
        admin_uid = new StringBuilder(String.valueOf(list.get(index).getUid())).toString();
        BindingEntityID = new StringBuilder(String.valueOf(list.get(index).getId())).toString();
        BindingUID = list.get(index).getUid();
        setDbg();
        bb_id = list.get(index).getId();
        LogUtils.e(index + "_______" + bb_id + "========设置默认宝宝数据=======" + list.toString());
        getGid(bb_id);
        setBaby(list.get(index));
    }
}
