/*
 * Shows the details of an existing reminder that the launching Intent passes as a string map, and
 * works out who is reminded and who created it. init reads the "map" extra for the date,
 * reminder-time code, title and comma-joined phone numbers. It splits the phones with initName and
 * matches them against the family members in the "list" extra to build a single label.
 * onActivityResult then updates the date, the reminder-time code or the reminded-person label when
 * a child screen returns result code 2, 3 or 1.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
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

import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.CustomTitleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 提醒详情
public class Activity_Event_Remind_details extends Activity implements View.OnClickListener{

    TextView actionBarTitle;
    private TextView textView_tiqian, textView_name,textView_admind,textView_date;
    Button btnDone;
    ImageButton btnBack;
    /**
     * The reminder record from the "map" extra; the keys read here are date, prompt_date, title,
     * prompt_phones and uid.
     */
    HashMap<String, String > map=null;
    private RelativeLayout btn_reminder,btn_time,btn_remind_time;
    private CustomTitleLayout titleLayout;
    private TextView mAutoEdit;

    private  ExecutorService transThread = null;// 线程
    /**
     * Family-member maps whose num_phone matches one of the reminder's phone numbers; the list
     * returned with result code 1 replaces it outright.
     */
    ArrayList<HashMap<String, String>> endNamelist=null;//提醒人的名字列表
    private ArrayList<HashMap<String, String>> listName=null;
    /**
     * Reminder-time code, "1" to "4" when set, which initRemind_String turns into display text; it
     * starts from prompt_date and result code 3 overwrites it.
     */
    String remind_time;


    private ImageView imageView_me;  // 提醒我吧事件
    private boolean remind_me=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView; the layout supplies its own title bar views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acty_remind_new_datails);

        transThread = Executors.newSingleThreadExecutor(); // 单线程，保证顺序执行

        init();
    }

    /**
     * 初始化
     * **/
    private void init(){
        actionBarTitle=(TextView)findViewById(R.id.action_bar_title);
        btnDone=(Button)findViewById(R.id.done);
        btnBack=(ImageButton)findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Activity_Event_Remind_details.this.finish();
            }
        });
        // Hidden at first; the creator check at the end of init can switch it to INVISIBLE for
        // non-creators but never makes it visible.
        btnDone.setVisibility(View.GONE);
        btn_reminder=(RelativeLayout)findViewById(R.id.btn_reminder);
        btn_time=(RelativeLayout)findViewById(R.id.btn_time);
        btn_remind_time=(RelativeLayout)findViewById(R.id.btn_remind_time);
        textView_tiqian=(TextView)findViewById(R.id.textView_tiqian);
        textView_name=(TextView)findViewById(R.id.textView_name);
        mAutoEdit = (TextView)findViewById(R.id.auto_edit);

        textView_admind=(TextView)findViewById(R.id.textView_admind);
        textView_date=(TextView)findViewById(R.id.textView_date);

        // Created before the extras are read, so it is non-null even when no map or list was
        // passed.
        endNamelist=new ArrayList<HashMap<String,String>>();
        map = (HashMap<String,String> )getIntent().getSerializableExtra("map");

        if (map!=null){

            textView_date.setText(map.get("date"));
            remind_time=map.get("prompt_date");//初始化提醒时间
            textView_tiqian.setText(initRemind_String(map.get("prompt_date")));
            mAutoEdit.setText(map.get("title"));
            // The raw comma-joined phones are shown first; the block below replaces them only when
            // at least one phone matches a family member.
            textView_name.setText(map.get("prompt_phones"));


            // 设置提醒人的值
            ArrayList<String> namelist=initName(map.get("prompt_phones"));
            // The "list" extra holds family-member maps with num_phone, entity_relation and uid
            // keys.
            ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>> )getIntent().getSerializableExtra("list");
            if (list!=null && namelist!=null){
                // Each member is added once per matching phone, so a number that appears twice in
                // prompt_phones adds that member twice and raises the count shown.
                for (int i=0;i<list.size();i++){
                    for (int j=0;j<namelist.size();j++){
                        if (list.get(i).get("num_phone").equals(namelist.get(j))){
                            endNamelist.add(list.get(i));
                        }
                    }
                }
                // The label uses only the first matched member. An empty relation shows its phone.
                // A phone containing the logged-in user name shows text_remind14. Otherwise it
                // shows baby_text plus the relation. With more matches " 等N人" is appended, e.g.
                // three matches whose first has no relation give that phone followed by " 等3人".
                if (!this.endNamelist.isEmpty()) {
                    String name=null;

                    if (this.endNamelist.size() == 1) {
                        if (TextUtils.isEmpty(this.endNamelist.get(0).get("entity_relation"))){
                            name = this.endNamelist.get(0).get("num_phone");
                        } else {
                            // The relation check comes first, so the user's own entry with an
                            // empty relation still shows as a bare phone number; contains is a
                            // substring match.
                            if (this.endNamelist.get(0).get("num_phone").contains(DeviceMessage.getInstance().getUserName(getApplicationContext()))){
                                name = getString(R.string.text_remind14);
                            } else {
                                name= getString(R.string.baby_text)+this.endNamelist.get(0).get("entity_relation");
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(this.endNamelist.get(0).get("entity_relation"))){
                            name = this.endNamelist.get(0).get("num_phone")+" 等"+this.endNamelist.size()+"人";
                        } else {
                            if (this.endNamelist.get(0).get("num_phone").contains(DeviceMessage.getInstance().getUserName(getApplicationContext()))){
                                name = getString(R.string.text_remind14)+" 等"+this.endNamelist.size()+"人";
                            } else {
                                name= getString(R.string.baby_text)+this.endNamelist.get(0).get("entity_relation")+" 等"+this.endNamelist.size()+"人";
                            }
                        }
                    }
                    textView_name.setText(name);//设置提醒人
                }
            }

        }

        // 设置创建人内容
       listName=(ArrayList<HashMap<String, String>>)getIntent().getSerializableExtra("list");
        if (listName != null){
            for (int i=0;i<listName.size();i++){
                if (listName.get(i).get("uid").equals(map.get("uid"))){
                    textView_admind.setText(listName.get(i).get("entity_relation"));
                    break;
                }
            }
        }
        // 如果是自己创建，则显示自己创建。
        String uid= String.valueOf(DeviceMessage.getInstance().getUid(getApplicationContext()));
        if (!map.get("uid").equals(uid)){
            btnDone.setVisibility(View.INVISIBLE);
        } else {
            textView_admind.setText(getString(R.string.text_remind14));
        }

    }


    // 取出提醒人的默认名字
    private ArrayList<String> initName(String name){
        ArrayList<String> list = null;
        if (name!=null){
            list=new ArrayList<String>();
            if (name.indexOf(",")>0){

                String[] name_S=name.split(",");
                for (int i=0;i<name_S.length;i++){
                    list.add(name_S[i]);
                    System.out.println("*/********"+name_S[i]);
                }
            }else {
                list.add(name);
            }
        }

        return list;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Branches on resultCode, not requestCode: 2 carries a new date under "Date", 3 carries a new
     * reminder-time code also under "Date", and 1 carries a serialized member list under
     * "endNamelist".
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if(resultCode==2){//设置日期

            textView_date.setText(data.getStringExtra("Date"));

        }else if(resultCode==3){//设置时间

            System.out.println("***result"+data.getStringExtra("Date"));

            remind_time=data.getStringExtra("Date");//修改提醒时间
            textView_tiqian.setText(initRemind_String(remind_time));
        }else if(resultCode==1){//提醒人

            endNamelist=(ArrayList<HashMap<String, String>>)data.getSerializableExtra("endNamelist");//提醒人的信息
            if (endNamelist!=null){
                String name=null;
                for (int i=0;i<endNamelist.size();i++){
                    if (endNamelist.get(i).equals(DeviceMessage.getInstance().getUserName(getApplicationContext()))){

                    }else {
                        // The first entry starts the label and later ones are appended after a
                        // comma, each using entity_relation when non-empty and num_phone
                        // otherwise, e.g. a member with relation "Dad" then one without gives
                        // "Dad," plus that phone.
                        if (i==0){
                            if (endNamelist.get(i).get("entity_relation")!=null&&!endNamelist.get(i).get("entity_relation").equals("")){
                                name = endNamelist.get(i).get("entity_relation");
                            }else {
                                name = endNamelist.get(i).get("num_phone");
                            }
                        }else {
                            if (endNamelist.get(i).get("entity_relation")!=null&&!endNamelist.get(i).get("entity_relation").equals("")){
                                name +=","+endNamelist.get(i).get("entity_relation");
                            }else {
                                name +=","+endNamelist.get(i).get("num_phone");
                            }
                        }
                    }
                }
                // An empty returned list leaves name null, which clears the view.
                textView_name.setText(name);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 取出result得提醒人的 电话号码拼接
    private String initPrompt_phones(ArrayList<HashMap<String, String>> endNamelist){

        String name=null;
        if (endNamelist == null||endNamelist.size()==0){
            name="";
        }else {
            for (int i=0;i<endNamelist.size();i++){
                if (i==0){
                    name = endNamelist.get(i).get("num_phone");
                }else {
                    name +=","+endNamelist.get(i).get("num_phone");
                }
            }
        }

        return name;
    }

    /**
     * Maps the codes "1" to "4" to the remind_time1 to remind_time4 strings; null, empty or any
     * other value yields "", leaving the view blank.
     */
    private String initRemind_String(String iniString){
        String remind_String="";
        if (iniString!=null&&!iniString.equals("")){
            if (iniString.equals("4")){
                remind_String=getResources().getString(R.string.remind_time4);
            }else if (iniString.equals("1")){
                remind_String=getResources().getString(R.string.remind_time1);
            }else if (iniString.equals("2")){
                remind_String=getResources().getString(R.string.remind_time2);
            }else if (iniString.equals("3")){
                remind_String=getResources().getString(R.string.remind_time3);
            }
        }


        return remind_String;
    }

}
