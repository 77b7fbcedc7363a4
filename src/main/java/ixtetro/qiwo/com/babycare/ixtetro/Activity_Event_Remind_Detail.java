/*
 * Shows one saved event reminder so it can be edited and saved back. On create, one single-thread
 * executor queues a load of the reminder named by the "message_id" extra and then a load of the
 * family member list, so they run in that order. Both post to the handler, which fills the form
 * and keeps the lists. Picker screens for recipients, date and advance-notice code are started for
 * a result, and onActivityResult writes their answers into the same fields the form uses. The done
 * button checks those fields and queues an update keyed by the loaded map's "id".
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Event_Remind_Get_Data;
import ixtetro.qiwo.com.babycare.Thread.Family_Get_Name_List_Data;
import ixtetro.qiwo.com.babycare.Thread.Event_Remind_Update_Data;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.CustomTitleLayout;
import ixtetro.qiwo.com.babycare.ui.RemindTimeDialog;
import ixtetro.qiwo.com.babycare.ui.ReminderDialog;
import ixtetro.qiwo.com.babycare.ui.TiQianTimeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity_Event_Remind_Detail extends Activity implements OnClickListener {

    TextView actionBarTitle;
    Button btnDone;
    ImageButton btnBack;
    private CustomTitleLayout titleLayout;
    /**
     * Loaded reminder, null until code 101 arrives; its "id" entry names the reminder the done
     * button updates, so a save needs the load to have finished.
     */
    HashMap<String, String> map = null;
    private RelativeLayout btn_reminder, btn_time, btn_remind_time;
    private TextView textView_date, textView_name, mAutoEdit;
    /**
     * One worker thread: tasks run one at a time in the order they are queued, so the reminder
     * load finishes before the family list load starts.
     */
    private ExecutorService transThread = null;
    private TextView textView_tiqian;
    public static final int GET_REMIND_SUCCEED = 101;
    public static final int GET_REMIND_NO_SUCCEED = 102;
    /**
     * Runs on the main thread; the loader and updater threads post here. Code 101 fills the form
     * from the loaded map, code 5 keeps the family list, and code 111 closes the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_REMIND_SUCCEED:
                    // Kept in the field: the done button reads map.get("id") from it.
                    map = (HashMap<String, String>) msg.obj;
                    if (map != null) {
                        textView_name.setText(map.get(("prompt_phones")));
                        textView_date.setText(map.get("date"));
                        mAutoEdit.setText(map.get("title"));
                        // prompt_date holds a code "1" to "4", shown as its label text.
                        // remind_time and the recipient list are also taken from the loaded data.
                        remind_time = map.get("prompt_date");
                        textView_tiqian.setText(initRemind_String(map.get("prompt_date")));
                        // initName turns "111,222" into ["111", "222"]; each number becomes a
                        // recipient map holding only "num_phone", which is all initPrompt_phones
                        // reads when rebuilding the same string on save.
                        ArrayList<String> phones = initName(map.get("prompt_phones"));
                        if (phones != null) {
                            endNamelist = new ArrayList<HashMap<String, String>>();
                            for (String phone : phones) {
                                HashMap<String, String> item = new HashMap<String, String>();
                                item.put("num_phone", phone);
                                endNamelist.add(item);
                            }
                        }
                    }
                    break;
                case 5:
                    // The family members the recipients picker lists.
                    listName = (ArrayList<HashMap<String, String>>) msg.obj;
                    break;
                case 111:
                    finish();
                    break;
            }
        }
    };

    /**
     * 选择提醒对象时获取提醒对象名字List
     */
    private ArrayList<HashMap<String, String>> listName = null;
    /**
     * Chosen recipients as maps with at least a "num_phone" key; filled from the loaded reminder
     * or from the recipients picker, and it must be non-empty for the done button to save.
     */
    ArrayList<HashMap<String, String>> endNamelist = null;
    String remind_time;//提醒时间

    /**
     * Chooses the flag string passed to the update: "1" when true, "0" when false.
     */
    private boolean remind_me = false;//是否提醒自己

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acty_remind_setting);
        // Created before init because init queues its loads on this executor straight away.
        transThread = Executors.newSingleThreadExecutor();
        init();
    }

    private void init() {
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        btnDone = (Button) findViewById(R.id.done);
        btnBack = (ImageButton) findViewById(R.id.back);

        // Back closes this screen and starts the reminder list in a new task, rather than only
        // returning to whatever screen lies below.
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                Intent intent = new Intent();
                intent.setClass(Activity_Event_Remind_Detail.this, Activity_Event_Remind__List.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A save needs an advance code, a non-empty advance label, at least one recipient
                // and non-empty title text; if any is missing, a toast asks for all input and
                // nothing is queued.
                if (remind_time == null || textView_tiqian.getText().equals("") || endNamelist == null || endNamelist.size() == 0 ||
                        mAutoEdit.getText().toString().equals("") || mAutoEdit.getText().toString() == null) {
                    Toast.makeText(Activity_Event_Remind_Detail.this, getResources().getString(R.string.input_all), Toast.LENGTH_SHORT).show();
                } else {
                    // The two branches differ only in the flag string they pass.
                    if (remind_me) {
                        transThread.execute(new Event_Remind_Update_Data(map.get("id"), textView_date.getText().toString(), mAutoEdit.getText().toString(),
                                remind_time, initPrompt_phones(endNamelist), "1", getApplicationContext(), handler));
                    } else {
                        transThread.execute(new Event_Remind_Update_Data(map.get("id"), textView_date.getText().toString(), mAutoEdit.getText().toString(),
                                remind_time, initPrompt_phones(endNamelist), "0", getApplicationContext(), handler));
                    }
                }
            }
        });
        btn_reminder = (RelativeLayout) findViewById(R.id.btn_reminder);
        btn_time = (RelativeLayout) findViewById(R.id.btn_time);
        btn_remind_time = (RelativeLayout) findViewById(R.id.btn_remind_time);
        btn_reminder.setOnClickListener(this);
        btn_time.setOnClickListener(this);
        btn_remind_time.setOnClickListener(this);

        textView_tiqian = (TextView) findViewById(R.id.textView_tiqian);

        textView_name = (TextView) findViewById(R.id.textView_name);
        mAutoEdit = (TextView) findViewById(R.id.auto_edit);
        textView_date = (TextView) findViewById(R.id.textView_date);

        // When the "message_id" extra is empty, no reminder is loaded and the form stays blank,
        // but the family list is still fetched.
        String event_id = this.getIntent().getExtras().getString("message_id");
        if (!TextUtils.isEmpty(event_id)) {
            transThread.execute(new Event_Remind_Get_Data(event_id, getApplicationContext(), handler));
        }
        transThread.execute(new Family_Get_Name_List_Data(getApplicationContext(), handler));

    }

    /**
     * Splits a comma list into its parts; null input gives null. Only a comma after the first
     * character causes a split, so "111,222" gives ["111", "222"], while "111" and ",111" each
     * give one item holding the whole string.
     */
    private ArrayList<String> initName(String str) {
        ArrayList<String> list = null;
        if (str != null) {
            list = new ArrayList<String>();
            if (str.indexOf(",") > 0) {
                String[] s = str.split(",");
                for (int i = 0; i < s.length; i++) {
                    list.add(s[i]);
                    System.out.println("*/********" + s[i]);

                }
            } else {
                list.add(str);
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is picked by resultCode, not requestCode: the pickers reply with 2 for a date
        // and 3 for an advance code (both in the "Date" extra), and with 1 for recipients (in the
        // "endNamelist" extra).
        if (resultCode == 2) {//时间
            textView_date.setText(data.getStringExtra("Date"));
        } else if (resultCode == 3) {//提前天数
            System.out.println("***result" + data.getStringExtra("Date"));
            remind_time = data.getStringExtra("Date");
            textView_tiqian.setText(initRemind_String(remind_time));
        } else if (resultCode == 1) {//提醒人
            // The picker's list replaces the recipients outright. The label uses each entry's
            // "entity_relation", or its "num_phone" when the relation is null or empty, joined by
            // commas. For example, a relation "Mom" followed by a bare phone "138" shows
            // "Mom,138".
            endNamelist = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("endNamelist");
            if (endNamelist != null) {
                String name = null;
                for (int i = 0; i < endNamelist.size(); i++) {
                    if (!endNamelist.get(i).equals(DeviceMessage.getInstance().getUserName(getApplicationContext()))) {
                        if (i == 0) {
                            if (endNamelist.get(i).get("entity_relation") != null && !endNamelist.get(i).get("entity_relation").equals("")) {
                                name = endNamelist.get(i).get("entity_relation");
                            } else {
                                name = endNamelist.get(i).get("num_phone");
                            }
                        } else {
                            if (endNamelist.get(i).get("entity_relation") != null && !endNamelist.get(i).get("entity_relation").equals("")) {
                                name = name + "," + endNamelist.get(i).get("entity_relation");
                            } else {
                                name = name + "," + endNamelist.get(i).get("num_phone");
                            }
                        }
                    }
                }
                textView_name.setText(name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Joins each recipient's "num_phone" with commas in list order: entries "111" and "222" give
     * "111,222". An empty list returns null.
     */
    private String initPrompt_phones(ArrayList<HashMap<String, String>> names) {
        String s = null;
        for (int i = 0; i < names.size(); i++) {
            if (i == 0) {
                s = names.get(i).get("num_phone");
            } else {
                s = s + "," + names.get(i).get("num_phone");
            }
        }
        return s;
    }

    /**
     * Maps advance codes "1" to "4" to their label string resources. Null, empty or any other code
     * gives "", which the done check then treats as missing.
     */
    private String initRemind_String(String day) {
        String str = "";
        if (day != null && !day.equals("")) {
            if (day.equals("4")) {
                str = getResources().getString(R.string.remind_time4);
            } else if (day.equals("1")) {
                str = getResources().getString(R.string.remind_time1);
            } else if (day.equals("2")) {
                str = getResources().getString(R.string.remind_time2);
            } else if (day.equals("3")) {
                str = getResources().getString(R.string.remind_time3);
            }
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        // Each row starts a picker for a result; the request codes 1, 2 and 3 are the same numbers
        // that onActivityResult reads back as result codes.
        switch (v.getId()) {
            case R.id.btn_reminder:
                // The recipients picker opens only once the family list has arrived non-empty.
                if (listName != null && listName.size() > 0) {
                    Intent intent = new Intent();
                    // The whole family list goes to the picker as the serializable "list" extra.
                    intent.putExtra("list", listName);
                    intent.setClass(Activity_Event_Remind_Detail.this, ReminderDialog.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btn_time:
                Intent intent1 = new Intent();
                intent1.setClass(Activity_Event_Remind_Detail.this, RemindTimeDialog.class);
                startActivityForResult(intent1, 2);
                break;
            case R.id.btn_remind_time:
                Intent intent2 = new Intent();
                intent2.setClass(Activity_Event_Remind_Detail.this, TiQianTimeDialog.class);
                startActivityForResult(intent2, 3);
                break;

        }
    }
}
