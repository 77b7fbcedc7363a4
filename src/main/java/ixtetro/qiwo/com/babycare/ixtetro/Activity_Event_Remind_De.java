/*
 * Shows one reminder event: its date, how far ahead the reminder fires, its title and its
 * recipients. When a "title" extra is present, init fetches the event by "event_id" over HTTP and
 * getHttpResultForTag fills the views. Otherwise init reads a "map" extra and matches its
 * comma-separated prompt_phones against a "list" extra of contacts to build a recipient label.
 * Both paths compare the event's uid with the current user's, then either hide the done button or
 * set textView_admind. onActivityResult updates the date, the reminder choice or the recipients
 * for result codes 2, 3 and 1.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.CustomTitleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Activity_Event_Remind_De extends BaseActivity {

    TextView actionBarTitle;
    Button btnDone;
    ImageButton btnBack;
    private CustomTitleLayout titleLayout;
    HashMap<String, String> map = null;

    private ExecutorService transThread = null;
    private ArrayList<HashMap<String, String>> listName = null;
    /**
     * Contacts chosen as recipients: init fills it by matching phones, and result code 1 replaces
     * it with the list returned.
     */
    ArrayList<HashMap<String, String>> endNamelist = null;
    private boolean remind_me = false;
    /**
     * Tag used both to send the event request and to recognise its reply in getHttpResultForTag.
     */
    private String[] httpTag = new String[]{"get_eventdata"};
    String event_id = null;
    String title = null;
    /**
     * Reminder-advance code such as "1" to "4", taken from the map, the server reply or result
     * code 3; initRemind_String turns it into display text.
     */
    String remind_time;
    private TextView textView_date, textView_tiqian, textView_name, textView_admind, mAutoEdit;
    private RelativeLayout btn_reminder, btn_time, btn_remind_time;
    private ImageView imageView_me;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acty_remind_new_datails);
        transThread = Executors.newSingleThreadExecutor();

        init();

    }

    private void init() {
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        btnDone = (Button) findViewById(R.id.done);
        btnBack = (ImageButton) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The done button starts hidden; the uid checks later set it to INVISIBLE, which still
        // keeps its space, for events created by someone else.
        btnDone.setVisibility(View.GONE);

        btn_reminder = (RelativeLayout) findViewById(R.id.btn_reminder);
        btn_time = (RelativeLayout) findViewById(R.id.btn_time);
        btn_remind_time = (RelativeLayout) findViewById(R.id.btn_remind_time);
        textView_tiqian = (TextView) findViewById(R.id.textView_tiqian);
        textView_name = (TextView) findViewById(R.id.textView_name);
        mAutoEdit = (TextView) findViewById(R.id.auto_edit);
        textView_admind = (TextView) findViewById(R.id.textView_admind);
        textView_date = (TextView) findViewById(R.id.textView_date);
        endNamelist = new ArrayList<HashMap<String, String>>();
        map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        title = getIntent().getStringExtra("title");
        // A title extra means the caller supplies only an id and the details come from the server;
        // without an event_id no request is made and only the title is shown.
        if (title != null) {
            event_id = getIntent().getStringExtra("event_id");
            actionBarTitle.setText(title);
            if (event_id != null) {
                getHttpEventData();
            }

        } else {
            // Without a title, the caller must pass the event as a map of strings with keys such
            // as date, prompt_date, title, prompt_phones and uid. A null map leaves every view as
            // laid out.
            if (map != null) {
                textView_date.setText(map.get("date"));
                remind_time = map.get("prompt_date");
                textView_tiqian.setText(initRemind_String(map.get("prompt_date")));
                mAutoEdit.setText(map.get("title"));
                textView_name.setText(map.get("prompt_phones"));
                ArrayList<String> namelist = initName(map.get("prompt_phones"));
                ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) getIntent()
                        .getSerializableExtra("list");

                if (list != null) {
                    // Each contact is added once for every phone in namelist equal to its
                    // num_phone, so a phone listed twice in prompt_phones adds that contact twice
                    // and raises the count.
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < namelist.size(); j++) {
                            if (list.get(i).get("num_phone").equals(namelist.get(j))) {
                                endNamelist.add(list.get(i));
                            }
                        }
                    }
                    String name;
                    // No match keeps the raw phones; one match shows a single label; more show the
                    // first label plus a count, e.g. three matches give "<first> 等3人".
                    if (endNamelist.isEmpty()) {
                        name = map.get("prompt_phones");
                    } else if (endNamelist.size() == 1) {
                        if (TextUtils.isEmpty((String) endNamelist.get(0).get("entity_relation"))) {
                            name = (String) endNamelist.get(0).get("num_phone");
                        } else {
                            // When the matched phone contains the current user name, the user's
                            // own label text_remind14 is shown; otherwise baby_text is followed by
                            // the relation.
                            if (endNamelist.get(0).get("num_phone")
                                    .contains(DeviceMessage.getInstance().getUserName(getApplicationContext())))
                                name = getString(R.string.text_remind14);
                            else
                                name = getString(R.string.baby_text) + endNamelist.get(0).get("entity_relation");
                        }
                    } else {
                        if (TextUtils.isEmpty((String) endNamelist.get(0).get("entity_relation"))) {
                            name = (String) endNamelist.get(0).get("num_phone") + " 等" + endNamelist.size() + "人";
                        } else {
                            if (endNamelist.get(0).get("num_phone")
                                    .contains(DeviceMessage.getInstance().getUserName(getApplicationContext())))
                                name = getString(R.string.text_remind14) + " 等" + endNamelist.size() + "人";
                            else
                                name = getString(R.string.baby_text) + endNamelist.get(0).get("entity_relation") + " 等" + endNamelist.size()
                                        + "人";
                        }
                    }
                    textView_name.setText(name);
                }
                // getUid is turned into a String by concatenation so it can be compared with the
                // map's uid string.
                String uid = DeviceMessage.getInstance().getUid(getApplicationContext()) + "";
                if (!map.get("uid").equals(uid)) {
                    btnDone.setVisibility(View.INVISIBLE);
                } else {

                    textView_admind.setText(getString(R.string.text_remind14));
                }
            }
        }
    }

    /**
     * Splits a comma-separated phone string into a list, so "a,b" gives [a, b]. A string with no
     * comma, or whose only comma is at index 0 such as ",a", is kept as one element, and null
     * input returns null.
     */
    private ArrayList<String> initName(String name) {
        if (name != null) {
            ArrayList<String> list = new ArrayList<String>();

            if (name.indexOf(",") > 0) {
                String[] nameList = name.split(",");
                for (int i = 0; i < nameList.length; i++) {
                    list.add(nameList[i]);
                    System.out.println("*/********" + nameList[i]);
                }
                return list;
            } else {
                list.add(name);
                return list;
            }
        }
        return null;

    }

    /**
     * The result code chooses which field changes: 2 sets the date text, 3 stores the new reminder
     * code and shows its label, and 1 replaces the recipient list. Each of these codes expects a
     * non-null data Intent.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == 2) {
            textView_date.setText(data.getStringExtra("Date"));
        } else if (resultCode == 3) {
            System.out.println("***result" + data.getStringExtra("Date"));
            remind_time = data.getStringExtra("Date");
            textView_tiqian.setText(initRemind_String(remind_time));
        } else if (resultCode == 1) {
            endNamelist = (ArrayList<HashMap<String, String>>) data.getSerializableExtra("endNamelist");
            String name = null;
            if (endNamelist != null) {
                // Builds a comma-joined label from each contact's relation, or its phone when the
                // relation is null or empty. The first entry starts the string and later ones
                // append, so relation "dad" then a contact with only phone 123 gives "dad,123".
                for (int i = 0; i < endNamelist.size(); i++) {
                    if (!endNamelist.get(i).equals(DeviceMessage.getInstance().getUserName(getApplicationContext()))) {
                        if (i == 0) {
                            if ((endNamelist.get(i).get("entity_relation") == null)
                                    || (endNamelist.get(i).get("entity_relation").equals(""))) {
                                name = endNamelist.get(i).get("num_phone");
                            } else {
                                name = endNamelist.get(i).get("entity_relation");
                            }
                        } else {
                            if ((endNamelist.get(i).get("entity_relation") == null)
                                    || (endNamelist.get(i).get("entity_relation").equals("")))
                                name += "," + endNamelist.get(i).get("num_phone");
                            else
                                name += "," + endNamelist.get(i).get("entity_relation");
                        }
                    }
                }
                textView_name.setText(name);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Joins each contact's num_phone with commas, so contacts 111 and 222 give "111,222"; a null
     * or empty list gives an empty string, not null.
     */
    private String initPrompt_phones(
            ArrayList<HashMap<String, String>> list) {
        String name = null;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    name = list.get(i).get("num_phone");
                    continue;
                }
                name += "," + list.get(i).get("num_phone");
            }
        } else {
            name = "";
        }
        return name;
    }

    /**
     * Left empty; views are set up in init, which onCreate calls.
     */
    @Override
    protected void initView() {

    }

    /**
     * Maps reminder codes "1" to "4" to their remind_time strings. Null, empty or any other code
     * gives an empty string, so an unknown code blanks the field.
     */
    private String  initRemind_String(String day){
        if (day == null || day.equals(""))
            return "";
        if (day.equals("4")) {
            return getResources().getString(R.string.remind_time4);
        } else if (day.equals("1")) {
            return getResources().getString(R.string.remind_time1);
        } else if (day.equals("2")) {
            return getResources().getString(R.string.remind_time2);
        } else if (day.equals("3")) {
            return getResources().getString(R.string.remind_time3);
        }
        return "";
    }


    /**
     * Sends uid, token and event_id under httpTag[0] through httpResquest. The reply is handled by
     * getHttpResultForTag, which checks for the same tag.
     */
    private void getHttpEventData() {

        HashMap<String, Object> heads = new HashMap<>();
        heads.put("uid", DeviceMessage.getInstance().getUid(this));
        heads.put("token", DeviceMessage.getInstance().getToken(this));
        heads.put("event_id", event_id);
        String myurl = "https://api.remind-service.example/entity/v1/event/get";
        httpResquest(httpTag[0], myurl, heads);

    }

    /**
     * A missing status or code and any code other than 200 both show the ixtetro_30 message. A 200
     * without an "event" changes nothing.
     */
    protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {

        // Replies for other tags skip this block but still reach the base class through the super
        // call at the end.
        if (httpTag[0].equals(tag)) {


            HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("status");
            if (getStatus == null || getStatus.get("code") == null) {
                GToast.show(this, R.string.ixtetro_30);
            } else if (Integer.parseInt(getStatus.get("code").toString()) == 200) {
                if (result.get("event") == null || !Utils.isNotNull(result.get("event"))) {

                } else {
                    HashMap<String, Object> getEvent = (HashMap<String, Object>) result.get("event");
                    if (getEvent.get("date") == null || !Utils.isNotNull(getEvent.get("date"))) {

                    } else {

                        // The server date is in seconds and is multiplied by 1000 to get
                        // milliseconds, so 90 becomes 90000, before it is formatted as yyyy-MM-dd
                        // HH:mm:ss.
                        long time = Long.parseLong(getEvent.get("date").toString());

                        textView_date.setText(Utils.stampOrTime(time * 1000, "yyyy-MM-dd HH:mm:ss"));
                    }
                    // prompt_date and title are read with toString and no null check, so a 200
                    // reply with an event is expected to carry both.
                    remind_time = getEvent.get("prompt_date").toString();
                    textView_tiqian.setText(initRemind_String(getEvent.get("prompt_date").toString()));
                    mAutoEdit.setText(getEvent.get("title").toString());
                    // prompt_name is preferred for the recipient line; prompt_phones is shown only
                    // when prompt_name is null or Utils.isNotNull rejects it.
                    if (getEvent.get("prompt_name") == null || !Utils.isNotNull(getEvent.get("prompt_name"))) {
                        textView_name.setText(getEvent.get("prompt_phones").toString());
                    } else {

                        textView_name.setText(getEvent.get("prompt_name").toString());
                    }
                    String uid = DeviceMessage.getInstance().getUid(this) + "";
                    // Only the event's creator, matched by uid, gets text_remind14 in
                    // textView_admind; for anyone else the done button is made INVISIBLE.
                    if (!getEvent.get("uid").toString().equals(uid))
                        btnDone.setVisibility(View.INVISIBLE);
                    else
                        textView_admind.setText(getString(R.string.text_remind14));

                }

            } else {
                GToast.show(this, R.string.ixtetro_30);
            }


        }
        // The base class also receives every reply, whether or not this tag matched.
        super.getHttpResultForTag(tag, result);
    }

}
