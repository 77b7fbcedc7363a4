/*
 * Shows a baby's vital-sign and room readings: seven round buttons pick one reading type, and the
 * chosen one is enlarged and coloured while the rest are reset. Each pick records the type in
 * data_type_state, fetches the reading on a background thread and asks for recommended articles on
 * another. Both threads reply through Handlers built with the activity, whose handleMessage parses
 * the JSON reply and fills the range, tips, animated value and article list. Setup must run in
 * order: CommonQuota.refresh, binding views, measuring the button width, resetting the buttons,
 * then the first fetch for heart rate.
 */
package com.example.testsss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.R;

import com.example.adapter.QuotaAdapter;
import com.example.bean.Recommend;
import com.ui.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体征指标与体温
 */
public class QuotaActivity extends Activity implements View.OnClickListener {

    private final String url = "https://dev.api.example/storage/v1/app/get_baby_index";
    private ImageView back, baby_image, quota_tip_a, quota_tip_b, quota_tip_c,
            quota_tip_d, quota_tip_e, quota_tip_f, quota_tip_g, quota_help;
    private Button quota_btn_a, quota_btn_b, quota_btn_c, quota_btn_d,
            quota_btn_e, quota_btn_f, quota_btn_g, temperature_b_time_btn,
            temperature_btn;
    private MagicScrollView quota_scroll;
    private TextView baby_name, historical, quota_range;
    private TextView temperature_tip_txt;
    private MagicTextView quota_data;
    private TextView quota_data_company;
    private TextView quota_tips, quota_more;
    private FrameLayout quota_frame_a;
    private LinearLayout temperature_linear, quota_other,
            temperature_other_linear;
    /**
     * Holds the type code last passed to CheckIndex (7 heart rate, 6 body temperature, 4 weight, 5
     * height, 3 air, 1 room temperature, 2 humidity) and is sent as the "data_type" extra to the
     * history dialog; it stays 0 only until getDData selects 7.
     */
    private int data_type_state = 0;// 当前数据类型状态

    /**
     * Compared with msg.arg1 in Handler_get_baby_index to choose which tip icon to update; these
     * run a to g as 1 to 7, which is not the same order as the data type codes above.
     */
    final int quota_btn_a_code = 1, quota_btn_b_code = 2,
            quota_btn_c_code = 3,quota_btn_d_code = 4, quota_btn_e_code = 5, quota_btn_f_code = 6,quota_btn_g_code = 7;// 用于判断是哪个提示图标
    /**
     * Natural width of quota_btn_a in pixels, measured once in addWidget; every button size is
     * derived from it by adding or subtracting 12.
     */
    int width = 0;
    /**
     * Height of the window's visible display frame, captured once during setup and kept in a
     * public static so other classes can read it without this instance.
     */
    public static int mWinheight = 0;
    private ListView quota_listview;// 后台推荐文章

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CommonQuota.refresh comes before addWidget because addWidget ends in getDData, which
        // reads CommonQuota.entity_id for the first request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CommonQuota.refresh();
        addWidget();

    }

    private void addWidget() {

        quota_scroll = (MagicScrollView) findViewById(R.id.quota_scroll);
        baby_name = (TextView) findViewById(R.id.baby_name);
        quota_data = (MagicTextView) findViewById(R.id.quota_data);
        quota_data_company = (TextView) findViewById(R.id.quota_data_company);
        historical = (TextView) findViewById(R.id.historical);
        quota_tips = (TextView) findViewById(R.id.quota_tips);
        quota_range = (TextView) findViewById(R.id.quota_range);
        quota_more = (TextView) findViewById(R.id.quota_more);
        temperature_tip_txt = (TextView) findViewById(R.id.temperature_tip_txt);
        quota_btn_a = (Button) findViewById(R.id.quota_btn_a);
        quota_btn_b = (Button) findViewById(R.id.quota_btn_b);
        quota_btn_c = (Button) findViewById(R.id.quota_btn_c);
        quota_btn_d = (Button) findViewById(R.id.quota_btn_d);
        quota_btn_e = (Button) findViewById(R.id.quota_btn_e);
        quota_btn_f = (Button) findViewById(R.id.quota_btn_f);
        quota_btn_g = (Button) findViewById(R.id.quota_btn_g);
        temperature_b_time_btn = (Button) findViewById(R.id.temperature_b_time_btn);

        quota_tip_a = (ImageView) findViewById(R.id.quota_tip_a);
        quota_tip_b = (ImageView) findViewById(R.id.quota_tip_b);
        quota_tip_c = (ImageView) findViewById(R.id.quota_tip_c);
        quota_tip_d = (ImageView) findViewById(R.id.quota_tip_d);
        quota_tip_e = (ImageView) findViewById(R.id.quota_tip_e);
        quota_tip_f = (ImageView) findViewById(R.id.quota_tip_f);
        quota_tip_g = (ImageView) findViewById(R.id.quota_tip_g);
        baby_image = (ImageView) findViewById(R.id.baby_image);
        back = (ImageView) findViewById(R.id.back);
        quota_help = (ImageView) findViewById(R.id.quota_help);
        quota_listview = (ListView) findViewById(R.id.quota_listview);
        quota_frame_a = (FrameLayout) findViewById(R.id.quota_frame_a);
        temperature_btn = (Button) findViewById(R.id.temperature_btn);
        temperature_linear = (LinearLayout) findViewById(R.id.temperature_linear);
        quota_other = (LinearLayout) findViewById(R.id.quota_other);
        temperature_other_linear = (LinearLayout) findViewById(R.id.temperature_other_linear);

        quota_btn_a.setOnClickListener(this);
        quota_btn_b.setOnClickListener(this);
        quota_btn_c.setOnClickListener(this);
        quota_btn_d.setOnClickListener(this);
        quota_btn_e.setOnClickListener(this);
        quota_btn_f.setOnClickListener(this);
        quota_btn_g.setOnClickListener(this);
        quota_help.setOnClickListener(this);
        historical.setOnClickListener(this);
        quota_more.setOnClickListener(this);
        temperature_btn.setOnClickListener(this);
        temperature_b_time_btn.setOnClickListener(this);

        // Measuring with UNSPECIFIED specs lets the button report its wanted size before layout
        // has run, so width is known in onCreate.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        quota_btn_a.measure(w, h);
        width = quota_btn_a.getMeasuredWidth();
        Log.e("", " width:" + width);
        // Default_state must follow the measurement, since it sizes every button from width;
        // called earlier it would use 0 and give each button a size of -12.
        Default_state();

        Rect fram = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(fram);
        // Read at this point, before the first layout pass, the frame may not yet reflect the
        // final window size.
        mWinheight = fram.height();

        // Runs last so every view it touches is already bound and every click listener is set.
        getDData();

    }

    /**
     * Puts all seven buttons back to the unselected look: normal icon, tip icon background, own
     * text colour, and a square of width - 12, then resets the number to 0.0.
     */
    private void Default_state() {
        quota_btn_a.setBackgroundResource(R.drawable.heartbeat);
        quota_btn_b.setBackgroundResource(R.drawable.temperature);
        quota_btn_c.setBackgroundResource(R.drawable.weight_quota);
        quota_btn_d.setBackgroundResource(R.drawable.height_quota);
        quota_btn_e.setBackgroundResource(R.drawable.air_quota);
        quota_btn_f.setBackgroundResource(R.drawable.room_temperature);
        quota_btn_g.setBackgroundResource(R.drawable.humidity);

        quota_tip_a.setBackgroundResource(R.drawable.tip_quota);
        quota_tip_b.setBackgroundResource(R.drawable.tip_quota);
        quota_tip_c.setBackgroundResource(R.drawable.tip_quota);
        quota_tip_d.setBackgroundResource(R.drawable.tip_quota);
        quota_tip_e.setBackgroundResource(R.drawable.tip_quota);
        quota_tip_f.setBackgroundResource(R.drawable.tip_quota);
        quota_tip_g.setBackgroundResource(R.drawable.tip_quota);

        quota_btn_a.setTextColor(getResources().getColor(R.color.quota_a));
        quota_btn_b.setTextColor(getResources().getColor(R.color.quota_b));
        quota_btn_c.setTextColor(getResources().getColor(R.color.quota_c));
        quota_btn_d.setTextColor(getResources().getColor(R.color.quota_d));
        quota_btn_e.setTextColor(getResources().getColor(R.color.quota_e));
        quota_btn_f.setTextColor(getResources().getColor(R.color.quota_f));
        quota_btn_g.setTextColor(getResources().getColor(R.color.quota_g));

        // Worked example: if the measured width is 100 px, unselected buttons become 88 x 88 and
        // the selected one, via setIndex, becomes 112 x 112.
        setWidgetParams(quota_btn_a, width - 12);
        setWidgetParams(quota_btn_b, width - 12);
        setWidgetParams(quota_btn_c, width - 12);
        setWidgetParams(quota_btn_d, width - 12);
        setWidgetParams(quota_btn_e, width - 12);
        setWidgetParams(quota_btn_f, width - 12);
        setWidgetParams(quota_btn_g, width - 12);

        quota_data.setValue(0.0);
    }

    /**
     * @param bgid
     *            背景图
     * @param btn
     *            按钮
     * @param textcolor
     *            字体颜色
     */
    public void setIndex(int bgid, Button btn, int textcolor) {
        // Marks one button as selected: selected icon, white text, a square of width + 12, and the
        // big number drawn in that type's colour.
        btn.setBackgroundResource(bgid);
        btn.setTextColor(Color.WHITE);
        setWidgetParams(btn, width + 12);
        quota_data.setTextColor(textcolor);
    }

    /**
     * 切换选中的指标，其余指标恢复默认状态
     *
     * @param id
     */
    private void CheckIndex(int id) {

        // Every selection starts from the non-temperature layout; the body temperature click swaps
        // these panels back after this method returns.
        temperature_linear.setVisibility(View.GONE);
        quota_other.setVisibility(View.VISIBLE);
        temperature_other_linear.setVisibility(View.GONE);

        // 设置指标类型
        data_type_state = id;

        // The help icon that opens TemperatureDialog is only shown for body temperature (type 6).
        if (id == 6) {
            quota_help.setVisibility(View.VISIBLE);
        } else {
            quota_help.setVisibility(View.GONE);
        }

        // Resetting all buttons first guarantees only the button picked by the switch below stays
        // enlarged.
        Default_state();
        String Tags = "";
        // Cases are data type codes, not button order: 7 selects button a, 6 button b, 4 c, 5 d, 3
        // e, 1 f, 2 g; any other id leaves every button unselected.
        switch (id) {
            case 7:// 心率
                setIndex(R.drawable.heartbeat_s, quota_btn_a,
                        getResources().getColor(R.color.quota_a));
                Tags = getString(R.string._quota_tag_a);
                break;
            case 6:// 体温
                setIndex(R.drawable.temperature_s, quota_btn_b,
                        getResources().getColor(R.color.quota_b));
                break;
            case 4:// 体重
                setIndex(R.drawable.weight_quota_s, quota_btn_c,
                        getResources().getColor(R.color.quota_c));
                Tags = getString(R.string._quota_tag_c);
                break;
            case 5:// 身高
                setIndex(R.drawable.height_quota_s, quota_btn_d,
                        getResources().getColor(R.color.quota_d));
                Tags = getString(R.string._quota_tag_d);
                break;
            case 3:// 空气质量
                setIndex(R.drawable.air_quota_s, quota_btn_e,
                        getResources().getColor(R.color.quota_e));
                Tags = getString(R.string._quota_tag_e);
                break;
            case 1:// 室内温度
                setIndex(R.drawable.room_temperature_s, quota_btn_f,
                        getResources().getColor(R.color.quota_f));
                Tags = getString(R.string._quota_tag_f);
                break;
            case 2:// 湿度
                setIndex(R.drawable.humidity_s, quota_btn_g,
                        getResources().getColor(R.color.quota_g));
                Tags = getString(R.string._quota_tag_g);
                break;
            default:
                break;
        }
        // 推荐列表统一使用同一个标签
        Tags = getString(R.string._quota_tag_h);
        // The request runs on its own thread and answers through handler_Get_Contentbytags, so the
        // article list fills in after this method has returned.
        if (!Tags.equals(""))
            getcontentbytags(Tags);
    }

    /**
     * Gives the button square FrameLayout params of the given side, centred, replacing whatever
     * params it had.
     */
    private void setWidgetParams(Button btn, int width) {
        FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(width,
                width);
        frame.gravity = Gravity.CENTER;
        btn.setLayoutParams(frame);
    }

    @Override
    public void onClick(View v) {

        // The unit label is made visible on every click; only the air quality case hides it again,
        // as that reading has no unit.
        quota_data_company.setVisibility(View.VISIBLE);
        switch (v.getId()) {

            case R.id.quota_help:// 体温帮助层

                startActivity(new Intent(this, TemperatureDialog.class));
                break;
            case R.id.historical:// 历史记录
                // Passes the type last chosen, so the history shown matches the selected reading
                // (0 only if nothing was selected yet).
                startActivity(new Intent(this, QuotaLineDialog.class).putExtra(
                        "data_type", data_type_state));
                break;
            case R.id.quota_more:

                Toast.makeText(this, "此处需要王小明跳转到助手的综合管理中。",
                        Toast.LENGTH_SHORT).show();

                break;
            case R.id.temperature_b_time_btn:// 记录与体温计

                startActivity(new Intent(this, Temperature_BDialog.class));
                break;
            case R.id.temperature_btn:

                // Switches between two temperature modes by comparing button b's current label
                // with _tbtw; each branch flips that label, the extra panel, the switch text and
                // the tip text together so they stay matched.
                String temperaturetxt = quota_btn_b.getText().toString();
                if (temperaturetxt.equals(getString(R.string._tbtw))) {
                    quota_btn_b.setText(getString(R.string._yxtw));
                    temperature_other_linear.setVisibility(View.VISIBLE);
                    temperature_btn.setText(R.string._switch_a);
                    temperature_tip_txt.setText(R.string._tipb);

                } else {
                    quota_btn_b.setText(getString(R.string._tbtw));
                    temperature_other_linear.setVisibility(View.GONE);
                    temperature_btn.setText(R.string._switch_b);
                    temperature_tip_txt.setText(R.string._tipa);
                }
                break;
            case R.id.quota_btn_a:// 心率
                quota_data_company.setText("次/分钟");
                // Each type case runs in the same order: set the unit, mark the selection and load
                // articles via CheckIndex, then request the reading with send_command 1.
                CheckIndex(7);
                get_baby_index(CommonQuota.entity_id,
                        7, 1);
                break;
            case R.id.quota_btn_b:// 体温
                quota_data_company.setText("℃");
                CheckIndex(6);
                get_baby_index(CommonQuota.entity_id,
                        6, 1);
                // Must come after CheckIndex, which hides temperature_linear and shows
                // quota_other; reversing the order would leave the temperature panel hidden.
                temperature_linear.setVisibility(View.VISIBLE);
                quota_other.setVisibility(View.GONE);

                break;
            case R.id.quota_btn_c:// 体重
                quota_data_company.setText("kg");
                CheckIndex(4);
                get_baby_index(CommonQuota.entity_id,
                        4, 1);
                break;
            case R.id.quota_btn_d:// 身高
                quota_data_company.setText("cm");
                CheckIndex(5);
                get_baby_index(CommonQuota.entity_id,
                        5, 1);
                break;
            case R.id.quota_btn_e:// 空气质量
                quota_data_company.setVisibility(View.GONE);
                CheckIndex(3);
                get_baby_index(CommonQuota.entity_id,
                        3, 1);
                break;
            case R.id.quota_btn_f:// 室内温度
                quota_data_company.setText("℃");
                CheckIndex(1);
                get_baby_index(CommonQuota.entity_id,
                        1, 1);
                break;
            case R.id.quota_btn_g:// 湿度
                quota_data_company.setText("%");
                CheckIndex(2);
                get_baby_index(CommonQuota.entity_id,
                        2, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the target number on the view, registers that view with the scroll view, then sends a
     * scroll event to it; the registration has to happen before the send.
     */
    public void setAnimationData(double data) {
        quota_data.setValue(data);
        quota_scroll.AddListener(quota_data);
        quota_scroll.sendScroll(1, 0);

    }

    /**
     * 体征指标状态提示
     */
    public void Dquota_tip() {
        // Hides all seven tip icons so the reply handler can then set the visibility of just the
        // current type's icon.
        quota_tip_a.setVisibility(View.GONE);
        quota_tip_b.setVisibility(View.GONE);
        quota_tip_c.setVisibility(View.GONE);
        quota_tip_d.setVisibility(View.GONE);
        quota_tip_e.setVisibility(View.GONE);
        quota_tip_f.setVisibility(View.GONE);
        quota_tip_g.setVisibility(View.GONE);
    }

    /**
     * Created on the activity's thread, so replies posted by Thread_Get_baby_index are handled on
     * the UI thread, where views may be changed.
     */
    private Handler Handler_get_baby_index = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.obj != null) {

                String str = msg.obj.toString();

                try {

                    JSONObject json = new JSONObject(str);
                    // All fields, including data.value, are read before the status code is
                    // checked, so a reply without a "data" object throws here and nothing on
                    // screen changes.
                    int code = json.getJSONObject("status").getInt("code");
                    JSONObject StrJson = json.getJSONObject("data");
                    String normal_range = StrJson.getString("normal_range");
                    String tips = StrJson.getString("tips");
                    boolean is_unnormal = true;
                    double value = StrJson.getDouble("value");

                    if (code == 200) {

                        quota_range.setText(normal_range);
                        quota_tips.setText(tips);

                        Dquota_tip();

                        // Values under 180 are animated in large type with the unit shown; 180 or
                        // more shows the 数据异常 text in smaller type. Example: 36.8 animates, 200
                        // shows the text.
                        if (value < 180) {
                            setAnimationData(value);
                            quota_data.setTextSize(81);
                            quota_data_company.setVisibility(View.VISIBLE);
                        } else {
                            quota_data.setText("数据异常");
                            quota_data.setTextSize(32);
                            quota_data_company.setVisibility(View.GONE);
                        }

                        // Uses msg.arg1, which the fetch thread sets on the reply message, to pick
                        // the icon; a value outside 1 to 7 skips the switch.
                        switch (msg.arg1) {// 获取解析前数据类型
                            case quota_btn_a_code:// 心率
                                if (is_unnormal) {
                                    quota_tip_a.setVisibility(View.GONE);
                                } else {
                                    quota_tip_a.setVisibility(View.VISIBLE);
                                }
                                break;
                            case quota_btn_b_code:// 体温
                                if (is_unnormal) {
                                    quota_tip_b.setVisibility(View.GONE);
                                } else {
                                    quota_tip_b.setVisibility(View.VISIBLE);
                                }
                                break;
                            case quota_btn_c_code:// 体重
                                // For code 3 the raw "value" string replaces what the 180 check
                                // set, in small type with the unit hidden, e.g. "12.5" shown as
                                // plain text rather than animated.
                                quota_data.setText(StrJson.getString("value"));
                                quota_data.setTextSize(32);
                                quota_data_company.setVisibility(View.GONE);
                                quota_data_company.setVisibility(View.GONE);
                                if (is_unnormal) {
                                    quota_tip_c.setVisibility(View.GONE);
                                } else {
                                    quota_tip_c.setVisibility(View.VISIBLE);
                                }
                                break;
                            case quota_btn_d_code:// 身高
                                if (is_unnormal) {
                                    quota_tip_d.setVisibility(View.GONE);
                                } else {
                                    quota_tip_d.setVisibility(View.VISIBLE);
                                }
                                break;
                            case quota_btn_e_code:// 空气质量
                                if (is_unnormal) {
                                    quota_tip_e.setVisibility(View.GONE);
                                } else {
                                    quota_tip_e.setVisibility(View.VISIBLE);
                                }
                                break;
                            case quota_btn_f_code:// 室内温度
                                if (is_unnormal) {
                                    quota_tip_f.setVisibility(View.GONE);
                                } else {
                                    quota_tip_f.setVisibility(View.VISIBLE);
                                }
                                break;
                            case quota_btn_g_code:// 湿度
                                if (is_unnormal) {
                                    quota_tip_g.setVisibility(View.GONE);
                                } else {
                                    quota_tip_g.setVisibility(View.VISIBLE);
                                }
                                break;

                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing key ends up here, leaving range, tips and the
                    // number as they were before.
                    e.printStackTrace();

                }

            }

        }
    };

    /**
     * 获取体征指标数据
     *
     * @param entity_id
     *            宝宝id
     * @param data_type
     *            数据类型
     * @param send_command
     *            命令通信
     */
    public void get_baby_index(int entity_id, int data_type, int send_command) {

        // The network call runs off the UI thread; its result comes back only through
        // Handler_get_baby_index.
        new Thread(new Thread_Get_baby_index(entity_id, data_type,
                send_command, Handler_get_baby_index)).start();

    }

    /**
     * Starts the screen on heart rate (type 7), both highlighting it and requesting its reading.
     */
    public void getDData() {
        CheckIndex(7);
        get_baby_index(CommonQuota.entity_id,
                7, 1);
    }

    /**
     * Replaced with a new list on every successful article reply; it stays null until the first
     * one arrives.
     */
    private List<Recommend> recommendlist = null;

    /**
     * 推荐列表
     *
     * @param Tags
     */
    public void getcontentbytags(String Tags) {
        // Starts the article request on a new thread, which posts its reply to
        // handler_Get_Contentbytags.
        new Thread(new Thread_Get_Contentbytags(Tags,
                handler_Get_Contentbytags)).start();
    }

    /**
     * Runs on the UI thread, where it builds Recommend items from a JSON array and shows them in
     * quota_listview.
     */
    private Handler handler_Get_Contentbytags = new Handler() {


        @Override
        public void handleMessage(Message msg) {


            if (msg.obj != null) {

                String str = msg.obj.toString();

                try {
                    JSONObject json = new JSONObject(str);
                    int code = json.getJSONObject("status").getInt("code");

                    if (code == 200) {

                        JSONArray StrArray = json.getJSONArray("data");
                        // A new list is made for every reply, so articles from an earlier tag
                        // never mix with the current ones.
                        recommendlist = new ArrayList<Recommend>();

                        // An empty array gives an empty adapter; a missing key in any item throws
                        // and stops the whole update, leaving the previous adapter in place.
                        for (int i = 0; i < StrArray.length(); i++) {

                            JSONObject Obj = StrArray.getJSONObject(i);
                            int id = Obj.getInt("id");
                            String title = Obj.getString("title");
                            String thumb = Obj.getString("thumb");
                            String inputtime = Obj.getString("inputtime");
                            String hits = Obj.getString("hits");
                            String url = Obj.getString("url");

                            Recommend recommend = new Recommend();

                            recommend.setHits(hits);
                            recommend.setId(id);
                            recommend.setInputtime(inputtime);
                            recommend.setThumb(thumb);
                            recommend.setTitle(title);
                            recommend.setUrl(url);

                            recommendlist.add(recommend);

                        }

                        // A new adapter is set each time instead of refreshing the old one,
                        // because the list object itself has been replaced.
                        QuotaAdapter _adapter = new QuotaAdapter(recommendlist,
                                QuotaActivity.this);
                        quota_listview.setAdapter(_adapter);
                        // Called after the adapter is set, so Utility works with the new rows when
                        // it sets the list height from its children.
                        new Utility()
                                .setListViewHeightBasedOnChildren(quota_listview);

                    }

                } catch (JSONException e) {

                    // A bad reply is only logged; the list on screen stays as it was.
                    e.printStackTrace();
                }

            }


        }
    };

}
