/*
 * Screen for choosing a province. onCreate hides the title bar, loads the area layout, passes the
 * activity to BHALDApplication.addCityActivity and then calls addwidget. addwidget wires the back
 * button, sets the title from edit_area1, builds a CityPicker over the list view and calls
 * initProvince on it.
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

public class Activity_Details_Area extends Activity {
    private static final String Tag = "Activity_Details_Area";

    private ImageView back;
    private TextView text_title;
    private ListView listView1;

    private List<Cityinfo> province_list = new ArrayList<Cityinfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Tag", Tag);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_details_area);
        BHALDApplication.addCityActivity(Activity_Details_Area.this);
        // addwidget must run after setContentView, because each findViewById call in it looks up
        // views in that layout and would return null before it is set.
        addwidget();
    }

    /**
     * 添加控件管理
     */
    private void addwidget() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(clickListener);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.edit_area1));

        listView1 = (ListView) findViewById(R.id.listView1);

        CityPicker city = new CityPicker(this, listView1);
        city.initProvince();
    }

    /**
     * 控件点击事件管理
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back button uses this listener, so any other id falls to the default branch
            // and does nothing.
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
