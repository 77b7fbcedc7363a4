/*
 * Edits an existing reminder that arrives as the intent extra "map", together with an optional
 * "list" of candidate contacts. init fills the form from those extras and wires three dialog
 * fragments, which pick the recipients, the date and an advance-notice code. Both the dialogs and
 * onActivityResult write into shared fields (endNamelist, remind_time) and into the visible
 * labels. Done checks the labels in a fixed order, then submits an Event_Remind_Update_Data task
 * to a single-thread executor. The task is given the Handler, and the Handler closes the screen on
 * any message.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Event_Remind_Update_Data;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.CustomTitleLayout;
import ixtetro.qiwo.com.babycare.ui.ReminderDialogFragment;
import ixtetro.qiwo.com.babycare.ui.ReminderTimeDialogFragment;
import ixtetro.qiwo.com.babycare.ui.ReminderTiqianDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles clicks on the three picker rows itself; Back and Done get their own anonymous listeners
 * in init.
 */
public class Activity_Event_Remind__Update extends FragmentActivity implements View.OnClickListener {

    TextView actionBarTitle;
    ImageButton btnBack;
    Button btnDone;
    private RelativeLayout btn_reminder;
    private RelativeLayout btn_time;
    private RelativeLayout btn_remind_time;
    private CustomTitleLayout titleLayout;
    private TextView textView_date;
    private TextView mAutoEdit;
    private TextView textView_tiqian;
    private TextView textView_name;
    private ImageView imageView_me;
    /**
     * Advance-notice code ("1" to "4") sent on save; the tiqian label shows its text through
     * initRemind_String.
     */
    String remind_time;
    /**
     * Reminder being edited, taken from the intent; the keys read are id, date, prompt_date,
     * title, prompt_phones, uid and remind.
     */
    HashMap<String, String> map = null;
    /**
     * A single worker thread runs update tasks one at a time, in the order Done submits them.
     */
    private ExecutorService transThread = null;
    ReminderDialogFragment reminderDialogFragment = null;
    ReminderTimeDialogFragment reminderTimeDialogFragment = null;
    ReminderTiqianDialogFragment tiqianDialogFragment = null;
    /**
     * Candidate contacts from the "list" extra; while this is null, the recipient dialog is never
     * shown.
     */
    private ArrayList<HashMap<String, String>> listName = null;
    private TextView textView_admind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acty_remind_new_datails);
        // Created before init because the Done listener built there submits work to this executor.
        transThread = Executors.newSingleThreadExecutor();
        init();
    }

    /**
     * The dialog callbacks use label fields that are assigned further down, which works only
     * because those callbacks run after init returns.
     */
    private void init() {
        tiqianDialogFragment = new ReminderTiqianDialogFragment();
        tiqianDialogFragment.setOnOptsClickListener(new ReminderTiqianDialogFragment.OnOptsClickListener() {



            @Override
            public void onCancelClick(ReminderTiqianDialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onOKClick(String date) {
                // The label and remind_time (the code submitted on save) both take the new choice.
                remind_time = date;
                textView_tiqian.setText(initRemind_String(date));
                tiqianDialogFragment.dismiss();
            }
        });
        reminderDialogFragment = new ReminderDialogFragment();
        reminderDialogFragment.setOnOptsClickListener(new ReminderDialogFragment.OnOptsClickListener() {



            @Override
            public void onCancelClick(ReminderDialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onOKClick(ArrayList<HashMap<String, String>> dateList) {

                // A null list keeps the previous selection and label, and the dialog is still
                // dismissed.
                if (dateList != null) {
                    // Replacing endNamelist here means the phones of this selection are the ones
                    // sent on save.
                    endNamelist = dateList;
                    String name = null;
                    // Builds a comma-joined label: each entry gives its relation, or its phone
                    // when there is no relation. An entry with a relation whose phone contains the
                    // current user name shows text_remind14 instead. Example: entries {relation
                    // "R", phone "P1"} and {no relation, phone "P2"} give "R,P2".
                    for (int i = 0; i < dateList.size(); i++) {
                        if (i == 0) {
                            if (dateList.get(i).get("entity_relation") != null && !dateList.get(i).get("entity_relation").equals("")) {
                                if (dateList.get(i).get("num_phone").contains(DeviceMessage.getInstance().getUserName(getApplicationContext()))) {
                                    name = getString(R.string.text_remind14);
                                } else {
                                    name = dateList.get(i).get("entity_relation");
                                }
                            } else {
                                name = dateList.get(i).get("num_phone");
                            }
                        } else {
                            if (dateList.get(i).get("entity_relation") != null && !dateList.get(i).get("entity_relation").equals("")) {
                                if (dateList.get(i).get("num_phone").contains(DeviceMessage.getInstance().getUserName(getApplicationContext()))) {
                                    name = name + "," + getString(R.string.text_remind14);
                                } else {
                                    name = name + "," + dateList.get(i).get("entity_relation");
                                }
                            } else {
                                name = name + "," + dateList.get(i).get("num_phone");
                            }
                        }
                    }
                    textView_name.setText(name);
                }
                reminderDialogFragment.dismiss();
            }
        });
        reminderTimeDialogFragment = new ReminderTimeDialogFragment();
        reminderTimeDialogFragment.setOnOptsClickListener(new ReminderTimeDialogFragment.OnOptsClickListener() {
            @Override
            public void onOKClick(String date) {
                // Only the label changes; save reads the date back from this label.
                textView_date.setText(date);
                reminderTimeDialogFragment.dismiss();
            }

            @Override
            public void onCancelClick(ReminderTimeDialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }
        });


        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        btnDone = (Button) findViewById(R.id.done);
        btnBack = (ImageButton) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order, and the first empty field shows its toast and stops the
                // save. While remind_me is false, the recipient label must be filled.
                if (TextUtils.isEmpty(textView_name.getText().toString()) && !remind_me) {
                    Toast.makeText(Activity_Event_Remind__Update.this, getResources().getString(R.string.input_name), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(textView_date.getText().toString())) {
                    Toast.makeText(Activity_Event_Remind__Update.this, getResources().getString(R.string.input_date), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mAutoEdit.getText().toString())) {
                    Toast.makeText(Activity_Event_Remind__Update.this, getResources().getString(R.string.input_content), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(textView_tiqian.getText().toString())) {
                    Toast.makeText(Activity_Event_Remind__Update.this, getResources().getString(R.string.input_tiqian), Toast.LENGTH_SHORT).show();
                } else {
                    // The two calls differ only in the sixth argument, "1" or "0". The recipient
                    // phones come from endNamelist, not from the label text.
                    if (remind_me) {
                        transThread.execute(new Event_Remind_Update_Data(map.get("id"), textView_date.getText().toString(),mAutoEdit.getText().toString(), remind_time, initPrompt_phones(endNamelist), "1", getApplicationContext(), handler));
                    } else {
                        transThread.execute(new Event_Remind_Update_Data(map.get("id"), textView_date.getText().toString(), mAutoEdit.getText().toString(),remind_time, initPrompt_phones(endNamelist), "0", getApplicationContext(), handler));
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
        textView_admind = (TextView) findViewById(R.id.textView_admind);
        textView_date = (TextView)findViewById(R.id.textView_date);
        // Starts empty so that, with no matched contacts, initPrompt_phones gives "".
        endNamelist = new ArrayList<>();
        // With no "map" extra the form stays blank, but the uid check below still reads map.
        map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        if (map!=null){
            textView_date.setText(map.get("date"));
            remind_time = map.get("prompt_date");
            textView_tiqian.setText(initRemind_String(map.get("prompt_date")));
            mAutoEdit.setText(map.get("title"));
            // Shows the raw phone string first; it is replaced below only when the "list" extra is
            // present.
            textView_name.setText(map.get("prompt_phones"));
            ArrayList<String> namelist = initName(map.get("prompt_phones"));
            ArrayList<HashMap<String, String>> list = listName = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("list");
            if (list!=null){
                // Keeps the contacts whose phone exactly equals one of the stored phones, in list
                // order. A stored phone that appears twice adds its contact twice.
                for (int i = 0;i < list.size();i++) {
                    for (int j = 0;j < namelist.size();j++) {
                        if (list.get(i).get("num_phone").equals(namelist.get(j))) {
                            endNamelist.add(list.get(i));
                        }
                    }
                }
                String name = "";
                // With one match the label is that contact's name. With several it is the first
                // contact's name, then the fixed text around the match count. Example: three
                // matches, the first with no relation and phone "P", give "P" followed by the
                // count 3. A relation is prefixed with baby_text unless the phone belongs to the
                // current user. With no matches the label becomes "".
                if (endNamelist!=null && endNamelist.size()>0){
                    if (endNamelist.size()==1){
                        if (TextUtils.isEmpty(endNamelist.get(0).get("entity_relation"))){
                            name = endNamelist.get(0).get("num_phone");
                        }else {
                            if (endNamelist.get(0).get("num_phone").contains(DeviceMessage.getInstance().getUserName(getApplicationContext()))) {

                                name = getString(R.string.text_remind14);
                            } else {
                                name = getString(R.string.baby_text) + endNamelist.get(0).get("entity_relation");
                            }
                        }
                    }else {
                        if (TextUtils.isEmpty(endNamelist.get(0).get("entity_relation"))){
                            name = endNamelist.get(0).get("num_phone") + " 等" + endNamelist.size() + "人";
                        }else {
                            if (endNamelist.get(0).get("num_phone").contains(DeviceMessage.getInstance().getUserName(getApplicationContext()))) {
                                name = getString(R.string.text_remind14) + " 等" + endNamelist.size() + "人";
                            } else {
                                name = getString(R.string.baby_text) + endNamelist.get(0).get("entity_relation") + " 等" + endNamelist.size() + "人";
                            }
                        }
                    }
                }
                textView_name.setText(name);
            }
        }

        // Reaching here needs map to be non-null, since uid and remind are read without a check.
        String uid = String.valueOf(DeviceMessage.getInstance().getUid(getApplicationContext()));
        if (!map.get("uid").equals(uid)){
            if (titleLayout != null) {
                titleLayout.setRightButtonVisibi(View.INVISIBLE);
            }
            // When another user made the reminder, the creator label shows the first
            // space-separated token of "remind", so "A B" shows "A".
            String reminder = map.get("remind").split(" ")[0];
            textView_admind.setText(reminder);
        }else {
            textView_admind.setText(getString(R.string.text_remind14));
        }
    }
    /**
     * Splits a comma-separated phone string, so "a,b" gives [a, b] and "a" gives [a]. A string
     * whose only comma is at index 0 is kept whole, because indexOf must be greater than 0. A null
     * input gives null.
     */
    private ArrayList<String> initName(String name){
        ArrayList<String> list = null;
        if (name != null) {
            list = new ArrayList<>();
            if (name.indexOf(",")>0){
                String[] nameList = name.split(",");
                for (int i = 0;i<nameList.length;i++){
                    list.add(nameList[i]);
                    System.out.println("*/********"+nameList[i]);
                }

            }else {
                list.add(name);
            }
        }
        return list;
    }

    /**
     * Created with the activity on the main thread, so finish runs there whatever the message
     * holds.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result code picks the field: 2 sets the date, 3 sets the advance-notice code and 1
        // sets the recipients. Each branch reads data, so data is expected to be non-null.
        if (resultCode == 2) {
            textView_date.setText(data.getStringExtra("Date"));
        } else if (resultCode == 3){
            System.out.println("***result" + data.getStringExtra("Date"));
            remind_time = data.getStringExtra("Date");
            textView_tiqian.setText(initRemind_String(remind_time));
        } else if (resultCode == 1) {

            endNamelist = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("endNamelist");
            if (endNamelist != null) {
                String name = null;
                // Rebuilds the comma-joined label from each entry's relation, or from its phone
                // when there is no relation. Unlike the dialog path, there is no current-user
                // substitution here.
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
     * Joins each entry's num_phone with commas, so [{num_phone:A}, {num_phone:B}] gives "A,B". A
     * null or empty list gives "".
     */
    private String initPrompt_phones(ArrayList<HashMap<String, String>> list) {
        String name = null;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    name = list.get(i).get("num_phone");
                } else {
                    name += "," + list.get(i).get("num_phone");
                }
            }
        } else {
            name = "";
        }
        return name;
    }

    /**
     * Maps the codes "1", "2", "3" and "4" to their display strings; null, "" and any other value
     * give "".
     */
    private String initRemind_String(String day) {
        return day == null || day.equals("") ? "" : day.equals("4") ? getResources().getString(R.string.remind_time4) : day.equals("1") ? getResources().getString(R.string.remind_time1)
                : day.equals("2") ? getResources().getString(R.string.remind_time2) : day.equals("3") ? getResources().getString(R.string.remind_time3) : "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reminder://提醒人
                // The recipient dialog gets both the candidate list and the current selection
                // through its arguments, so it can show what is already chosen.
                if (listName != null) {
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("list", listName);
                    bundle.putSerializable("endNamelist", endNamelist);
                    reminderDialogFragment.setArguments(bundle);
                    reminderDialogFragment.show(getSupportFragmentManager(), Activity_Event_Remind__Update.class.getSimpleName());
                }
                break;
            case R.id.btn_time://日期

                // The date and advance-notice dialogs open with no arguments, and their results
                // come back through the listeners set in init.
                reminderTimeDialogFragment.show(getSupportFragmentManager(), Activity_Event_Remind__Add.class.getSimpleName());
                break;
            case R.id.btn_remind_time://提前时间
                tiqianDialogFragment.show(getSupportFragmentManager(), Activity_Event_Remind__Add.class.getSimpleName());
                break;
            default:
                break;
        }
    }


    /**
     * Current recipients; the dialog or onActivityResult may replace it, and its num_phone values
     * are what save submits.
     */
    ArrayList<HashMap<String, String>> endNamelist = null;
    /**
     * When true, an empty recipient label passes the Done check and the flag "1" is sent instead
     * of "0".
     */
    private boolean remind_me = false;

}
