/*
 * Second step of choosing an area, reusing the same layout as Activity_Details_Area. It reads an
 * int passed as the "item" extra and asks a CityPicker, bound to the list view, to run initCity
 * for that value. The activity passes itself to both BHALDApplication.addActivity and
 * addCityActivity, and the back button just finishes it.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.util.CityPicker;
import ixtetro.qiwo.com.babycare.util.Cityinfo;

import java.util.ArrayList;
import java.util.List;

public class Activity_Details_Area2 extends Activity {
    private static final String Tag = "Activity_Details_Area";

    private ImageView back;
    private TextView text_title;
    private ListView listView1;

    private List<Cityinfo> province_list = new ArrayList<Cityinfo>();
    /**
     * Holds the "item" extra read in addwidget, or -1 when the caller sent none.
     */
    int item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Tag", Tag);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_details_area);

        BHALDApplication.addActivity(Activity_Details_Area2.this);
        addwidget();
    }

    /**
     * 添加控件管理
     */
    private void addwidget() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(clickListener);
        BHALDApplication.addCityActivity(Activity_Details_Area2.this);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.edit_area2));

        listView1 = (ListView) findViewById(R.id.listView1);
        // -1 is the fallback when the extra is missing, and in that case no initCity call is made.
        item = getIntent().getIntExtra("item", -1);
        CityPicker city = new CityPicker(this, listView1);
        if (item != -1) {
            city.initCity(item);
        }
    }

    /**
     * 控件点击事件管理
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };


}
